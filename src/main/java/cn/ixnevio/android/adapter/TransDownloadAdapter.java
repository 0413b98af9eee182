/*
 * Renders the active download queue, one DownloadJob per row, and turns each row's action area
 * into a pause, start or failure control. A started job shows a progress bar, the downloaded and
 * total sizes, the info's update time and, when known, its speed; a job that has not started hides
 * all four. The job itself is attached as the tag of the action area, so the listener set through
 * setOnClickListener can act on the right job. Rows are bound from the job's state at bind time,
 * so shown progress changes only when getView runs again for that row.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import java.text.SimpleDateFormat;

public class TransDownloadAdapter extends ArrayListAdapter<DownloadJob> {

    /**
     * Per-row cache of child views, stored as the row view's tag and reused when the row is
     * recycled.
     */
    static class ViewHolder {
        ImageView avatar;
        ImageView img_opt;
        TextView txt_name;
        TextView txt_status;
        TextView txt_size;
        TextView txt_time;
        TextView txt_speed;
        ProgressBar progress;
        View lay_opt;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            img_opt = (ImageView) view.findViewById(R.id.img_opt);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_status = (TextView) view.findViewById(R.id.txt_status);
            txt_size = (TextView) view.findViewById(R.id.txt_size);
            txt_time = (TextView) view.findViewById(R.id.txt_time);
            txt_speed = (TextView) view.findViewById(R.id.txt_speed);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            lay_opt = view.findViewById(R.id.lay_opt);
        }
    }

    private LayoutInflater mInflater;
    private View.OnClickListener onClickListener;

    public TransDownloadAdapter(Activity context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_trans_download_item,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The job supplies live counters (bytes done, total, progress, speed), and its
        // DownLoadInfoVo supplies stored fields (name, update time, status).
        DownloadJob job = mList.get(position);
        DownLoadInfoVo info = job.getDownloadInfo();
        holder.txt_name.setText(info.getFileName());

        // Every view is set in both branches, because recycled rows keep whatever a previous job
        // left on them.
        if (job.isStart()) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.txt_size.setVisibility(View.VISIBLE);
            holder.txt_time.setVisibility(View.VISIBLE);
            // Both counts go through FileUtils.formetFileSize and are joined with a slash, done
            // first and total second.
            String size = FileUtils.formetFileSize(job.getDownloadSize())
                    + "/" + FileUtils.formetFileSize(job.getTotalSize());
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

            holder.txt_size.setText(size);
            holder.progress.setProgress(job.getProgress());
            holder.txt_time.setText(sdf.format(info.getUdate()));

            // An empty or null speed hides the text with INVISIBLE, keeping its space so the row
            // does not shift while a download runs; the not-started branch uses GONE instead.
            if (TextUtils.isEmpty(job.getSpeed())) {
                holder.txt_speed.setVisibility(View.INVISIBLE);
            } else {
                holder.txt_speed.setVisibility(View.VISIBLE);
                holder.txt_speed.setText(job.getSpeed());
            }
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.txt_size.setVisibility(View.GONE);
            holder.txt_time.setVisibility(View.GONE);
            holder.txt_speed.setVisibility(View.GONE);
        }

        // Same suffix rules as the other transfer adapters; the icon depends only on the stored
        // file name.
        holder.avatar.setImageResource(buildImgResByName(info.getFileName()));

        // The listener is reassigned on every bind, so a listener set after rows appear reaches
        // them as they are rebound. The tag is read when the click happens, so the order of these
        // two calls does not matter.
        holder.lay_opt.setOnClickListener(onClickListener);
        holder.lay_opt.setTag(job);
        // Statuses 1 and 2 both offer pause and 3 offers start; any other value, including 0 or an
        // unexpected code, shows the failure icon.
        if (info.getStatus() == 2) {
            holder.img_opt.setImageResource(R.drawable.ic_opt_pause); // 处理中
        } else if (info.getStatus() == 1) {
            holder.img_opt.setImageResource(R.drawable.ic_opt_pause); // 排队中
        } else if (info.getStatus() == 3) {
            holder.img_opt.setImageResource(R.drawable.ic_opt_start); // 暂停中
        } else {
            holder.img_opt.setImageResource(R.drawable.ic_opt_fail); // 已失败
        }

        return convertView;
    }

    /**
     * Tests suffixes in order, case-sensitively, and the first match wins. For example,
     * "notes.txt" gets icon_text, while "archive.tar.gz" matches nothing and gets icon_wu. name
     * must not be null.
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
            res = R.drawable.icon_wu;
        }

        return res;
    }

    /**
     * Shared by every row's action area; rows already shown keep the previous value until they are
     * rebound.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
