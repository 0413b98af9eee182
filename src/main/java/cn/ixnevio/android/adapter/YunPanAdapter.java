/*
 * Renders each cloud-drive entry of the inherited list mList as one row, reusing inflated rows
 * through a ViewHolder kept in the row's tag. Each row takes one of three display states chosen
 * from the entry's flags: edit mode shows a checkbox, expanded shows an action bar that differs
 * for folders and files, and collapsed shows only the arrow. All action views share the one
 * listener set through setOnClickListener and carry the entry itself as their tag, so the listener
 * reads the clicked entry from the view. The listener should be set before rows are bound, because
 * getView copies the field into each view as it binds.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.FileEntityVo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 云盘适配器
 */
public class YunPanAdapter extends ArrayListAdapter<FileEntityVo> {
	/**
	 * Shared by every action and arrow view; it stays null until setOnClickListener is called, and
	 * rows bound before then keep a null listener until they are bound again.
	 */
	private View.OnClickListener onClickListener;
	private LayoutInflater mInflater;

	public YunPanAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The holder is built only when a row is first inflated and is found again through the
			// tag when the row is reused.
			convertView = mInflater.inflate(R.layout.list_yunpan_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous entry's visibility and tags, so each branch
		// below sets every view it uses instead of relying on the inflated defaults.
		FileEntityVo bean = mList.get(position);

		// Edit mode takes precedence over expansion: an entry that is both being edited and
		// expanded shows only the checkbox.
		if (bean.isStartEdit()) {// 是否处于“编辑”模式
			holder.check.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
			holder.lay_opt.setVisibility(View.GONE);
			holder.lay_opt_folder.setVisibility(View.GONE);
			holder.check.setChecked(bean.isChecked());// 设置复选框是否为选中状态，主要用于“全选”和“反选”体现复选框状态
		} else {
			if (bean.isExpand()) {// 判断是否为展开状态，true为展开状态，否则为收起
				holder.arrow.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.GONE);
				holder.arrow.setImageResource(R.drawable.ic_arrow_down);
				// The comparison ignores case, so "Directory" also counts as a folder; a null file
				// type throws here.
				if (bean.getFile_type().equalsIgnoreCase("directory")) {// 判断是否为文件夹
					holder.lay_opt_folder.setVisibility(View.VISIBLE);
					holder.lay_opt.setVisibility(View.GONE);
					holder.lay_download.setVisibility(View.GONE);
					holder.lay_share.setVisibility(View.GONE);

					holder.lay_rename_foloder.setOnClickListener(onClickListener);
					holder.lay_move_folder.setOnClickListener(onClickListener);
					holder.lay_del_folder.setOnClickListener(onClickListener);
					// The tag is the entry object itself, so the shared listener can get the entry
					// with getTag() and tell actions apart by which view was clicked.
					holder.lay_rename_foloder.setTag(bean);
					holder.lay_move_folder.setTag(bean);
					holder.lay_del_folder.setTag(bean);
				} else {
					holder.lay_opt_folder.setVisibility(View.GONE);
					holder.lay_opt.setVisibility(View.VISIBLE);
					// a recycled folder row hid these two
					holder.lay_download.setVisibility(View.VISIBLE);
					holder.lay_share.setVisibility(View.VISIBLE);

					holder.lay_download.setOnClickListener(onClickListener);
					holder.lay_del.setOnClickListener(onClickListener);
					holder.lay_rename.setOnClickListener(onClickListener);
					holder.lay_move.setOnClickListener(onClickListener);
					holder.lay_share.setOnClickListener(onClickListener);
					holder.lay_download.setTag(bean);
					holder.lay_del.setTag(bean);
					holder.lay_rename.setTag(bean);
					holder.lay_move.setTag(bean);
					holder.lay_share.setTag(bean);
				}
				// The arrow area is wired in both the expanded and the collapsed branch, always
				// carrying the current entry as its tag.
				holder.lay_arrow.setOnClickListener(onClickListener);
				holder.lay_arrow.setTag(bean);
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.GONE);
				holder.lay_opt.setVisibility(View.GONE);
				holder.lay_opt_folder.setVisibility(View.GONE);
				// Collapsed rows show ic_arrow_up and expanded rows show ic_arrow_down.
				holder.arrow.setImageResource(R.drawable.ic_arrow_up);
				holder.lay_arrow.setOnClickListener(onClickListener);
				holder.lay_arrow.setTag(bean);
			}
		}

		String filename = bean.getFile_name();
		String file_date = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (!StringUtils.isEmpety(bean.getFile_date())) {
			// The stored date is in seconds and is scaled to milliseconds, so "1500000000" becomes
			// 1500000000000 before it is formatted as yyyy-MM-dd HH:mm in the device's default
			// time zone; a non-numeric value throws NumberFormatException.
			file_date = sdf.format(new Date(Long.parseLong(bean.getFile_date()) * 1000L));
		}
		if (bean.getFile_type().equalsIgnoreCase("directory")) {// 判断是否为文件夹
			holder.avatar.setImageResource(R.drawable.icon_folder);
			// Folders hide the size and date line entirely.
			holder.tv_size_time.setVisibility(View.GONE);
		} else {
			holder.avatar.setImageResource(buildImgResByName(filename));
			// For files the size must be a numeric string; it is parsed as a long and passed to
			// FileUtils.formetFileSize, then joined to the date with three spaces, so an empty
			// date leaves only the size and the trailing spaces.
			long fileSize = Long.parseLong(bean.getEntity_size());
			holder.tv_size_time.setVisibility(View.VISIBLE);
			holder.tv_size_time.setText(FileUtils.formetFileSize(fileSize) + "   " + file_date);
		}
		holder.tv_name.setText(filename);
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row, so rebinding needs no
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView avatar, arrow;
		TextView tv_name, tv_size_time;
		// 编辑模式下的复选框
		CheckBox check;
		// 展开操作列表1
		View lay_opt, lay_download, lay_del, lay_rename, lay_move, lay_share;
		// 展开操作列表2
		View lay_opt_folder, lay_rename_foloder, lay_move_folder, lay_del_folder;
		View lay_arrow;

		public ViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.avatar);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_size_time = (TextView) view.findViewById(R.id.tv_size_time);
			lay_opt = view.findViewById(R.id.lay_opt);
			lay_download = view.findViewById(R.id.lay_download);
			lay_del = view.findViewById(R.id.lay_del);
			lay_rename = view.findViewById(R.id.lay_rename);
			lay_move = view.findViewById(R.id.lay_move);
			lay_share = view.findViewById(R.id.lay_share);
			lay_opt_folder = view.findViewById(R.id.lay_opt_folder);
			lay_rename_foloder = view.findViewById(R.id.lay_rename_foloder);
			lay_move_folder = view.findViewById(R.id.lay_move_folder);
			lay_del_folder = view.findViewById(R.id.lay_del_folder);
			lay_arrow = view.findViewById(R.id.lay_arrow);
			check = (CheckBox) view.findViewById(R.id.checkbox);
		}
	}

	/**
	 * 获取文件类型对应资源文件ID
	 */
	private int buildImgResByName(String filename) {
		int imgId;
		// Suffixes are tested in order and the first match wins; matching is case-sensitive, so
		// "REPORT.DOC" falls through to icon_wu, the same default used for unlisted or
		// extensionless names.
		if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
			imgId = R.drawable.icon_docx;
		} else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
			imgId = R.drawable.icon_xlsx;
		} else if (filename.endsWith(".zip") || filename.endsWith(".7z")) {
			imgId = R.drawable.icon_zip;
		} else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
			imgId = R.drawable.icon_ppt;
		} else if (filename.endsWith(".accdb")) {
			imgId = R.drawable.icon_accdb;
		} else if (filename.endsWith(".avi")) {
			imgId = R.drawable.icon_avi;
		} else if (filename.endsWith(".bmp")) {
			imgId = R.drawable.icon_bmp;
		} else if (filename.endsWith(".css")) {
			imgId = R.drawable.icon_css;
		} else if (filename.endsWith(".eml")) {
			imgId = R.drawable.icon_eml;
		} else if (filename.endsWith(".eps")) {
			imgId = R.drawable.icon_eps;
		} else if (filename.endsWith(".fla")) {
			imgId = R.drawable.icon_fla;
		} else if (filename.endsWith(".gif")) {
			imgId = R.drawable.icon_gif;
		} else if (filename.endsWith(".html") || filename.endsWith(".htm")) {
			imgId = R.drawable.icon_html;
		} else if (filename.endsWith(".rmvb")) {
			imgId = R.drawable.icon_imvb;
		} else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")) {
			imgId = R.drawable.icon_jpeg;
		} else if (filename.endsWith(".mov")) {
			imgId = R.drawable.icon_mov;
		} else if (filename.endsWith(".mp3") || filename.endsWith(".mp4")) {
			imgId = R.drawable.icon_mp3;
		} else if (filename.endsWith("pdf")) {
			imgId = R.drawable.icon_pdf;
		} else if (filename.endsWith(".txt")) {
			imgId = R.drawable.icon_text;
		} else if (filename.endsWith(".rar")) {
			imgId = R.drawable.icon_rar;
		} else if (filename.endsWith(".png")) {
			imgId = R.drawable.icon_png;
		} else {
			imgId = R.drawable.icon_wu;
		}

		return imgId;

	}
}
