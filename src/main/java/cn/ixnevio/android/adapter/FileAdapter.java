/*
 * Lists File objects with an icon chosen from the file's kind, its name, and an arrow shown only
 * for directories. getView reuses rows through a ViewHolder kept in the view's tag, and
 * setFileImge maps a directory to the folder icon and a regular file to an icon by the suffix of
 * its name.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;

import java.io.File;

public class FileAdapter extends ArrayListAdapter<File> {

	private LayoutInflater mInflater;

	public FileAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_file, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = (File) getItem(position);
		setFileImge(holder.avatar, file);
		// INVISIBLE rather than GONE keeps the arrow's space, so rows of files and directories
		// stay the same width.
		if (file.isDirectory()) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		holder.tv_name.setText(file.getName());
		return convertView;
	}
	/**
	 * The suffix tests run in order and the first match wins; they are case-sensitive, so
	 * "report.pdf" gets the pdf icon but "REPORT.PDF" falls through to the default, and
	 * "a.tar.zip" gets the zip icon because only the end is checked.
	 */
	private void setFileImge(ImageView avatar, File file) {
		if (file.isDirectory()) {
			avatar.setImageResource(R.drawable.ic_parttern_icon_folder);
		}else{
			String fileName = file.getName();
			// Default for any suffix not listed below, including names with no suffix.
			int res = R.drawable.ic_parttern_icon_nofind;
			if(fileName.endsWith(".txt")){
				res = R.drawable.ic_parttern_icon_txt;
			}else if(fileName.endsWith(".doc") || fileName.endsWith(".docx")){
				res = R.drawable.ic_parttern_icon_doc;
			}else if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx")){
				res = R.drawable.ic_parttern_icon_exl;
			}else if(fileName.endsWith(".ppt") || fileName.endsWith(".pptx")){
				res = R.drawable.ic_parttern_icon_ppt;
			}else if(fileName.endsWith(".pdf")){
				res = R.drawable.ic_parttern_icon_pdf;
			}else if(fileName.endsWith(".rar")){
				res = R.drawable.ic_parttern_icon_rar;
			}else if(fileName.endsWith(".zip")){
				res = R.drawable.ic_parttern_icon_zip;
			}else if(fileName.endsWith(".chm")){
				res = R.drawable.ic_parttern_icon_chm;
			}else if(fileName.endsWith(".bmp")){
				res = R.drawable.ic_parttern_icon_bmp;
			}
			avatar.setImageResource(res);
		}
	}
	/**
	 * Caches the icon, arrow and name views of one row.
	 */
	static class ViewHolder {
		ImageView avatar;

		ImageView arrow;
		TextView tv_name;

		public ViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.avatar);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
		}
	}
}
