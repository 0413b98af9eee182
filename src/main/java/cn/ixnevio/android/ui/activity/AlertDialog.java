/*
 * Reads its message and button visibility from intent extras once, then ends on the first button
 * press with the matching result for the caller.
 */
package cn.ixnevio.android.ui.activity;

import android.view.View;
import android.widget.TextView;

import cn.ixnevio.android.R;

/**
 * 对话框样式的确认界面：extra msg 为内容，cancel 显示取消按钮，titleIsCancel 隐藏标题；确定返回 RESULT_OK
 */
public class AlertDialog extends BaseAbsActivity implements View.OnClickListener {

	@Override
	public int getLayoutResID() {
		return R.layout.alert_dialog;
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		// Both flags default to false: without them there is no cancel button and the title is
		// shown.
		findViewById(R.id.btn_cancel).setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.title).setVisibility(getIntent().getBooleanExtra("titleIsCancel", false) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initEvent() {
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than ok, which here means cancel, gives RESULT_CANCELED.
		setResult(v.getId() == R.id.ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
