package cn.ixnevio.android.ui.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.FileAdapter;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.NavigateTextView;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地文件
 */
public class SelectFileFm extends BaseAbsFragment {

	public static final String TAG = "SelectFileFm";

	private TitleBar mTitleBar;
	private ListView mListView;
	private FileAdapter mAdapter;

	private LinearLayout title_lay = null;
	private HorizontalScrollView h_scroll = null;
	/**
	 * Listings are cached by full directory path, so folders of the same name stay apart. Header
	 * taps read their list back from here.
	 */
	private Map<String, List<File>> fileCache = new HashMap<String, List<File>>();

	public static Fragment newInstance() {
		return new SelectFileFm();
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fm_media_file_list;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initView(android.view.View)
	 */
	@Override
	public void initView(View view) {
		super.initView(view);

		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mListView = (ListView) view.findViewById(R.id.list);
		title_lay = (LinearLayout) view.findViewById(R.id.title_lay);
		h_scroll = (HorizontalScrollView) view.findViewById(R.id.h_scroll);
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initData()
	 */
	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("文件");
		
		boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		mAdapter = new FileAdapter(mActivity);
		
		mListView.setAdapter(mAdapter);
		if (isSDPresent) {
			File rootDir = Environment.getExternalStorageDirectory();

			List<File> files = getFiles(rootDir);
			if (files != null) {
				mAdapter.setList(files);
			}
			
			// The root header shows the storage directory's own name; its path is the cache key.
			addNewHeader(rootDir);
		} else {
			showToast("sdcard不存在");
			mActivity.finish();
		}
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initEvents()
	 */
	@Override
	public void initEvents() {
		super.initEvents();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				File file = (File) mListView.getItemAtPosition(position);
				if (file.isDirectory()) {
					updateHeader(file);
					// Reads the cache first, because getFiles returns null when a non-empty list
					// is already cached under this path.
					List<File> files = fileCache.get(file.getAbsolutePath());
					if (files == null) {
						files = getFiles(file);
					}
					// Clearing the adapter's list and then adding to it keeps the same list
					// instance behind the adapter.
					mAdapter.getList().clear();
					mAdapter.addList(files);
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("path", file.getAbsolutePath());
					intent.putExtras(bundle);
					// Only "path" is returned, unlike BrowseFileFm, which also returns "name".
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		});
	}

	private List<File> getFiles(File dir) {

		if (dir != null && dir.isDirectory()) {

			File[] files = dir.listFiles(fileter);
			List<File> listFile = fileCache.get(dir.getAbsolutePath());
			// Builds, sorts and caches a new list only when nothing non-empty is cached under this
			// path; otherwise it returns null. An unreadable directory caches an empty list, which
			// is rebuilt on the next visit.
			if (listFile == null || listFile.size() == 0) {
				List<File> list = new ArrayList<File>();
				// listFiles returns null when the directory cannot be read
				if (files != null) {
					list.addAll(Arrays.asList(files));
				}
				Collections.sort(list, comparator);
				fileCache.put(dir.getAbsolutePath(), list);
				return list;
			}
		}

		return null;
	}

	private NavigateTextView.OnViewClickListener onHeaderClickListener = new NavigateTextView.OnViewClickListener() {

		@Override
		public void onClick(View v) {
			NavigateTextView textView = (NavigateTextView) v;
			String dir_name = (String) textView.getTitleTag();
			removeTitle(dir_name);
			// The list for this path was cached when that level was first opened.
			List<File> lists = fileCache.get(dir_name);
			mAdapter.getList().clear();
			mAdapter.addList(lists);
			mAdapter.notifyDataSetChanged();
		}
	};

	private void updateHeader(File dir) {
		int count = title_lay.getChildCount();
		NavigateTextView textView = (NavigateTextView) title_lay
				.getChildAt(count - 1);
		// The former last header becomes clickable for going back. The new one is added
		// non-clickable as the current level.
		textView.setClick(true);
		addNewHeader(dir);
	}

	private void addNewHeader(File dir) {
		NavigateTextView text = new NavigateTextView(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		text.setTitleTxt(dir.getName());
		// The tag is the full path, which names one level even where folder names repeat.
		text.setTitleTag(dir.getAbsolutePath());
		text.setClick(false);
		text.setLayoutParams(params);
		text.setOnViewClickListener(onHeaderClickListener);
		title_lay.addView(text);
		scrollToEnd();
	}

	private void removeTitle(String dir_name) {
		int index = getTitleIndex(dir_name);
		int count = title_lay.getChildCount();
		// Removes from the end backwards so lower indices stay valid. A name that is not found
		// gives index -1, which clears every header.
		for (int i = count - 1; i > index; i--) {
			NavigateTextView title = (NavigateTextView) title_lay.getChildAt(i);
			title_lay.removeView(title);
		}
		scrollToEnd();
	}

	private int getTitleIndex(String dir_name) {
		int count = title_lay.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				NavigateTextView text = (NavigateTextView) title_lay
						.getChildAt(i);
				String name = (String) text.getTitleTag();
				// Paths name one level each. The matched header becomes non-clickable as the new
				// current level.
				if (name.equals(dir_name)) {
					text.setClick(false);
					return i;
				}
			}
		}
		return -1;
	}

	private void scrollToEnd() {
		Handler handler = new Handler();
		// Posted rather than run inline, so the widths are read on a later pass of the looper,
		// after the header just added.
		handler.post(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10);
					// The scroll offset is content width minus viewport width, floored at 0. A 900
					// px header row in a 720 px view scrolls to 180.
					int end = title_lay.getMeasuredWidth() - h_scroll.getWidth();
					if (end < 0)
						end = 0;
					h_scroll.scrollTo(end, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	Comparator comparator = new Comparator<File>() {

		@Override
		public int compare(File f1, File f2) {
			// Directories come before files. Within each group names sort in descending order.
			if (f1.isDirectory() && f2.isFile())
				return -1;
			else if (f1.isFile() && f2.isDirectory())
				return 1;
			else
				return f2.getName().compareTo(f1.getName());
		}
	};

	FileFilter fileter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {

			// Directories always pass, so every folder stays navigable. Extension checks are
			// case-sensitive, so "A.PDF" is left out.
			return pathname.isDirectory() || pathname.getName().endsWith(".doc")
					|| pathname.getName().endsWith(".docx")
					|| pathname.getName().endsWith(".ppt")
					|| pathname.getName().endsWith(".pptx")
					|| pathname.getName().endsWith(".xls")
					|| pathname.getName().endsWith(".xlsx")
					|| pathname.getName().endsWith(".chm")
					|| pathname.getName().endsWith(".pdf")
					|| pathname.getName().endsWith(".zip")
					|| pathname.getName().endsWith(".7z")
					|| pathname.getName().endsWith(".rar")
					|| pathname.getName().endsWith(".txt")
					|| pathname.getName().endsWith(".jpg");
		}
	};
}
