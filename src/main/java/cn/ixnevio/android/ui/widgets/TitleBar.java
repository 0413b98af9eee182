/*
 * A title bar that inflates its own layout and switches between a main title area and a back area
 * that holds a back icon and text. Its host must be an Activity, because init casts the context
 * and keeps it so the back icon can close the screen. Taps on the back icon, the add image, the
 * opt text and the detail image all reach onClick, which picks the matching listener by view id.
 * Only the back icon has a default action when no listener is set; taps on the other three are
 * ignored.
 */
package cn.ixnevio.android.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnevio.android.R;

public class TitleBar extends LinearLayout implements View.OnClickListener {

	private TextView opt_tv, back_title_tv, title_tv;
	private ImageView addImg, back_icon, detail_img;
	private View root_lay;
	private RelativeLayout back_title_lay, main_title_lay;
	private Activity mActivity;

	private OnOptClickListener onOptClickListener;
	private OnDetailClickListener onDetailClickListener;
	private OnAddClickListener onAddClickListener;
	private OnBackListener onBackListener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		// A context that is not an Activity, such as an application context, throws
		// ClassCastException here.
		this.mActivity = (Activity) c;
		LayoutInflater.from(c).inflate(R.layout.widgets_title_bar, this);
		main_title_lay = (RelativeLayout) findViewById(R.id.main_title_lay);
		back_title_lay = (RelativeLayout) findViewById(R.id.back_title_lay);
		back_title_tv = (TextView) findViewById(R.id.back_title_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		opt_tv = (TextView) findViewById(R.id.opt_tv);
		addImg = (ImageView) findViewById(R.id.add_img);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		detail_img = (ImageView) findViewById(R.id.detail_img);
		root_lay = (View) findViewById(R.id.root_lay);

		// The opt text starts enabled. After setOptEnable(false) the disabled view reports no
		// taps, so onOptClickListener is not called.
		setOptEnable(true);

		back_icon.setOnClickListener(this);
		opt_tv.setOnClickListener(this);
		addImg.setOnClickListener(this);
		detail_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_icon) {
			if (onBackListener != null) {
				onBackListener.onClick(v);
			} else {
				// With no OnBackListener set, the back icon simply finishes the host Activity.
				mActivity.finish();
			}

		} else if (v.getId() == R.id.add_img) {
			if (onAddClickListener != null) {
				onAddClickListener.onClick(v);
			}

		} else if (v.getId() == R.id.opt_tv) {
			if (onOptClickListener != null) {
				onOptClickListener.onClick(v);
			}

		} else if (v.getId() == R.id.detail_img) {
			if (onDetailClickListener != null) {
				onDetailClickListener.onClick(v);
			}
		}

	}

	/**
	 * 隐藏Main显示返回
	 */
	public void showBack() {
		// showBack and showMainTitle switch the same two layouts in opposite ways; GONE gives up
		// the hidden layout's space.
		back_title_lay.setVisibility(View.VISIBLE);
		main_title_lay.setVisibility(View.GONE);

	}

	public void setBackImg(int res) {
		back_icon.setImageResource(res);
	}

	public void setBgColor(int res) {
		// Takes a color resource id, not a color value, and resolves it through the resources.
		root_lay.setBackgroundColor(getResources().getColor(res));
	}

	/**
	 * 显示详细
	 * 
	 */
	public void showDetailImg() {
		detail_img.setVisibility(View.VISIBLE);
	}

	public void setDetailImgRes(int resId) {
		detail_img.setImageResource(resId);
	}

	/**
	 * 隐藏详细
	 * 
	 */
	public void hideDetailImg() {
		// GONE, unlike the INVISIBLE used by hideOpt, lets neighbouring views take the image's
		// space.
		detail_img.setVisibility(View.GONE);
	}

	/**
	 * 显示主体标题
	 */
	public void showMainTitle() {
		back_title_lay.setVisibility(View.GONE);
		main_title_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示操作按钮
	 */
	public void showOpt() {
		opt_tv.setVisibility(View.VISIBLE);
	}

	public void setOptBg(int res) {
		opt_tv.setBackgroundResource(res);
	}

	/**
	 * 隐藏操作按钮
	 */
	public void hideOpt() {
		opt_tv.setVisibility(View.INVISIBLE);
	}

	public void setBackTitle(CharSequence text) {
		back_title_tv.setText(text);
	}

	public void setTitle(CharSequence text) {
		title_tv.setText(text);
	}

	public void setOptText(CharSequence text) {
		opt_tv.setText(text);
	}

	public void setOptTextSize(int dim) {
		// The int goes to TextView.setTextSize(float), which reads it in scaled pixels, so 16
		// means 16sp.
		opt_tv.setTextSize(dim);
	}

	public void setOptTextColor(int id) {
		// Like setBgColor, this takes a color resource id and resolves it here.
		opt_tv.setTextColor(getResources().getColor(id));
	}

	public void setOptEnable(boolean flag) {
		opt_tv.setEnabled(flag);
	}

	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
		this.onDetailClickListener = onDetailClickListener;
	}

	public void setOnOptClickListener(OnOptClickListener onOptClickListener) {
		this.onOptClickListener = onOptClickListener;
	}
	
	// 返回接口
	public interface OnBackListener {
		public void onClick(View view);
	}
	
	// 添加接口
	public interface OnAddClickListener {
		public void onClick(View view);
	}
	
	// 详细按钮接口
	public interface OnDetailClickListener {
		public void onClick(View view);
	}
	
	// 操作按钮接口
	public interface OnOptClickListener {
		public void onClick(View view);
	}

}
