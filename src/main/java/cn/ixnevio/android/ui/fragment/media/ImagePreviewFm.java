/*
 * Shows a list of image URLs in a looping ViewPager, with one indicator dot per image and an
 * automatic advance every three seconds. initData reads the list from newInstance's arguments, and
 * initImgs builds the pages. For more than one image, initImgs pads the set with a copy of the
 * last image in front and a copy of the first at the end, and onPageSelected jumps off those
 * copies so the loop looks seamless. onResume starts a Timer whose task sends UPDATE_IMG_POS
 * through mHandler. handleSubMessage advances the page while isRun is true; the page listener
 * clears isRun during a drag. Tapping an image toggles the title bar.
 */
package cn.ixnevio.android.ui.fragment.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.AdPageAdapter;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片预览
 */
public class ImagePreviewFm extends BaseAbsFragment {

	public static final String EXTRA_URLS = "urls";
	public static final String TAG = "ImagePreviewFm";
	/**
	 * Message id sent by the timer task and matched in handleSubMessage.
	 */
	private static final int UPDATE_IMG_POS = 1122;

	private TitleBar mTitleBar;
	private ViewPager viewPager;
	/**
	 * Pages handed to the adapter: n+2 views for n>1 images (with copies at both ends), or a
	 * single view for one image.
	 */
	private LinkedList<View> mViews = null;
	private ArrayList<String> mImgs = new ArrayList<String>();
	private LayoutInflater inflater;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	private ViewGroup group;
	private ImageView[] dotViews;

	private AdPageAdapter mAdapter;
	private AdPageChangeListener pageListener = null;

	TimerTask mTask;
	Timer mTimer;
	/**
	 * Gates the automatic advance. startTask sets it, and AdPageChangeListener toggles it with the
	 * drag state.
	 */
	boolean isRun;

