/*
 * Exercises the account screens reached through CommonsActivity, which picks its screen from the
 * tag extra: password reset by SMS code, email editing through a for-result screen, a camera
 * avatar upload, password and phone changes, notification switches, feedback, the update check and
 * the about page. Most tests read the latest toast, then confirm the effect another way: a direct
 * LoginParser login against the stub server, the local user table, or the stored password digest.
 */
package cn.ixnevio.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

	private static CommonsActivity open(String tag) {
		return launch(CommonsActivity.class, new Intent().putExtra("tag", tag));
	}

	@Test
	public void aForgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		CommonsActivity first = open("FirstFm");
		type(first, R.id.text_phone, "13800000002");
		click(first, R.id.opt_tv);
		Intent sms = started(first);
		CommonsActivity second = launch(CommonsActivity.class, sms);
		// The intent started by the first screen carries the code as an extra, so the test can
		// type it back without a real message.
		type(second, R.id.text_code, sms.getStringExtra("code"));
		click(second, R.id.next_btn);
		CommonsActivity reset = launch(CommonsActivity.class, started(second));
		type(reset, R.id.text_psd, "654321");
		type(reset, R.id.text_psd_conf, "654321");
		click(reset, R.id.submit_btn);

		// The reset screen starts the main screen itself, so this path never passes through the
		// login screen.
		Intent main = started(reset);
		assertEquals("重置密码成功", toast());
		assertStoredPassword(reset, "654321");
		MainActivity home = launch(MainActivity.class, main);
		// Awaited rather than asserted, because the chat user is set some time after the main
		// screen opens.
		waitFor("the chat login", () -> "7_102".equals(EMChatManager.getInstance().getCurrentUser()));
		// no departments stored on this path: the contacts tab fetches them and lists the top level
		android.widget.ListView depts = (android.widget.ListView) home.findViewById(R.id.list);
		waitFor("the departments", () -> depts.getAdapter().getCount() > 0);
		assertEquals(3, depts.getAdapter().getCount());
		// Code 0 from a direct login with the new password shows the server holds it, not just the
		// device.
		assertEquals(0, new LoginParser().login("lina", "654321").getCode());
	}

	@Test
	public void addressEmailAndLandlineAreEdited() throws Exception {
		login("zhangwei");
		CommonsActivity personal = open("MyPersonalFm");
		assertEquals("示例科技有限公司", ((TextView) personal.findViewById(R.id.tv_comp_val)).getText().toString());
		click(personal, R.id.lay_email);
		// The email editor is started for a result; its intent builds the editor, and returnResult
		// later hands the editor's result back so the personal screen shows the new address.
		ShadowActivity.IntentForResult edit = startedForResult(personal);
		CommonsActivity update = launch(CommonsActivity.class, edit.intent);
		type(update, R.id.text_field, "wei@example.com");
		click(update, R.id.submit_btn);
		waitFor("the change", () -> update.isFinishing());
		assertEquals("修改邮箱：成功", toast());
		returnResult(personal, edit, update);
		assertEquals("wei@example.com", ((TextView) personal.findViewById(R.id.tv_email_val)).getText().toString());
	}

	@Test
	public void theAvatarFromTheCameraIsUploadedAndSaved() throws Exception {
		MainActivity main = login("zhangwei");
		click(main, R.id.btn_container_setting);
		click(main, R.id.personal_avt);
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_cmarea).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Delivers an 8x8 bitmap under the data extra, as a camera would; that width is what the
		// wait below checks to tell the uploaded picture from any other.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		waitFor("the new avatar", () -> "修改头像成功".equals(toast()));
		assertTrue(new DBuserDao(main).getUserVoByID("7_101").getAvatar().startsWith("http://vote.vendor.example/push/files/"));

		// the next login shows the new picture, fetched from the server
		BuApplication.getInstance().logout(null);
		MainActivity again = login("zhangwei");
		click(again, R.id.btn_container_setting);
		ImageView avatar = (ImageView) again.findViewById(R.id.personal_avt);
		waitFor("the uploaded picture", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
	}

	@Test
	public void passwordAndPhoneAreChangedAfterThePasswordCheck() throws Exception {
		login("zhangwei");
		CommonsActivity pass = open("UpdatePassFm");
		type(pass, R.id.text_old_psd, "000000");
		type(pass, R.id.text_psd, "abc123");
		type(pass, R.id.text_psd_conf, "abc123");
		click(pass, R.id.submit_btn);
		// Asserted without waiting, since the wrong old password is refused before any request is
		// made.
		assertEquals("很抱歉，您输入的旧密码错误", toast());
		type(pass, R.id.text_old_psd, "123456");
		click(pass, R.id.submit_btn);
		// the change still lands when the waiting dialog is dismissed
		ShadowDialog.getLatestDialog().dismiss();
		waitFor("the new password", () -> "修改密码成功".equals(toast()));
		assertStoredPassword(pass, "abc123");

		CommonsActivity tel = open("UpdateTelFm");
		type(tel, R.id.text_psd, "abc123");
		type(tel, R.id.text_tel, "13700000001");
		click(tel, R.id.submit_btn);
		waitFor("the new phone", () -> "重新绑定电话号码成功".equals(toast()));
		assertEquals(0, new LoginParser().login("13700000001", "abc123").getCode());

		// changed elsewhere: the server refuses the password the device still holds
		new LoginParser().updatePass("7", "101", "elsewhere");
		// The device still holds the digest of abc123, so both screens below get past the local
		// check and are refused only after the server answers, because the server now holds
		// elsewhere.
		CommonsActivity stale = open("UpdateTelFm");
		type(stale, R.id.text_psd, "abc123");
		type(stale, R.id.text_tel, "13700000002");
		click(stale, R.id.submit_btn);
		waitFor("the refused phone", () -> "很抱歉，您输入的密码错误，无法修改电话号码。".equals(toast()));
		CommonsActivity stalePass = open("UpdatePassFm");
		type(stalePass, R.id.text_old_psd, "abc123");
		type(stalePass, R.id.text_psd, "xyz789");
		type(stalePass, R.id.text_psd_conf, "xyz789");
		click(stalePass, R.id.submit_btn);
		waitFor("the refused password", () -> "很抱歉，您输入的旧密码错误".equals(toast()));
		// The refused requests left the server's password unchanged.
		assertEquals(0, new LoginParser().login("13700000001", "elsewhere").getCode());
	}

	/** The device keeps only a salted digest of the password. */
	public static void assertStoredPassword(Activity activity, String password) {
		// An empty password would always fail the first assertion, since every string contains the
		// empty string.
		String stored = new PreferencesUtil(activity).getString("password");
		assertFalse(stored.contains(password));
		assertTrue(StringUtils.checkPassword(password, stored));
	}

	@Test
	public void notificationSwitchesFeedbackUpdateCheckAndAbout() throws Exception {
		login("zhangwei");
		CommonsActivity sms = open("SmsPreferenceFm");
		((CheckBox) sms.findViewById(R.id.new_msg_check)).setChecked(false);
		assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgNotification());
		assertEquals(android.view.View.GONE, sms.findViewById(R.id.voice_lay).getVisibility());

		CommonsActivity feedback = open("FeedBackFm");
		type(feedback, R.id.text_title, "建议");
		type(feedback, R.id.text_content, "希望增加日程");
		click(feedback, R.id.submit_btn);
		waitFor("the feedback", () -> "意见反馈提交成功".equals(toast()));

		cn.ixnevio.android.ui.activity.SettingActivity setting = launch(cn.ixnevio.android.ui.activity.SettingActivity.class, new Intent());
		click(setting, R.id.version_lay);
		waitFor("the update check", () -> "当前已是最新版本".equals(toast()));
		click(setting, R.id.about_lay);
		assertEquals("file:///android_asset/html/gsjs.html", started(setting).getStringExtra("url"));
		// the page is in the app's package
		try (java.io.InputStream page = setting.getAssets().open("html/gsjs.html")) {
			// readAllBytes needs Java 9 or later; the check asks only that the file looks like
			// HTML.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html"));
		}
	}
}
