/*
 * Builds the app's custom dialogs in the Base_Dialog_Iphone style: a loading spinner, an OK/Cancel
 * prompt, an OK-only prompt, a camera-or-album picker, and a download progress dialog that runs
 * the download itself. Each builder inflates its layout, fills and wires it, and returns the
 * dialog unshown, so the caller must call show(). Only the download builder starts work before
 * that. Button actions are delivered through the small listener interfaces at the end.
 */
package cn.ixnevio.android.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.task.DownloadTask;
import cn.ixnevio.android.utils.StringUtils;

/**
 * 自定义样式弹窗
 *
 */
public class BuAlertDialog {

    /**
     * Loading dialog. The progress ImageView's background must be an AnimationDrawable, or the
     * cast throws ClassCastException. The animation starts here, and back key or an outside touch
     * closes the dialog.
     */
    public static Dialog builder(Context context, String pTile) {
        Dialog dialog = new Dialog(context, R.style.Base_Dialog_Iphone);
        dialog.setContentView(R.layout.dialog_load);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_message);
        title.setText(pTile);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.progress);
        AnimationDrawable mProgerssBar = (AnimationDrawable) imageView
                .getBackground();
        mProgerssBar.start();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * OK/Cancel dialog. The message is parsed as HTML, so markup such as <b> is rendered. Neither
     * button dismisses the dialog by itself: the listener must do it in okLogic or cancelLogic,
     * and with a null listener both buttons do nothing. Cancelable is left at the Dialog default.
     */
    public static Dialog builder(Context context, String pTitle, String pMsg,
                                 final AlertOkAndCancelListener alertOkAndCancelListener) {
        final Dialog dialog = new Dialog(context, R.style.Base_Dialog_Iphone);
        dialog.setContentView(R.layout.dialog_okcanceldialogview);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(pTitle);
        TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
        msg.setText(Html.fromHtml(pMsg));

        String okText = context.getString(R.string.tip_confirm);
        String cancleText = context.getString(R.string.tip_cancel);
        // Listener text replaces a default label only when StringUtils.isEmpety says it is not
        // empty; a null listener or empty text keeps the confirm and cancel strings.
        if (alertOkAndCancelListener != null
                && !StringUtils.isEmpety(alertOkAndCancelListener.getOkText())) {
            okText = alertOkAndCancelListener.getOkText();
        }

        if (alertOkAndCancelListener != null
                && !StringUtils.isEmpety(alertOkAndCancelListener.getCancleText())) {
            cancleText = alertOkAndCancelListener.getCancleText();
        }
        ((Button) dialog.findViewById(R.id.ok)).setText(okText);
        ((Button) dialog.findViewById(R.id.cancel)).setText(cancleText);

        dialog.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertOkAndCancelListener != null) {
                            alertOkAndCancelListener.okLogic(dialog);
                        }
                    }
                });
        dialog.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertOkAndCancelListener != null) {
                            alertOkAndCancelListener.cancelLogic(dialog);
                        }
                    }
                });

        return dialog;
    }

    /**
     * OK-only dialog. The message is plain text, unlike the HTML message above. The OK button only
     * calls the listener, which must dismiss; back key or an outside touch also closes it.
     */
    public static Dialog builder(Context context, String pTitle,
                                 final String pMsg, final OnButtonClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.Base_Dialog_Iphone);
        dialog.setContentView(R.layout.dialog_okdialogview);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(pTitle);
        TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
        msg.setText(pMsg);
        String okText = context.getString(R.string.tip_confirm);
        ((Button) dialog.findViewById(R.id.ok)).setText(okText);
        dialog.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog);
                        }
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Picker dialog. The camera and album entries pass their own View to the same listener, which
     * can tell them apart by v.getId(), R.id.pic_cmarea or R.id.pic_album. The dialog dismisses
     * after the callback, and only when a listener is set.
     */
    public static Dialog builder(Context context,
                                 final View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.Base_Dialog_Iphone);
        dialog.setContentView(R.layout.dialog_selectpick);
        dialog.findViewById(R.id.pic_cmarea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.pic_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 文件下载窗口带进度更新
     *
     * @param context
     * @param url
     * @param onDownListener
     * @return
     */
    public static Dialog builder(Context context, String url, final OnDownLoadListener onDownListener) {
        final Dialog dialog = new Dialog(context, R.style.Base_Dialog_Iphone);
        dialog.setContentView(R.layout.dialog_download_progressbar);
        final ProgressBar progerssBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        final TextView textView = (TextView) dialog.findViewById(R.id.textView);
        Button cancelBtn = (Button) dialog.findViewById(R.id.ok);

        // Progress is shown on a 0 to 100 scale; a report of 42 sets the bar to 42 of 100 and the
        // text to 正在下载文件 42.
        final DownloadTask download = new DownloadTask(new DownloadTask.DownloadFileCallback() {

            @Override
            public void downloadProgress(int progress) {
                textView.setText("正在下载文件 " + progress);
                progerssBar.setMax(100);
                progerssBar.setProgress(progress);
            }

            @Override
            public void beforeDownload() {
                progerssBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterDownload(Boolean result) {
                textView.setText("下载完成");
                dialog.dismiss();
                if (onDownListener != null) {
                    onDownListener.onDownLoadFinsh(result);
                }
            }
        });
        // The download starts as soon as the dialog is built, before the caller shows it.
        download.execute(new String[]{url});
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel only dismisses and raises downloadCancel; the download stops only when
                // DownloadTask reads that flag.
                download.downloadCancel = true;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Supplies the OK and Cancel actions and optional button labels; both actions receive the
     * dialog so they can dismiss it.
     */
    public interface AlertOkAndCancelListener {
        public void okLogic(DialogInterface dialog);

        public void cancelLogic(DialogInterface dialog);

        public String getOkText();

        public String getCancleText();
    }

    /**
     * 下载结束回调
     *
     */
    public interface OnDownLoadListener {
        /**
         * Receives the download task's result flag once it finishes.
         */
        public void onDownLoadFinsh(boolean success);
    }

    /**
     * OK action of the single-button dialog; it gets the dialog so it can dismiss it.
     */
    public interface OnButtonClickListener {
        public void onClick(Dialog dialog);
    }

}
