/*
 * Routes every message on one main-thread handler to the overridable handleSubMessage, and turns
 * onError calls from any thread into FLAG_EXCEPTION messages. The exception is then passed to
 * ExceptionUtils on the main thread. Subclasses supply the layout and may fill the empty init
 * hooks.
 */
package cn.ixnevio.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.ixnevio.android.listener.ExceptionListener;
import cn.ixnevio.android.utils.ExceptionUtils;

public abstract class BaseActivity extends FragmentActivity implements ExceptionListener {
	
	//异常
	private static final int FLAG_EXCEPTION = 10002;	
	
	//主线程Handler
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleSubMessage(msg);
		};
	};
		
	//初始化前调用
	public void beforeInit(Bundle savedInstanceState){
		
	}
	
	//获取布局
	public abstract int getLayoutResID();
	
	//初始化控件
	public void initView(){
		
	}
	
	//初始化数据
	public void initData(){
		
	}
	
	//初始化监听器
	public void initEvent(){
		
	}
	
	//处理子消息
	public void handleSubMessage(Message msg) {
		switch (msg.what) {
		case FLAG_EXCEPTION:
			//处理异常
			ExceptionUtils.handlerException((Exception) msg.obj, BaseActivity.this);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onError(Exception e) {
		// The exception travels in obj and is cast back to Exception in handleSubMessage.
		Message msg = mHandler.obtainMessage(FLAG_EXCEPTION);
		msg.obj = e;
		mHandler.sendMessage(msg);
	}
	
}
