/*
 * Starts LoctionService each time a broadcast arrives, printing a line first; the receiver keeps
 * nothing between broadcasts.
 */
package cn.ixnevio.android.handler.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixnevio.android.handler.service.LoctionService;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("onReceive -- > 同步位置中");
		Intent i = new Intent(context, LoctionService.class);
		context.startService(i);
	}

}
