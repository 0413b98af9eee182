/*
 * Inflates a layout that shows a name and a department, with a close control; the setters only
 * change the two text views.
 */
package cn.ixnevio.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnevio.android.R;

/**
 * 来电时的悬浮窗：显示来电同事的姓名和部门
 */
public class FloatWindowView extends LinearLayout {

	private final TextView dlg_name;

	private final TextView dlg_dept;

	public FloatWindowView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_phone_tip, this);
		dlg_name = (TextView) findViewById(R.id.dlg_name);
		dlg_dept = (TextView) findViewById(R.id.dlg_dept);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor's context is kept by the handler and passed on here when the
				// close control is tapped.
				MyWindowManager.removeBigWindow(context);
			}
		});
	}

	public void setName(String name) {
		dlg_name.setText(name);
	}

	public void setDeptName(String deptName) {
		dlg_dept.setText(deptName);
	}
}
