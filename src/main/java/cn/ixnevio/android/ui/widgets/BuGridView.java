/*
 * A GridView that lays out all rows at full height for use inside a scrolling parent. It can also
 * report touches that land between or beyond its items to an optional listener, which then decides
 * whether such a touch counts as consumed.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class BuGridView extends GridView {
    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public BuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuGridView(Context context) {
        super(context);
    }

    public BuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 专为ScrollView+GridView,让GridView显示全所有item而设置
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 gives a very large bound that still fits in the
        // spec's size bits, since the top two bits hold the mode. The grid therefore measures its
        // whole content height instead of being capped at the parent's height and scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Without a listener the grid behaves exactly like GridView.
        if (mTouchInvalidPosListener == null) {
            handled = super.onTouchEvent(event);
        } else {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            final int motionPos = pointToPosition((int) event.getX(),
                    (int) event.getY());
            // For a touch outside any item, GridView still processes the event first. Then the
            // listener's return value alone decides whether it is reported as consumed.
            if (motionPos == INVALID_POSITION) {
                super.onTouchEvent(event);
                handled = mTouchInvalidPosListener
                        .onTouchInvalidPosition(event.getActionMasked());
            } else {
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }

    public static interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent 触摸动作
         * @return true代表该次动作也被消耗
         */
        public boolean onTouchInvalidPosition(int motionEvent);
    }
}
