/*
 * Shows one app's details from a serialized AppVo argument: its name as title and heading, its
 * description followed by a fixed note that the app is not yet enabled, and its logo. The logo
 * comes from the application's shared image loader, with the default logo used when no URL is set.
 * Tapping submit shows an in-progress toast and, 3000 ms later, a success toast.
 */
package cn.ixnevio.android.ui.fragment.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.AppVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 应用详情
 */
public class AppDetailFm extends BaseAbsFragment {

	public static final String TAG = "AppDetailFm";

	public static final String EXTRA_BEAN = "bean";

	/**
	 * Stores the bean under EXTRA_BEAN; initData casts it back to AppVo, so callers must pass an
	 * AppVo.
	 */
	public static Fragment newInstance(Serializable bean) {

		Fragment f = new AppDetailFm();

		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_BEAN, bean);

		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private TitleBar mTitleBar;
	private ImageView appLogo;

	private TextView app_name;
	private TextView app_content;

	private Button btn_submit;

	private AppVo appVo;

	private ImageLoader imgLoader = null;

	@Override
	public int getLayoutId() {
		return R.layout.fm_app_detail;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		this.mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);

		this.appLogo = (ImageView) v.findViewById(R.id.app_logo);
		this.app_name = (TextView) v.findViewById(R.id.app_name);
		this.app_content = (TextView) v.findViewById(R.id.app_content);
		
		this.btn_submit = (Button) v.findViewById(R.id.btn_submit);
	}

	private DisplayImageOptions options;

	@Override
	public void initData() {
		super.initData();
		this.mTitleBar.showBack();
		this.appVo = (AppVo) getArguments().getSerializable(EXTRA_BEAN);
		this.mTitleBar.setBackTitle(appVo.getApp_name());
		this.imgLoader = BuApplication.getInstance().getImgageLoad();
		// Caches in memory and on disk, honours EXIF orientation, and shows the app logo while
		// loading or on failure; RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.ic_logo)// 加载时过度的图片
				.showImageOnFail(R.drawable.ic_logo) // 加载失败时候显示的默认图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		this.app_name.setText(appVo.getApp_name());
		
		// For content "X" the text becomes "  X。" then a blank line and a tab-indented note asking
		// the user to apply for access.
		this.app_content.setText("  "+ appVo.getApp_content() + "。\n\n\t\t 管理员尚未开通此应用，请联系管理员开通。点击申请开通按钮，向管理员提交开通申请。");


		// An empty URL skips the loader and sets the default logo directly.
		if (StringUtils.isEmpety(appVo.getApp_img_url())) {
			this.appLogo.setImageResource(R.drawable.ic_logo);
		} else {
			imgLoader.displayImage(appVo.getApp_img_url(), appLogo, options);
		}

	}

	@Override
	public void initEvents() {
		super.initEvents();
		
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		
		if(v.getId()==R.id.btn_submit){
			this.showToast("正在提交申请");
			// The success toast is posted on mHandler with a 3000 ms delay after the first toast.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AppDetailFm.this.showToast("您的申请提交成功");
				}
			}, 3000);
		}
		
		
	}

}
