/*
 * Renders a list of finished transfers, one TransCompVo per row, from the list held by
 * ArrayListAdapter. Each row shows the file name, its size formatted by FileUtils, and the record
 * date as month-day and 24-hour time. It also shows a direction flag and a file-type icon chosen
 * from the name's extension. Type 2 rows get the upload flag and every other type gets the
 * download flag.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.vo.trans.TransCompVo;

import java.text.SimpleDateFormat;

public class TransCompleteAdapter extends ArrayListAdapter<TransCompVo> {

    /**
     * Holds the row's child views so a recycled row is rebound without repeated lookups; the
     * instance is kept as the row's tag.
     */
    static class ViewHolder {
        ImageView avatar;
        ImageView img_type;
        TextView txt_name;
        TextView txt_size;
        TextView txt_time;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            img_type = (ImageView) view.findViewById(R.id.img_type);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_size = (TextView) view.findViewById(R.id.txt_size);
            txt_time = (TextView) view.findViewById(R.id.txt_time);
        }
    }

    private LayoutInflater mInflater;

    public TransCompleteAdapter(Activity context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.list_trans_complete_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TransCompVo bean = mList.get(position);
        holder.txt_name.setText(bean.getFileName());
        holder.txt_size.setText(FileUtils
                .formetFileSize(bean.getFileSize()));
        // MM-dd HH:mm:ss prints, for example, 03-07 14:05:09; the year is left out.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        holder.txt_time.setText(sdf.format(bean.getCdate()));
        // Both branches set an image because a recycled row may still show the other flag.
        if (bean.getType() == 2) {
            holder.img_type.setImageResource(R.drawable.ic_opt_flag_upload);
        } else {
            holder.img_type.setImageResource(R.drawable.ic_opt_flag_download);
        }

        holder.avatar.setImageResource(buildImgResByName(bean.getFileName()));

        return convertView;
    }

    /**
     * Maps a file name to an icon by testing suffixes in order; the first match wins, and
     * unmatched names, including names with no extension, get icon_wu. The tests are
     * case-sensitive, so "Report.DOCX" falls through to icon_wu while "report.docx" gets
     * icon_docx. name must not be null, since endsWith is called on it directly.
     */
    private int buildImgResByName(String name) {
        int res = 0;
        if (name.endsWith(".doc") || name.endsWith(".docx")) {
            res = R.drawable.icon_docx;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            res = R.drawable.icon_xlsx;
        } else if (name.endsWith(".zip") || name.endsWith(".7z")) {
            res = R.drawable.icon_zip;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            res = R.drawable.icon_ppt;
        } else if (name.endsWith(".accdb")) {
            res = R.drawable.icon_accdb;
        } else if (name.endsWith(".avi")) {
            res = R.drawable.icon_avi;
        } else if (name.endsWith(".bmp")) {
            res = R.drawable.icon_bmp;
        } else if (name.endsWith(".css")) {
            res = R.drawable.icon_css;
        } else if (name.endsWith(".eml")) {
            res = R.drawable.icon_eml;
        } else if (name.endsWith(".eps")) {
            res = R.drawable.icon_eps;
        } else if (name.endsWith(".fla")) {
            res = R.drawable.icon_fla;
        } else if (name.endsWith(".gif")) {
            res = R.drawable.icon_gif;
        } else if (name.endsWith(".html") || name.endsWith(".htm")) {
            res = R.drawable.icon_html;
        } else if (name.endsWith(".rmvb")) {
            res = R.drawable.icon_imvb;
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            res = R.drawable.icon_jpeg;
        } else if (name.endsWith(".mov")) {
            res = R.drawable.icon_mov;
        } else if (name.endsWith(".mp3") || name.endsWith(".mp4")) {
            res = R.drawable.icon_mp3;
        } else if (name.endsWith("pdf")) {
            res = R.drawable.icon_pdf;
        } else if (name.endsWith(".txt")) {
            res = R.drawable.icon_text;
        } else if (name.endsWith(".rar")) {
            res = R.drawable.icon_rar;
        } else if (name.endsWith(".png")) {
            res = R.drawable.icon_png;
        } else {
            // Also reached for an empty name, since no suffix matches it.
            res = R.drawable.icon_wu;
        }

        return res;
    }

}