	public static Fragment newInstance(ArrayList<String> urls) {
		ImagePreviewFm f = new ImagePreviewFm();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_URLS, urls);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// onResume starts a new Timer every time, so the running one ends here with its thread
		mTimer.cancel();
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fm_image_priview_pager;
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initView(android.view.View)
	 */
	@Override
	public void initView(View view) {
		super.initView(view);

		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		pageListener = new AdPageChangeListener();
		// Images are cached in memory and on disk, stretched to the view, and decoded as RGB_565,
		// which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initData()
	 */
	@Override
	public void initData() {
		super.initData();

		mImgs = getArguments().getStringArrayList(EXTRA_URLS);
		inflater = LayoutInflater.from(mContext);
		mTitleBar.setBackTitle("预览照片");
		// The title bar starts hidden; a tap on an image shows it through handlerViewOnClick.
		mTitleBar.setVisibility(View.INVISIBLE);
		mTitleBar.showBack();
		imageLoader = BuApplication.getInstance().getImgageLoad();

		initImgs();
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initEvents()
	 */
	@Override
	public void initEvents() {
		super.initEvents();

		viewPager.setOnPageChangeListener(pageListener);
	}

	private void initImgs() {

		// With a null or empty list nothing is built and mAdapter stays null, so handleSubMessage
		// then does nothing.
		if (mImgs != null && mImgs.size() > 0) {
			mViews = new LinkedList<View>();

			// Position 0 holds a copy of the last image, so swiping back from the first image
			// lands on a page before the wrap jump.
			View view = inflater.inflate(R.layout.include_image_detail, null);
			ImageView img = (ImageView) view.findViewById(R.id.imageView);
			img.setOnClickListener(this);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			view.setLayoutParams(lp);
			imageLoader.displayImage(mImgs.get(mImgs.size() - 1), img, options);
			mViews.add(view);

			if (mImgs.size()>1) {
				for (String url : mImgs) {
					view = inflater.inflate(R.layout.include_image_detail, null);
					img = (ImageView) view.findViewById(R.id.imageView);
					img.setOnClickListener(this);
					view.setLayoutParams(lp);
					imageLoader.displayImage(url, img, options);
					mViews.add(view);
				}
				// Trailing copy of the first image. For urls A, B, C the pages are C, A, B, C, A.
				view = inflater.inflate(R.layout.include_image_detail, null);
				img = (ImageView) view.findViewById(R.id.imageView);
				img.setOnClickListener(this);
				view.setLayoutParams(lp);
				imageLoader.displayImage(mImgs.get(0), img, options);
				mViews.add(view);

				addBottomImg();
			}

			mAdapter = new AdPageAdapter(mViews);
			viewPager.setAdapter(mAdapter);
			// Starts on the first real image rather than the leading copy.
			viewPager.setCurrentItem(1);
		}
	}
 
	
	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#handleSubMessage(android.os.Message)
	 */
	@Override
	public void handleSubMessage( Message msg) {
		super.handleSubMessage(msg);
		
		switch (msg.what) {
		case UPDATE_IMG_POS:
			// Skips the step while a drag is in progress or before any pages exist.
			if (isRun && mAdapter!=null) {
				int count = mAdapter.getCount();
				if (count > 2) {
					int index = viewPager.getCurrentItem();
					// Moves to the next real page and wraps from the last back to the first. With
					// three images, count is 5, so 1→2, 2→3, and 3→(3%3)+1=1.
					index = (index % (count - 2)) + 1;
					viewPager.setCurrentItem(index, true);
				}
			}
			break;
		}
		 
	}
	
	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#handlerViewOnClick(android.view.View)
	 */
	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		int vis = mTitleBar.getVisibility();
		// Each image view registers this fragment as its click listener in initImgs, so any tap
		// flips the bar between hidden and shown.
		if (vis ==View.INVISIBLE) {
			mTitleBar.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setVisibility(View.INVISIBLE);
		}
	}
	
	class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 is ViewPager's dragging state and 0 its idle state. The automatic advance
			// pauses while the user drags and resumes once paging settles.
			if (state == 1) {
				isRun = false;
			} else if (state == 0) {
				isRun = true;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Runs only for multi-image sets, where mViews holds the padding copies.
			if (mViews.size() > 1) {
				// Landing on the leading copy jumps without animation to the real last page (index
				// n). Landing on the trailing copy jumps to page 1. With three images, position 0
				// becomes 3 and position 4 becomes 1.
				if (position < 1) {
					position = mImgs.size();
					viewPager.setCurrentItem(position, false);
				} else if (position > mImgs.size()) {
					position = 1;
					viewPager.setCurrentItem(1, false);
				}

				// Real page p maps to dot p-1.
				updateBottomImg(position - 1);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		startTask();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the task created by the most recent startTask.
		mTask.cancel();
	}

	/**
	 * Called from each onResume, so every resume gets a fresh Timer and task. Resetting isRun to
	 * true lets the advance resume even if a drag was under way when the fragment paused.
	 */
	private void startTask() {

		isRun = true;
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, so it only sends a message and leaves the
				// page change to handleSubMessage.
				mHandler.sendEmptyMessage(UPDATE_IMG_POS);
			}
		};
		// First tick after 3000 ms, then one every 3000 ms.
		mTimer.schedule(mTask, 3000, 3000);
	}

	/**
	 * 添加底部图片
	 */
	private void addBottomImg() {

		// One dot per real image. The first dot is marked focused to match the starting page 1.
		dotViews = new ImageView[mImgs.size()];

		for (int i = 0; i < mImgs.size(); i++) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(40, 0, 40, 0);
			dotViews[i] = imageView;
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_nomal);
			}

			group.addView(dotViews[i]);
		}
	}

	/**
	 * Marks only the dot at position as focused and resets the rest. position is the page index
	 * minus one, from 0 to n-1.
	 */
	private void updateBottomImg(int position) {

		for (int i = 0; i < dotViews.length; i++) {
			if (position != i) {
				dotViews[i].setBackgroundResource(R.drawable.dot_nomal);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}
}
