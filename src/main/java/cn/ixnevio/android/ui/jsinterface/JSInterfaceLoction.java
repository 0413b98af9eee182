/*
 * Forwards the page's requests to start locating and to submit collected locations to
 * BrowseActivity, posting each on the handler. request_loc saves the comma-split parameters first;
 * request_submit takes none and works from the activity's own state.
 */
package cn.ixnevio.android.ui.jsinterface;

import android.os.Handler;

import cn.ixnevio.android.ui.activity.BrowseActivity;

public class JSInterfaceLoction {
    public BrowseActivity mContext;
    public Handler mHandler;

    public JSInterfaceLoction(BrowseActivity activity, Handler mHandler) {
        this.mContext = activity;
        this.mHandler = mHandler;
    }

    /**
     * 开始定位
     */
    public void request_loc(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.setParamsJS(params.split(","));
                mContext.startLocation();
            }
        });
    }
    /**
     * 提交定位信息
     */
    public void request_submit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.submitLocations();
            }
        });
    }


}
