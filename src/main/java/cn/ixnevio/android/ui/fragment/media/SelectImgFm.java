/*
 * Shows every image returned by MediaStoreParser in one grid and hands the chosen file path back
 * to the calling activity. initView binds the views, initData flattens the parser's map of lists
 * into mList for the adapter, and initEvents wires the grid. Tapping a picture finishes the
 * activity at once with its path under the "path" extra. Tapping the camera tile launches a
 * capture intent, and the same result is sent from onActivityResult once the camera reports
 * success, using a file name kept in a field between those two calls.
 */
package cn.ixnevio.android.ui.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.PicItemAdapter;
import cn.ixnevio.android.handler.parser.MediaStoreParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.vo.PicItemVo;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Description:选择图片
 * </p>
 */
public class SelectImgFm extends BaseAbsFragment{
	/**
	 * Also used as the analytics page name, so onResume and onPause report the same string.
	 */
	public static final String TAG = "SelectImgFm";

	private TitleBar mTitleBar;
	private View dropView;
	private GridView mGridView;
	private TextView textList;
	
	/**
	 * Absolute path the camera is told to write to. It is set on the camera tap and read back in
	 * onActivityResult, so the path returned is the one chosen before launching.
	 */
	private String fileName;
	/**
	 * Request code matched in onActivityResult to recognise the camera result.
	 */
	public static final int REQUEST_CODE_CAMERA = 10010;
	
	private PicItemAdapter mAdapter;
	private Map<String, ArrayList<PicItemVo>> mCache = null;
	private ArrayList<PicItemVo> mList = new ArrayList<PicItemVo>();
	
	@Override
	public int getLayoutId() {
		return R.layout.fm_media_grid;
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	public void initView(View view) {
		super.initView(view);
		mTitleBar = (TitleBar)view.findViewById(R.id.title_bar);
		dropView = view.findViewById(R.id.drop_list);
		mGridView = (GridView)view.findViewById(R.id.grid);
		textList = (TextView)view.findViewById(R.id.list_text);
	}
	
	public static Fragment newInstance() {
		return new SelectImgFm();
	}
	
	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("图片");
		textList.setText("所有图片");

		mAdapter = new PicItemAdapter(mActivity);
		mGridView.setAdapter(mAdapter);

		// All buckets are flattened into one list for the "所有图片" view. mList is only appended to
		// here and never cleared. With no pictures the map is null and only the camera entry shows.
		mCache = MediaStoreParser.getPicsFromMedia(mContext);
		if (mCache != null) {
			Set<String> keys = mCache.keySet();
			for (String key : keys) {
				mList.addAll(mCache.get(key));
			}
		}
		mAdapter.setList(mList);
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PicItemVo bean = (PicItemVo) mGridView
						.getItemAtPosition(position);
				// A null item is treated as the camera tile.
				if (bean == null) {	//相机
					// The name is the upload folder plus the current time in milliseconds, as in
					// <dir>/<millis>.jpg, so two shots differ unless they are taken within the
					// same millisecond.
					fileName =  new StringBuilder()
					.append(FileUtils.getImgUploadPath())
					.append(File.separator)
					.append(System.currentTimeMillis())
					.append(".jpg")
					.toString();
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera app save the full image to this file. The file
					// path, not any returned data, is what gets sent back.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
					intent.putExtra("return-data",true);
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("path", bean.getFilePath());
					intent.putExtras(bundle);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}

			}
		});
		
		textList.setOnClickListener(this);
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled capture, is ignored and leaves this screen open.
		if(requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("path", fileName);
			intent.putExtras(bundle);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
	}
	
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		
		switch (v.getId()) {
		
		}
	}
}
