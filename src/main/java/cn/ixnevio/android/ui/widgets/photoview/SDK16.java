/*
 * Wraps View.postOnAnimation, which needs API 16, to run a runnable on the next animation frame.
 */
package cn.ixnevio.android.ui.widgets.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
