/*
 * Base for fragments that report errors through a Handler. onError wraps an exception in a
 * FLAG_EXCEPTION message and sends it to mHandler, whose handleMessage forwards every message to
 * handleSubMessage, where ExceptionUtils handles it against the current activity. Subclasses
 * supply getLayoutId and override the empty setup hooks.
 */
package cn.ixnevio.android.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.ixnevio.android.listener.ExceptionListener;
import cn.ixnevio.android.utils.ExceptionUtils;

public abstract class BaseFragment  extends Fragment implements ExceptionListener{

	protected Activity mActivity;
	protected Context mContext;

	/** 异常Flag */
    private static final int FLAG_EXCEPTION = 10000;
    
	public FragmentManager fragmentManager;
	
	/** 将消息转交给 handleSubMessage 处理 **/
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			handleSubMessage(msg);
		}
	};
	
	// ----------------------------------辅助工具方法------------------------------ //
	
	/**
	 * 关闭键盘
	 */
	public void closeKeyboard(EditText edit) {
		// mContext is null until a subclass assigns it, as BaseAbsFragment does in
		// onActivityCreated, and calling this before then throws NullPointerException.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 打开键盘
	 */
	public void openKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	/** 在进行初始化之前调用 **/
	protected void beforeInit(Bundle savedInstanceState) {
	}
	
	/** 初始化View,参数为布局根View */
	public void initView(View v) {

	}

	/** 初始化View */
	public void initView() {

	}

	/** 初始化数据,显示赋值 */
	public void initData() {

	}

	/** 设置事件监听 */
	public void initEvents() {

	}
	
	public abstract int getLayoutId();
	
	/**
	 * 子类处理消息事件。供父类回调方法使用
	 * @param msg
	 */
	public void handleSubMessage(Message msg) {
		
		// Overrides should call super so exception messages still reach ExceptionUtils; other
		// codes pass through untouched.
		switch (msg.what) {
		case FLAG_EXCEPTION:
			// 异常回调
			ExceptionUtils.handlerException((Exception)msg.obj, getActivity());
			break;
		default:
			break;
		}
	}
	
	/**
     * 异常回调方法，将异常发送给 Handler 处理
     * @param e 异常
     */
    @Override
    public void onError(Exception e){
        Message msg = mHandler.obtainMessage(FLAG_EXCEPTION);
        msg.obj = e;
        mHandler.sendMessage(msg);
    }

	
}
