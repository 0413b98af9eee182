/*
 * Holds the exception listener and handler that parser subclasses use to report failures; both
 * stay null until their setters are called.
 */
package cn.ixnevio.android.handler.parser;

import android.os.Handler;

import cn.ixnevio.android.listener.ExceptionListener;

public class BaseDataParser {
	
	protected ExceptionListener mExceptionListener;
	protected Handler mHandler;
	
	public void setExceptionListener(ExceptionListener exceptionListener) {
		mExceptionListener = exceptionListener;
	}
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}

}
