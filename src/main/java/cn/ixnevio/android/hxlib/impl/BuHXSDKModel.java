/*
 * Supplies chat SDK settings for this app: debug mode is always on, and the process name is the
 * application's package name.
 */
package cn.ixnevio.android.hxlib.impl;

import android.content.Context;

import cn.ixnevio.android.hxlib.model.DefaultHXSDKModel;

public class BuHXSDKModel extends DefaultHXSDKModel {

	public BuHXSDKModel(Context ctx) {
		super(ctx);
	}

	/**
	 * 设置 app 调试模式
	 */
	@Override
	public boolean isDebugMode() {
		return true;
	}

	/**
	 * 设置 app process name
	 */
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}

}
