/*
 * A list view that keeps one header view outside its children, measures and places it by hand and
 * draws it over the rows. An adapter that implements PinnedHeaderAdapter decides for a row whether
 * the header is hidden, pinned or being pushed up, and fills it for that row. configureHeaderView
 * runs after each layout with the first visible row, and being public it can be run again for a
 * new first row.
 */
package cn.ixnevio.android.ui.widgets.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.R;

/**
 * 顶部固定显示当前分段标题的列表，下一段到来时标题被推上去
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0: no header, 1: header at the top, 2: header pushed up by the next section */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private final View mHeaderView;

	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView title = new TextView(context);
		title.setId(R.id.group_title);
		title.setBackgroundColor(Color.parseColor("#eeeeee"));
		title.setTextColor(Color.parseColor("#666666"));
		title.setPadding(24, 8, 24, 8);
		title.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is never added as a child, so the list's own measure, layout and draw skip it
		// and the overrides below handle it.
		mHeaderView = title;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header is laid out at the top before configureHeaderView reads its height.
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		configureHeaderView(getFirstVisiblePosition());
	}

	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// Without a pinned adapter, or with no rows, the header is hidden.
		if (!(adapter instanceof PinnedHeaderAdapter) || adapter.getCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
		int state = pinned.getPinnedHeaderState(position);
		mHeaderVisible = state != 0;
		if (!mHeaderVisible) {
			return;
		}
		int y = 0;
		View first = getChildAt(0);
		// In the pushed state the header follows the first row's bottom edge: with a 40px header
		// and a first row ending at 25px, y is -15, so 15px slide off the top.
		if (state == 2 && first != null && first.getBottom() < mHeaderView.getHeight()) {
			y = first.getBottom() - mHeaderView.getHeight();
		}
		// Alpha is always passed as 255, fully opaque.
		pinned.configurePinnedHeader(mHeaderView, position, 255);
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight() + y);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it stays on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
