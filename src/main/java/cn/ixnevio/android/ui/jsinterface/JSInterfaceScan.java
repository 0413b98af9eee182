/*
 * When the page asks to scan a barcode, saves the comma-split parameters on BrowseActivity and
 * starts ScanActivity for a result. The reply handled under REQUEST_CODE_SCAN can then use those
 * parameters.
 */
package cn.ixnevio.android.ui.jsinterface;

import android.content.Intent;
import android.os.Handler;

import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.ScanActivity;

public class JSInterfaceScan {
    public Handler mHandler;
    public BrowseActivity mContext;

    //-------------扫码-----------------------------------------
    public static final int REQUEST_CODE_SCAN = 12131;


    public JSInterfaceScan(BrowseActivity activity, Handler mHandler) {
        this.mContext = activity;
        this.mHandler = mHandler;
    }

    public void scan_bar(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.setParamsJS(params.split(","));
                Intent openCameraIntent = new Intent(mContext, ScanActivity.class);
                // The boolean "extra_flag" is always sent as true; ScanActivity reads it.
                openCameraIntent.putExtra("extra_flag", true);
                mContext.startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN);
            }
        });
    }


}
