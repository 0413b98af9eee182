/*
 * Exercises two background jobs started by login: a repeating alarm that records the device's
 * location, and a service that shows who is calling when a colleague's number rings. alarmAt sets
 * the last known GPS fix, fires the alarm receiver by hand and creates the location service it
 * starts, so each call is one sampling round. The call test creates the float window service from
 * the intent that login queued. It then drives the phone's call state to show the service's
 * overlay view and to remove it again.
 */
package cn.ixnevio.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBLocDao;
import cn.ixnevio.android.handler.receive.AlarmReceiver;
import cn.ixnevio.android.handler.service.FloatWindowService;
import cn.ixnevio.android.handler.service.LoctionService;
import cn.ixnevio.android.ui.widgets.FloatWindowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BackgroundTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The alarm goes off with the device at this point; the service it starts records the location. */
	private static void alarmAt(Intent alarm, double latitude, double longitude) throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		new AlarmReceiver().onReceive(app(), alarm);
		// The receiver must start exactly the location service, otherwise the round fails here.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LoctionService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(LoctionService.class, start).create();
		// settle and the short sleep let the service finish storing the point before the caller
		// counts records.
		settle(50);
		Thread.sleep(5);
	}

	@Test
	public void theLocationIsRecordedEveryFiveMinutesWhenItMovesMoreThan100m() throws Exception {
		login("zhangwei");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 5 * 60 * 1000 ms is the five-minute repeat.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());

		// Services started during login are cleared so that alarmAt reads the one started by its
		// own alarm.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		DBLocDao locs = new DBLocDao(app());
		alarmAt(fire, 39.9000, 116.4000);
		// 0.0003 degrees of latitude is about 33 m (at roughly 111 km per degree), under 100 m, so
		// still only the first point is stored.
		alarmAt(fire, 39.9003, 116.4000);
		assertEquals(1, locs.getAllLocs("7_101").size());
		// 0.005 degrees is about 555 m from the stored point, so a second point is recorded.
		alarmAt(fire, 39.9050, 116.4000);
		assertEquals(2, locs.getAllLocs("7_101").size());
		// 33 m from the latest point, though 530 m from the first
		alarmAt(fire, 39.9053, 116.4000);
		assertEquals(2, locs.getAllLocs("7_101").size());
	}

	/**
	 * Looks for the overlay among the views the shadow window manager holds; returns null once the
	 * overlay has been removed.
	 */
	private static View floatWindow(WindowManager windows) {
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view instanceof FloatWindowView) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void anIncomingCallFromAColleagueShowsWhoItIs() throws Exception {
		loginWithColleagues();
		// The service that login queued is created by hand here, so it is running before the
		// ringing state is set.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(FloatWindowService.class, start).create();
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		View window = floatWindow(windows);
		assertEquals("李娜", ((TextView) window.findViewById(R.id.dlg_name)).getText().toString());
		assertEquals("研发部", ((TextView) window.findViewById(R.id.dlg_dept)).getText().toString());

		// Going idle both removes the overlay and stops the service.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(floatWindow(windows));
		assertEquals(FloatWindowService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
