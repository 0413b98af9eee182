/*
 * A row view that inflates its own layout of a title text and an arrow image and passes taps on to
 * an OnViewClickListener. Tapping starts off. setClick(true) makes the view its own click handler,
 * turns the title white and shows the arrow. onClick forwards a tap only while a listener is set
 * and both isClick and isEnable are true.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnevio.android.R;

public class NavigateTextView extends LinearLayout implements View.OnClickListener {

	private ImageView v_view;		//展示图
	private TextView title;			//标题名称
	
	private Context mContext;	//上下文
	/**
	 * Starts false, so no tap is forwarded until setClick(true) is called.
	 */
	private boolean isClick = false;//是否可以点击
	/**
	 * Only gates forwarding in onClick; it changes neither the colour nor the arrow.
	 */
	private boolean isEnable = true;//是否可用

	private OnViewClickListener clickListener = null;			// 点击事件监听器
	
	/**
	 * 点击事件
	 */
	public interface OnViewClickListener {
		public void onClick(View v);
	}
	
	public NavigateTextView(Context context) {
		this(context, null);
	}

	public NavigateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.widgets_navt_textview, this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		title			= (TextView)findViewById(R.id.title_txt);
		v_view			= (ImageView)findViewById(R.id.v_view);
	}

	/**
	 * 隐藏
	 */
	public void hideArrow() {
		// INVISIBLE keeps the arrow's space, so the title does not shift.
		v_view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 显示
	 */
	public void showArrow() {
		v_view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置文本内容
	 * @param text
	 */
	public void setTitleTxt(CharSequence text) {
		title.setText(text);
	}
	
	/**
	 * 标题的标签值
	 * @param v
	 */
	public void setTitleTag(Object v) {
		title.setTag(v);
	}
	
	/**
	 * 获取标题标签值
	 * @return
	 */
	public Object getTitleTag() {
		return title.getTag();
	}
	
	/**
	 * 获取内容
	 * @return
	 */
	public String getText() {
		// Whitespace at both ends is trimmed, so this can differ from the text given to
		// setTitleTxt.
		return title.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if(clickListener != null && isClick && isEnable) {
			clickListener.onClick(v);
		}
	}
	
	/**
	 * 是否可用
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		isEnable = enable;
	}

	/**
	 * 是否可以点击
	 * @param isClick
	 */
	public void setClick(boolean isClick) {
		if(isClick) {
			this.isClick = true;
			setOnClickListener(this);
			title.setTextColor(getResources().getColor(R.color.white));
			showArrow();
		} else {
			this.isClick = false;
			// With the listener removed, taps on the row no longer reach onClick at all.
			setOnClickListener(null);
			title.setTextColor(getResources().getColor(R.color.nav_text_color));
			hideArrow();
		}
	}
	
	/**
	 * 点击事件
	 * @param l
	 */
	public void setOnViewClickListener(OnViewClickListener l) {
		clickListener = l;
	}
}
