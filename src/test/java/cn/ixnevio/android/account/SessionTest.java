/*
 * Drives the ways a session ends, on Robolectric: switching account or exiting from the settings
 * screen, and being forced out when the chat server reports a login elsewhere or a removed
 * account. The settings tests open settings through openSettings, which records the
 * started-for-result request so the settings result can later be returned to the main screen. Each
 * test then checks which screen starts next and that the chat client has no current user. The two
 * forced-out tests share forcedOut, which differs only in the server call it makes and the intent
 * extra it checks.
 */
package cn.ixnevio.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.LoginActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.ui.activity.SettingActivity;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppTest {

	/**
	 * Opens settings from the main screen's tab and then its entry. The request is passed out
	 * through the one-element array so the caller can return the settings result to the main
	 * screen once the logout has finished.
	 */
	private static SettingActivity openSettings(MainActivity main, ShadowActivity.IntentForResult[] request) throws Exception {
		click(main, R.id.btn_container_setting);
		click(main, R.id.setting_lay);
		request[0] = startedForResult(main);
		return launch(SettingActivity.class, request[0].intent);
	}

	@Test
	public void switchingTheAccountGoesBackToTheLoginScreen() throws Exception {
		MainActivity main = login("zhangwei");
		// The sync must finish first so the final assertion means something: the flag has to go
		// from true back to false on logout.
		waitFor("the contacts sync", () -> HXSDKHelper.getInstance().getModel().isContactSynced());
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		SettingActivity setting = openSettings(main, request);
		click(setting, R.id.logout_lay);
		waitFor("the logout", () -> setting.isFinishing());
		// The main screen reacts to the logout only when it gets the settings result, so this
		// comes after the settings screen is finishing.
		returnResult(main, request[0], setting);

		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// the next account syncs its own company's contacts
		assertFalse(HXSDKHelper.getInstance().getModel().isContactSynced());
	}

	@Test
	public void loggingOutClosesTheApp() throws Exception {
		MainActivity main = login("zhangwei");
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		SettingActivity setting = openSettings(main, request);
		click(setting, R.id.exit_btn);
		waitFor("the logout", () -> setting.isFinishing());
		returnResult(main, request[0], setting);

		assertTrue(main.isFinishing());
		// Exiting, unlike switching account, starts no login screen at all.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Any value of how other than "conflict" is treated as a removed account. In both cases the
	 * server push must start the main screen with the matching boolean extra. Confirming the
	 * notice shown there must lead to the login screen with the chat user cleared.
	 */
	private static void forcedOut(String how) throws Exception {
		login("zhangwei");
		if (how.equals("conflict")) {
			post("http://im.example/chat/login", "{\"user\":\"7_101\",\"session\":\"another-device\"}");
		} else {
			post("http://im.example/chat/users/7_101/remove", "{}");
		}
		waitFor("the main screen told of it", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(told.getBooleanExtra(how.equals("conflict") ? "conflict" : "account_removed", false));
		MainActivity main = launch(MainActivity.class, told);
		// The latest dialog is the notice the relaunched main screen shows for the extra it was
		// given.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aLoginElsewhereForcesALogout() throws Exception {
		forcedOut("conflict");
	}

	@Test
	public void aRemovedAccountIsLoggedOut() throws Exception {
		forcedOut("removed");
	}
}
