/*
 * Checks the apps tab and the page host it opens. It asserts the order of the grid's five entries
 * and what each kind of entry opens. It also checks that a failed page load is replaced by a
 * bundled error page and that the discover tools report they are not open. apps switches tabs and
 * waits for the adapter to fill, and name reads each entry's AppVo. Each grid click is checked
 * through the intent the main screen starts next, so every click is followed by its own check
 * before the next click.
 */
package cn.ixnevio.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.vo.AppVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppsTest extends AppTest {

	private static GridView apps(MainActivity main) throws Exception {
		click(main, R.id.btn_container_app_list);
		GridView grid = (GridView) main.findViewById(R.id.grid);
		// Five matches the entries asserted by name in the test.
		waitFor("the apps", () -> grid.getAdapter().getCount() == 5);
		return grid;
	}

	private static String name(GridView grid, int position) {
		return ((AppVo) grid.getAdapter().getItem(position)).getApp_name();
	}

	@Test
	public void theAppListOpensGroupsDetailsAndPages() throws Exception {
		MainActivity main = login("zhangwei");
		GridView grid = apps(main);
		assertEquals("通用审批", name(grid, 0));
		assertEquals("任务管理", name(grid, 1));
		assertEquals("考勤管理", name(grid, 2));
		assertEquals("会议管理", name(grid, 3));
		assertEquals("第三方应用", name(grid, 4));

		// Entry 0 is a group: it opens a sub-grid screen tagged AppSubGridFm that lists the
		// group's own apps.
		grid.performItemClick(null, 0, 0);
		Intent group = started(main);
		assertEquals("AppSubGridFm", group.getStringExtra("tag"));
		CommonsActivity approvals = launch(CommonsActivity.class, group);
		assertEquals("请假审批", name((GridView) approvals.findViewById(R.id.grid), 0));

		// Entry 4 opens no screen, only a dialog whose message names the app.
		grid.performItemClick(null, 4, 4);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().contains("第三方应用"));

		grid.performItemClick(null, 3, 3);
		CommonsActivity detail = launch(CommonsActivity.class, started(main));
		assertEquals("会议管理", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());

		grid.performItemClick(null, 1, 1);
		// The two page apps build different queries: one puts from=app before the account
		// parameters, the other starts with cuid. The uuid value that ends each query is not
		// compared.
		assertTrue(started(main).getStringExtra("url").startsWith("http://api.example/apps/20/index.html?from=app&cuid=7&ucid=101&open_id=open_7_101&uuid="));
		grid.performItemClick(null, 2, 2);
		assertTrue(started(main).getStringExtra("url").startsWith("http://api.example/apps/15/index.html?cuid=7&ucid=101&open_id=open_7_101&uuid="));
	}

	@Test
	public void aPageThatFailsShowsTheErrorPage() throws Exception {
		BrowseActivity browse = launch(BrowseActivity.class,
				new Intent().putExtra("title", "考勤管理").putExtra("url", "http://api.example/apps/15/index.html?cuid=7"));
		WebView web = (WebView) browse.findViewById(R.id.webView);
		assertEquals("http://api.example/apps/15/index.html?cuid=7", shadowOf(web).getLastLoadedUrl());
		// Reporting an error for the loaded address makes the page host load the local failure
		// page in its place.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://api.example/apps/15/index.html?cuid=7");
		assertEquals("file:///android_asset/html/shibai.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void everyDiscoverToolIsNotOpenYet() throws Exception {
		MainActivity main = login("zhangwei");
		click(main, R.id.btn_container_conversation);
		// All three tools show the same not-open toast.
		for (int id : new int[] { R.id.tool_air, R.id.tool_kd, R.id.tool_ticket }) {
			click(main, id);
			assertEquals("尚未开放此功能", toast());
		}
	}
}
