/*
 * Lists one directory of external storage so the user can pick a file, with directories shown
 * first. initView must run before initData. initData reads the title and path set by newInstance,
 * falling back to the storage root, and fills the adapter through getFiles. Tapping a directory
 * starts CommonsActivity with this fragment's TAG and that directory's path. Tapping a file
 * returns its path and name as the activity result and finishes. A pick made deeper down comes
 * back through onActivityResult and is passed up, so each browsing level finishes in turn.
 */
package cn.ixnevio.android.ui.fragment.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.FileAdapter;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseFileFm extends BaseAbsFragment {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_TITLE = "title";
 
	public static final String TAG = "BrowseFileFm";
	/**
	 * Request code for the nested browse started by a directory tap. onActivityResult forwards
	 * only results that carry it.
	 */
	private static final int REQUEST_CODE_XZ = 123;

	private FileAdapter mAdapter;

	private TitleBar mTitleBar;
	private ListView mListView;

	/**
	 * Directory shown by this instance, taken from EXTRA_PATH, or the external storage root when
	 * that argument is absent.
	 */
	private String rootPath;

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fm_browse_file_list;
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initView(android.view.View)
	 */
	@Override
	public void initView(View view) {
		super.initView(view);

		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mListView = (ListView) view.findViewById(R.id.list);
	}

	/**
	 * initData reads EXTRA_TITLE as the header text and EXTRA_PATH as the directory to list.
	 */
	public static Fragment newInstance(String title, String path) {
		BrowseFileFm f = new BrowseFileFm();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_PATH, path);
		f.setArguments(bundle);
		return f;
	}

	/* (non-Javadoc)
	 * @see cn.ixnevio.android.ui.fragment.base.BaseAbsFragment#initData()
	 */
	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String title = getArguments().getString(EXTRA_TITLE, "文件");
		rootPath = getArguments().getString(EXTRA_PATH, root);
		
		mTitleBar.setBackTitle(title);
		mAdapter = new FileAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		// The directory is listed only while storage is mounted. Otherwise the hosting activity is
		// closed after the toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			List<File> files = getFiles(new File(rootPath));
			// getFiles gives null when the path is not a directory, and an empty list when the
			// directory is empty or unreadable. Both cases show the same empty-folder toast.
			if (files!=null && files.size()>0) {
				mAdapter.setList(files);
			} else {
				showToast("此文件夹为空");
			}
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				File file = (File) mListView.getItemAtPosition(position);
				if (file.isDirectory()) {
					Intent intent = new Intent(mActivity,
							CommonsActivity.class);
					Bundle bundle = new Bundle();
					// The "tag" extra goes to CommonsActivity along with the title and path that
					// this fragment's initData reads back.
					bundle.putString("tag", TAG);
					bundle.putString(EXTRA_TITLE, file.getName());
					bundle.putString(EXTRA_PATH, file.getAbsolutePath());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_XZ);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The result carries "path" and "name". These extras travel up unchanged
					// through each parent level's onActivityResult.
					bundle.putString("path", file.getAbsolutePath());
					bundle.putString("name", file.getName());
					intent.putExtras(bundle);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_XZ && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent();
			// Copies the child's extras into a fresh result intent and closes this level too, so a
			// pick several levels deep closes each browsing level on its way back.
			intent.putExtras(data.getExtras());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
	}

	/**
	 * Returns the directory's entries sorted by comparator, or null when dir is null or not a
	 * directory.
	 */
	private List<File> getFiles(File dir) {

		List<File> list = null;

		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();

			list = new ArrayList<File>();
			// listFiles returns null when the directory cannot be read
			if (files != null) {
				list.addAll(Arrays.asList(files));
			}
			Collections.sort(list, comparator);
		}

		return list;
	}

	/**
	 * Puts directories before files. Within each group, names compare in reverse, so "b.txt" sorts
	 * ahead of "a.txt".
	 */
	Comparator comparator = new Comparator<File>() {

		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory() && f2.isFile())
				return -1;
			else if (f1.isFile() && f2.isDirectory())
				return 1;
			else
				return f2.getName().compareTo(f1.getName());
		}

	};
}
