/*
 * Lets the page take over the back key, release it, or close the activity, each by posting a
 * change to BrowseActivity on the handler. The flag set by request_beginBack stays true until
 * request_endBack clears it.
 */
package cn.ixnevio.android.ui.jsinterface;

import android.os.Handler;

import cn.ixnevio.android.ui.activity.BrowseActivity;

public class JSInterfaceEvent {

    public Handler mHandler;
    public BrowseActivity mContext;

    public JSInterfaceEvent(BrowseActivity activity, Handler mHandler) {
        this.mContext = activity;
        this.mHandler = mHandler;
    }

    public void request_beginBack(final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parameters are stored before the flag is raised, so they are in place whenever
                // the flag reads true.
                mContext.setParamsJS(params.split(","));
                mContext.isBeginJsBackEvent = true;
            }
        });
    }

    public void request_endBack() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.isBeginJsBackEvent = false;
            }
        });
    }
    public void request_close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.finish();
            }
        });
    }
}
