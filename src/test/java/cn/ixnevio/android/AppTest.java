/*
 * Gives each test a process-like start and end, plus UI drivers. Before a test, any leftover
 * database helper is released and a new one opened. After it, teardown first waits for every
 * AsyncTask and every other thread running app code, then drains the main looper. Only then does
 * it log out of chat, empty the chat and group managers and drop the database and static
 * singletons, since releasing earlier could close the database under a running task. The helpers
 * poll the main looper through waitFor and read Robolectric's queues of started activities and
 * toasts.
 */
package cn.ixnevio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.handler.db.DBFactory;
import cn.ixnevio.android.hxlib.impl.BuHXSDKHelper;
import cn.ixnevio.android.ui.activity.LoginActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.ui.widgets.MyWindowManager;
import cn.ixnevio.android.utils.HxPreferenceUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.StubServer;

/**
 * Base of the jobs' tests: the stub server reset to its seed before each test, and the process-wide state
 * (database helper, chat session, singletons) dropped after it, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.startAndReset();
		// a late background task of the last test may have opened its database again: this test's opens first
		releaseDatabase();
		// Opened only after the release, so the cached handle belongs to this test's database and
		// not to one a stray task of the last test reopened.
		DBFactory.getHelper(org.robolectric.RuntimeEnvironment.getApplication());
		// a device with its sdcard mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void dropProcessState() throws Exception {
		// the test's background work ends here, not in the next test with this test's closed database
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Three things must hold at once: no AsyncTask running, none queued, and no other thread
		// with an app frame on its stack. waitFor idles the main looper between checks, so tasks
		// waiting on main-thread callbacks can still end.
		waitFor("the background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && !appCodeRunsElsewhere());
		shadowOf(Looper.getMainLooper()).idle();
		// The chat and group managers are process-wide instances reached through getInstance, so
		// their sessions, conversations, groups and listener lists are emptied here; otherwise
		// listeners registered by this test's activities would fire in the next one.
		EMChatManager.getInstance().logout(null);
		// conversations and listeners are cast to Map, and connectionListeners below to List; a
		// field of another type makes the cast, and so the teardown, fail.
		for (String field : new String[] { "conversations", "listeners" }) {
			((Map<?, ?>) ReflectionHelpers.getField(EMChatManager.getInstance(), field)).clear();
		}
		((java.util.List<?>) ReflectionHelpers.getField(EMChatManager.getInstance(), "connectionListeners")).clear();
		((Map<?, ?>) ReflectionHelpers.getField(EMGroupManager.getInstance(), "groups")).clear();
		((java.util.List<?>) ReflectionHelpers.getField(EMGroupManager.getInstance(), "listeners")).clear();
		BuApplication.hxSDKHelper = new BuHXSDKHelper();
		// Must come after the wait above, so that no background task is still using the database
		// when it is released.
		releaseDatabase();
		// Nulling these static fields keeps the next test from seeing this test's preferences
		// object or floating window.
		ReflectionHelpers.setStaticField(HxPreferenceUtils.class, "hxPref", null);
		ReflectionHelpers.setStaticField(MyWindowManager.class, "windowView", null);
		ReflectionHelpers.setStaticField(MyWindowManager.class, "mWindowManager", null);
	}

	/** Whether a thread other than this one, such as the contact sync, is running the app's code. */
	private static boolean appCodeRunsElsewhere() {
		// Walks every live thread's stack. The current thread gets an empty array because the test
		// classes themselves sit in the cn.ixnevio.android package and would always match; frames
		// of classes outside that prefix, such as stub.StubServer, are ignored.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
				if (frame.getClassName().startsWith("cn.ixnevio.android.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void releaseDatabase() {
		// Releases the helper ORMLite manages; DBFactory keeps its own reference, which the next
		// line clears so a later DBFactory.getHelper does not hand out the released helper.
		OpenHelperManager.releaseHelper();
		ReflectionHelpers.setStaticField(DBFactory.class, "dbHandle", null);
	}

	/** Runs the main looper until the condition holds (background work included), or fails after 15 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A 15 s deadline polled every 20 ms gives at most about 750 checks; the looper is idled
		// before each check so that results posted by background work are visible to the
		// condition.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets background work finish for a while, running what it posts to the main looper. */
	protected static void settle(long millis) throws Exception {
		// Unlike waitFor this always lasts the full time, and the final idle runs anything posted
		// during the last sleep.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns only the most recent toast, and an older one still matches until a newer one
	 * replaces it, which is why LoginTest resets ShadowToast between accounts.
	 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** The activity this one started next, waiting until it has started one. */
	protected static Intent started(final Activity activity) throws Exception {
		waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// Taking the intent removes it from the queue, so the next call to started waits for a
		// later start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// a fragment's plain start is also listed among the starts for a result
		ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
		// Compared by identity: only when the for-result queue holds this very intent is it
		// removed too, so startedForResult cannot return it later.
		if (forResult != null && forResult.intent == intent) {
			shadowOf(activity).getNextStartedActivityForResult();
		}
		return intent;
	}

	/** The activity this one started last for a result, waiting until it has started one. */
	protected static ShadowActivity.IntentForResult startedForResult(final Activity activity) throws Exception {
		waitFor("an activity started for a result by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Hands the result that child finished with back to parent, which started it with request. */
	protected static void returnResult(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
		// The request code comes from the original start; the result code and data come from what
		// child passed to setResult.
		shadowOf(parent).callOnActivityResult(request.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Pulls the list down at its top, as a user asks for older messages, and waits out the screen's delay. */
	protected static void pullDown(android.widget.ListView list, View swipe) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Advances the main looper's clock by one second, running work the screen posts with a
		// delay up to that. The call above reaches the refresh listener through the mListener
		// field, since no touch gesture is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The row at position as the list's adapter makes it, with its listeners. */
	protected static View row(android.widget.ListView list, int position) {
		// A null convertView makes the adapter build a fresh row rather than reuse one on screen,
		// with its click listeners attached.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view with this id in the row at position. */
	protected static String rowText(android.widget.ListView list, int position, int id) {
		return ((android.widget.TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Posts a JSON body to the stub server, as another device or the back end would. */
	protected static void post(String url, String json) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		conn.getOutputStream().write(json.getBytes("UTF-8"));
		if (conn.getResponseCode() != 200) {
			fail("refused: " + url);
		}
	}

	/** Sends a text message through the chat relay, as another user or the back end would. */
	protected static void relayText(String from, String to, String text, String attrs) throws Exception {
		relayMessage(from, to, "TXT", text, attrs);
	}

	protected static void relayMessage(String from, String to, String type, String text, String attrs) throws Exception {
		// The body is built by concatenation with nothing escaped, so text must hold no quotes or
		// backslashes and attrs is the inside of a JSON object, for example "k":"v". Each call
		// gets a new random id and the current time in milliseconds.
		post("http://im.example/chat/messages", "{\"id\":\"" + java.util.UUID.randomUUID() + "\",\"from\":\"" + from + "\",\"to\":\"" + to
				+ "\",\"time\":" + System.currentTimeMillis() + ",\"type\":\"" + type + "\",\"chatType\":\"Chat\",\"text\":\"" + text
				+ "\",\"attrs\":{" + attrs + "}}");
	}

	/** Logs in on the login screen as the given account of the seed data and opens the main screen it starts. */
	protected static MainActivity login(String account) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.text_acc, account);
		type(login, R.id.text_password, "123456");
		click(login, R.id.login_btn);
		// started waits until the login screen has started the main screen, and that intent then
		// builds MainActivity.
		Intent main = started(login);
		return launch(MainActivity.class, main);
	}

	/** Logs in as 张伟 and opens 研发部, which stores its members (李娜, 周杰) on the device. */
	protected static MainActivity loginWithColleagues() throws Exception {
		MainActivity main = login("zhangwei");
		android.widget.ListView depts = (android.widget.ListView) main.findViewById(R.id.list);
		// The top level lists three departments; position 1, the second, is opened, and its list
		// reaches six rows once the members have loaded and been stored.
		waitFor("the departments", () -> depts.getAdapter().getCount() == 3);
		depts.performItemClick(null, 1, 1);
		cn.ixnevio.android.ui.activity.CommonsActivity dev = launch(cn.ixnevio.android.ui.activity.CommonsActivity.class, started(main));
		android.widget.ListView mixed = (android.widget.ListView) dev.findViewById(R.id.list);
		waitFor("the members", () -> mixed.getAdapter().getCount() == 6);
		return main;
	}

	protected static cn.ixnevio.android.ui.activity.ChatSingleActivity chatWith(String userId) {
		return launch(cn.ixnevio.android.ui.activity.ChatSingleActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.ixnevio.android.ui.activity.ChatSingleActivity.class)
				.putExtra("userid", userId).putExtra("chatType", 1));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
}
