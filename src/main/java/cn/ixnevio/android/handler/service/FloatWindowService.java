/*
 * Shows caller details in a floating window while the phone rings. onCreate subscribes a
 * PhoneStateListener to call-state changes. On ringing, the incoming number is looked up in the
 * local user table for the account stored under cus_user_id, and a match opens the big window with
 * that user's name and departments. Any other state removes the window, and onDestroy unsubscribes
 * with LISTEN_NONE.
 */
package cn.ixnevio.android.handler.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.widgets.MyWindowManager;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.UserVo;

public class FloatWindowService extends Service {
	private DBuserDao userDao = null;
	private PreferencesUtil pref = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userDao = new DBuserDao(this);
		pref = new PreferencesUtil(this);
		TelephonyManager tm = (TelephonyManager) 
                this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Created with the instance, so it already exists when onCreate registers it.
	 */
	PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                UserVo user = userDao.getUserByPhone(pref.getString("cus_user_id"), incomingNumber);
                if(user != null){
                	MyWindowManager.createBigWindow(getApplicationContext(), user.getName(), user.getDepartmentNames());
                } 
                break;
            // Covers idle and off-hook, so the window closes once the call is answered or ends,
            // even when no match was found.
            default:
                MyWindowManager.removeBigWindow(getApplicationContext());
                break;
            }
        }
    };
}
