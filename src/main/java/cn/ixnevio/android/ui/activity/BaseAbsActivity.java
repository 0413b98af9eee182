/*
 * Gives subclasses a fixed startup order in onCreate (beforeInit, the layout from getLayoutResID,
 * then initView, initData, initEvent) and shows a short toast for FAIL messages on the shared
 * handler, after the base class has handled its own codes.
 */
package cn.ixnevio.android.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import cn.ixnevio.android.utils.StringUtils;

public abstract class BaseAbsActivity extends BaseActivity {	

	// 解析器的失败消息，与 BaseAbsFragment.FAIL 相同
	public static final int FAIL = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Runs before setContentView, so no views exist yet; initView comes after it because
		// findViewById needs the inflated layout.
		beforeInit(savedInstanceState);
		setContentView(getLayoutResID());
		initView();
		initData();
		initEvent();
	}
	
	public void showToast(String mess){
		Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void handleSubMessage(Message msg) {
		super.handleSubMessage(msg);
		switch (msg.what) {
		case FAIL:
			// A FAIL message with no text under "message" is ignored and shows nothing.
			if(!StringUtils.isEmpety(msg.getData().getString("message"))){
				showToast(msg.getData().getString("message"));
			}
			break;
		default:
			break;
		}
	}
	
}
