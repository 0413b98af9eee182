/*
 * Takes a single location fix and stores it. onCreate configures a LocationClient with GPS on and
 * full address details, registers MyLocationListenner and starts the client. The first non-null
 * result stops the client and saves a LocVo through DBLocDao, holding latitude, longitude, the
 * current time and the hx_username preference. The service then stops itself, so each start
 * records at most one fix.
 */
package cn.ixnevio.android.handler.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.ixnevio.android.handler.dao.DBLocDao;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.LocVo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Date;

public class LoctionService extends Service {
	private DBLocDao locDao = null;
	private PreferencesUtil pref = null;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locDao = new DBLocDao(this);
		pref = new PreferencesUtil(this);
		initLocation();
		startLocation();
	}
	
	private void initLocation(){
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener( myListener );	
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}
	
	private void startLocation(){
		// mLocClient is set by initLocation, which onCreate always runs just before this.
		if (mLocClient != null) {
            mLocClient.start();
        }
	}
	
	
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored and the client keeps running until the next callback.
            if (location == null) {
                return;
            }
            Log.d("map", "On location change received:" + location);
            Log.d("map", "addr:" + location.getAddrStr());

            if(location != null)
    		{
            	// The client is stopped before the row is saved, so no further fixes are
            	// requested; stopSelf runs only after the insert.
            	mLocClient.stop();
    			Log.i("LoctionService", "定位成功  Longitude = " + location.getLongitude() + " , latitude = " + location.getLatitude());
    			
    			LocVo loc = new LocVo();
    	        loc.setCdate(new Date(System.currentTimeMillis()));
    	        loc.setFid(pref.getString("hx_username"));
    	        loc.setLatitude(location.getLatitude());
    	        loc.setLongitude(location.getLongitude());
    	        locDao.insertLoc(loc);
    			stopSelf();
    		}
        }
	
        public void onReceivePoi(BDLocation poiLocation) {
           
        }
        

    }
	
}
