/*
 * Drives the login screen against the stub server's seed accounts. A good login must set the chat
 * user and store the company's departments and the user. Empty fields, a wrong password, or a
 * company without departments must leave the login screen in place with a toast.
 */
package cn.ixnevio.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.activity.LoginActivity;
import cn.ixnevio.android.ui.activity.MainActivity;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void oneCompanyAccountOpensTheMainScreenWithUserAndDepartmentsStored() throws Exception {
		MainActivity main = login("zhangwei");

		// The chat user id joins the company id and the user id with an underscore, and the 7 here
		// is the same company id used for the department query below.
		assertEquals("7_101", EMChatManager.getInstance().getCurrentUser());
		// All five stored departments count here, not only the three the contacts tab lists at its
		// top level.
		assertEquals(5, new DBdeptDao(main).getAllDepts("7").size());
		assertEquals("总经办", new DBuserDao(main).getUserVoByID("7_101").getDepartmentNames());
		click(main, R.id.btn_container_setting);
		assertEquals("张伟(总经办)", ((TextView) main.findViewById(R.id.presonal_name)).getText().toString());
		assertEquals("公司：示例科技有限公司", ((TextView) main.findViewById(R.id.presonal_company)).getText().toString());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty-field checks need no waitFor because they toast at once, before any request,
		// while the wrong password is only refused after the server answers.
		click(login, R.id.login_btn);
		assertEquals("账号不能为空", toast());
		type(login, R.id.text_acc, "zhangwei");
		click(login, R.id.login_btn);
		assertEquals("密码不能为空", toast());

		type(login, R.id.text_password, "wrong");
		click(login, R.id.login_btn);
		waitFor("the refusal", () -> "登录失败".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aCompanyWithoutDepartmentsOrGoneIsReportedOnTheLoginScreen() throws Exception {
		// 新建公司 has no departments yet; company 11 of 方宇 is gone from the server
		for (String account : new String[] { "zhengkai", "fangyu" }) {
			// Reset so that the first account's toast cannot satisfy the second account's wait.
			ShadowToast.reset();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.text_acc, account);
			type(login, R.id.text_password, "123456");
			click(login, R.id.login_btn);
			waitFor("the department failure", () -> "获取部门失败".equals(toast()));
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}
}
