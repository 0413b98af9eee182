/*
 * Covers the ways into the app other than a plain single-company login: an account in two
 * companies picks one, a trial account signs up by phone through a verification-code step, and a
 * registration into a company ends up waiting for approval. Each flow walks a chain of
 * CommonsActivity screens, each chosen by the intent that started it. Each screen's result is
 * returned to the screen that asked for it, innermost first. Success is judged by the chat
 * client's current user and by a fresh LoginParser login against the server.
 */
package cn.ixnevio.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.LoginActivity;
import cn.ixnevio.android.ui.activity.MainActivity;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SignUpTest extends AppTest {

	@Test
	public void anAccountInTwoCompaniesChoosesTheCompany() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.text_acc, "zhoujie");
		type(login, R.id.text_password, "123456");
		click(login, R.id.login_btn);
		// With two companies, logging in asks for a choice instead of opening the main screen.
		ShadowActivity.IntentForResult choose = startedForResult(login);
		CommonsActivity select = launch(CommonsActivity.class, choose.intent);
		ListView list = (ListView) select.findViewById(R.id.list);
		waitFor("the companies", () -> list.getAdapter().getCount() == 2);
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		assertEquals("华北贸易有限公司", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_comp)).getText().toString());

		// Position 1 is the second company; the chat user id checked below depends on which
		// company was picked.
		list.performItemClick(null, 1, 1);
		returnResult(login, choose, select);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("8_201", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aTrialAccountSignsUpByPhoneAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.txt_ty);
		ShadowActivity.IntentForResult request = startedForResult(login);
		CommonsActivity first = launch(CommonsActivity.class, request.intent);
		type(first, R.id.text_phone, "13900000002");
		type(first, R.id.text_name, "何敏");
		click(first, R.id.opt_tv);
		ShadowActivity.IntentForResult second = startedForResult(first);
		CommonsActivity codeScreen = launch(CommonsActivity.class, second.intent);
		// The code is read from the extra on the intent that opened the code screen, so no text
		// message is needed.
		type(codeScreen, R.id.text_code, second.intent.getStringExtra("code"));
		click(codeScreen, R.id.next_btn);
		// The code screen starts the password screen with a plain start rather than for a result,
		// so that intent is launched directly.
		CommonsActivity third = launch(CommonsActivity.class, started(codeScreen));
		// Results flow back innermost first, from the code screen to the first screen and then to
		// login. Login then finishes while the password screen stays open.
		returnResult(first, second, codeScreen);
		returnResult(login, request, first);
		assertTrue(login.isFinishing());
		type(third, R.id.text_psd, "888888");
		type(third, R.id.text_psd_conf, "888888");
		click(third, R.id.submit_btn);

		assertEquals(MainActivity.class.getName(), started(third).getComponent().getClassName());
		// Only the prefix of the new chat user id is fixed, so only the prefix is checked.
		assertTrue(EMChatManager.getInstance().getCurrentUser().startsWith("9_"));
		ProfileTest.assertStoredPassword(third, "888888");
		// Code 0 from a fresh login with the new phone number and password shows the password
		// reached the server.
		assertEquals(0, new LoginParser().login("13900000002", "888888").getCode());
	}

	@Test
	public void aRegistrationIntoACompanyWaitsForApproval() throws Exception {
		// The registration screen is chosen by its tag extra, with no login beforehand.
		CommonsActivity register = launch(CommonsActivity.class, new Intent().putExtra("tag", "RegisterFm"));
		type(register, R.id.text_comp_code, "100002");
		click(register, R.id.lay_dept);
		ShadowActivity.IntentForResult pick = startedForResult(register);
		CommonsActivity depts = launch(CommonsActivity.class, pick.intent);
		ListView list = (ListView) depts.findViewById(R.id.list);
		waitFor("the departments", () -> list.getAdapter().getCount() == 2);
		// Position 1 is the second of the two departments; its name must appear in the department
		// field once the pick is returned.
		list.performItemClick(null, 1, 1);
		returnResult(register, pick, depts);
		assertEquals("财务部", ((TextView) register.findViewById(R.id.text_dept_code)).getText().toString());
		type(register, R.id.text_name, "郑红");
		type(register, R.id.text_phone, "13900000003");
		type(register, R.id.text_password, "123456");
		click(register, R.id.submit_btn);

		waitFor("the confirmation", () -> "注册成功，请耐心等待管理员审核".equals(toast()));
		assertTrue(register.isFinishing());
		// Any non-zero code passes: the pending account must not be able to log in yet.
		assertTrue(new LoginParser().login("13900000003", "123456").getCode() != 0);
	}
}
