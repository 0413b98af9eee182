/*
 * A letter index of A to Z plus # that splits its height evenly among the letters. A touch maps
 * the finger's y position to a letter; each change of letter highlights it, shows it in a centred
 * popup and reports it to the listener, while lifting or cancelling clears the highlight and hides
 * the popup. The popup is built once, on first use.
 */
package cn.ixnevio.android.ui.widgets.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixnevio.android.R;

/**
 * 右侧的字母索引条，按下的字母交给 OnItemClickListener，并在屏幕中间提示
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnItemClickListener listener;

	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int choose = -1;

	private PopupWindow popup;

	private TextView popupText;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimension(R.dimen.bladeview_fontsize));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// Each baseline sits at 80% of its slot: with slots 20px tall, letter 2 is drawn at y
			// 56.
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + height * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a view 540px tall, a touch at y 100 gives 100 / 540 * 27 = 5, which is F.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (popup != null) {
				popup.dismiss();
			}
		} else if (index >= 0 && index < LETTERS.length && index != choose) {
			choose = index;
			showPopup(LETTERS[index]);
			if (listener != null) {
				listener.onItemClick(LETTERS[index]);
			}
		}
		invalidate();
		return true;
	}

	private void showPopup(String letter) {
		if (popup == null) {
			popupText = new TextView(getContext());
			popupText.setBackgroundColor(Color.parseColor("#99000000"));
			popupText.setTextColor(Color.WHITE);
			popupText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bladeview_popup_fontsize));
			popupText.setGravity(Gravity.CENTER);
			int size = getResources().getDimensionPixelSize(R.dimen.bladeview_popup_height);
			popup = new PopupWindow(popupText, size, size);
		}
		popupText.setText(letter);
		// The popup is shown only while the view is attached to a window and the popup is not
		// already visible; otherwise only its text changes.
		if (getWindowToken() != null && !popup.isShowing()) {
			popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		}
	}
}
