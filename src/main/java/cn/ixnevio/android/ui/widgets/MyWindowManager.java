/*
 * Keeps one floating overlay that shows a name and department on top of other apps. The view, its
 * layout parameters and the WindowManager are held in static fields shared by all callers.
 * createBigWindow adds the view only when none exists. removeBigWindow removes it, clears the
 * field and stops FloatWindowService, so calls are expected in pairs.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import cn.ixnevio.android.handler.service.FloatWindowService;
import cn.ixnevio.android.utils.StringUtils;

public class MyWindowManager {

    // 大悬浮窗View的实例
    private static FloatWindowView windowView;

    // 大悬浮窗的参数
    private static WindowManager.LayoutParams bigWindowParams;

    // 用于控制在屏幕上添加或移除悬浮窗
    private static WindowManager mWindowManager;

    /**
     * Cached on first use; later calls ignore the context passed in.
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }


    /**
     * 创建并显示大悬浮窗口
     */
    public static void createBigWindow(Context context, String name, String deptName) {
        WindowManager windowManager = getWindowManager(context);
        // A second call while the window is shown does nothing, so that call's name and department
        // are not applied.
        if (windowView == null) {
            windowView = new FloatWindowView(context);
            windowView.setName(name);
            windowView.setDeptName(deptName);
            // Built once and reused for every later window.
            if (bigWindowParams == null) {
                bigWindowParams = new WindowManager.LayoutParams();
                // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
                // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets key input, and touches outside the 260dp
                // square, pass to what lies beneath.
                bigWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                bigWindowParams.format = PixelFormat.RGBA_8888;
                bigWindowParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                bigWindowParams.gravity = Gravity.CENTER;
                bigWindowParams.width = StringUtils.dip2px(context, 260);
                bigWindowParams.height = StringUtils.dip2px(context, 260);
            }
            windowManager.addView(windowView, bigWindowParams);
        }
    }


    /**
     * 移除大悬浮窗口
     */
    public static void removeBigWindow(Context context) {
        // Does nothing when no window is shown, so the service is stopped only when a window was
        // actually removed.
        if (windowView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(windowView);
            windowView = null;
            //关闭服务
            Intent stopIntent = new Intent(context, FloatWindowService.class);
            context.stopService(stopIntent);
        }
    }
}
