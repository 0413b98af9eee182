/*
 * Draws a short text centred over its image, with text size and colour set by callers; each setter
 * triggers a redraw.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 图片上写文字的按钮，用于已选成员的头像
 */
public class CustomImageButton extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String text = "";

	public CustomImageButton(Context context) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline is moved by half of ascent plus descent so the glyphs sit vertically
		// centred.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		// Only the last two characters are drawn: "ABC" shows "BC", while one-character or empty
		// text is drawn as is.
		canvas.drawText(text.length() > 1 ? text.substring(text.length() - 2) : text, getWidth() / 2f, y, paint);
	}
}
