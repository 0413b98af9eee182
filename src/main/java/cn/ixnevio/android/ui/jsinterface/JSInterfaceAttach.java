/*
 * Exposes web-page requests for picking an attachment and for opening or downloading a file by
 * URL, each posted through the given Handler and carried out on the shared BrowseActivity. Results
 * of the file selector return to that activity's onActivityResult under REQUEST_CODE_ATTACH.
 */
package cn.ixnevio.android.ui.jsinterface;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;

public class JSInterfaceAttach {
    public Handler mHandler;
    public BrowseActivity mContext;

    public JSInterfaceAttach(BrowseActivity activity, Handler mHandler) {
        this.mContext = activity;
        this.mHandler = mHandler;
    }

    /**
     * Request code the activity matches when the file selector screen returns.
     */
    public static final int REQUEST_CODE_ATTACH = 10011;

    public void request_scan(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Saves the comma-split parameters on the activity before launching, so they are
                // in place when the result arrives; "a,b" becomes ["a","b"].
                mContext.setParamsJS(params.split(","));
                Intent mIntent = new Intent(mContext, CommonsActivity.class);
                Bundle bundle = new Bundle();
                // The "tag" extra tells CommonsActivity which screen to show, here the file
                // selector.
                bundle.putString("tag", "SelectFileFm");
                mIntent.putExtras(bundle);
                mContext.startActivityForResult(mIntent, REQUEST_CODE_ATTACH);
            }
        });
    }

    public void request_download(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The URL-encoded full URL becomes the local file name, so one URL always maps to
                // one file and a repeated request opens the stored copy instead of downloading
                // again.
                String name = URLEncoder.encode(url);
                File file = new File(FileUtils.getDownLoadDir() + "/" + name);
                if (file.exists()) {
                    // 已下载过，直接打开
                    com.easemob.util.FileUtils.openFile(file, mContext);
                } else {
                    // Otherwise the progress dialog starts the download itself, and the file is
                    // opened only when the callback reports success.
                    Dialog dialog = BuAlertDialog.builder(mContext, url, new BuAlertDialog.OnDownLoadListener() {
                        @Override
                        public void onDownLoadFinsh(boolean success) {
                            if (success) {
                                com.easemob.util.FileUtils.openFile(file, mContext);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

    }
}
