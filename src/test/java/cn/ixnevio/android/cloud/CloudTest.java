/*
 * Drives the cloud disk screens, the YunPanFm tag of CommonsActivity, for the user, company and
 * group spaces. space() opens a listing and waits for its progress dialog to close, and the small
 * helpers read rows, expand a row's operations or pick a title-bar menu entry; TransferTest reuses
 * them. Opening sub-folders, renaming, moving and creating folders each start a child screen for a
 * result, and a step only lands after returnResult hands the child's result back, so nested
 * screens are returned innermost first.
 */
package cn.ixnevio.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.vo.FileEntityVo;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CloudTest extends AppTest {

	/**
	 * The filesowner and directory keys are used with their trailing space, the same key the
	 * screen writes into a sub-folder intent, as asserted below; a null directory leaves the extra
	 * out, which opens the space's top level.
	 */
	static CommonsActivity space(String title, String type, String owner, String directory) throws Exception {
		Intent intent = new Intent().putExtra("tag", "YunPanFm").putExtra("title", title).putExtra("type", type).putExtra("filesowner ", owner);
		if (directory != null) {
			intent.putExtra("directory ", directory);
		}
		CommonsActivity disk = launch(CommonsActivity.class, intent);
		// The listing is done once the latest dialog has closed; the short settle then lets the
		// adapter refresh.
		waitFor("the listing", () -> !ShadowDialog.getLatestDialog().isShowing());
		settle(100);
		return disk;
	}

	static ListView list(CommonsActivity disk) {
		return (ListView) disk.findViewById(R.id.listview);
	}

	static FileEntityVo item(CommonsActivity disk, int position) {
		return (FileEntityVo) list(disk).getAdapter().getItem(position);
	}

	/** The row's expanded operations, as a tap on its arrow shows them. */
	static View expanded(CommonsActivity disk, int position) {
		// Taps the arrow only when the row is collapsed, so calling it on an expanded row keeps it
		// open instead of toggling it shut.
		if (!item(disk, position).isExpand()) {
			row(list(disk), position).findViewById(R.id.lay_arrow).performClick();
		}
		return row(list(disk), position);
	}

	/** Picks an entry of the title bar's menu: 0 create a folder, 1 upload, 2 transfers. */
	static void menu(CommonsActivity disk, int entry) {
		click(disk, R.id.detail_img);
		// The popup is the latest one the application shows, so the click above must have just
		// opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.drop_listview)).performItemClick(null, entry, entry);
	}

	@Test
	public void spacesListFoldersFirstAndOpenSubFolders() throws Exception {
		login("zhangwei");
		CommonsActivity mine = space("我的云盘", "user", "101", null);
		// Folders are listed first: the folder at row 0, then the file at row 1.
		assertEquals("工作文档", item(mine, 0).getFile_name());
		assertEquals("readme.txt", item(mine, 1).getFile_name());
		// the day and the time of day it was stored
		String stored = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(item(mine, 1).getFile_date()) * 1000L));
		assertEquals("28B   " + stored, rowText(list(mine), 1, R.id.tv_size_time));
		assertEquals("1023.97KB/1.00MB", ((TextView) mine.findViewById(R.id.txt_header_spaces)).getText().toString());
		list(mine).performItemClick(null, 0, 0);
		Intent sub = started(mine);
		// The sub-folder's intent carries the tapped folder's lid.
		assertEquals(item(mine, 0).getLid(), sub.getStringExtra("directory "));
		CommonsActivity folder = launch(CommonsActivity.class, sub);
		waitFor("the empty folder", () -> folder.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

		// the company space as its administrator, then as a member who did not upload the file
		CommonsActivity company = space("公共文件", "company", "7", null);
		// As the company administrator, renaming row 1 opens RenameFm rather than being refused.
		expanded(company, 1).findViewById(R.id.lay_rename).performClick();
		assertEquals("RenameFm", started(company).getStringExtra("tag"));
		// batch operations at its top level are the administrator's alone
		Object disk = company.getSupportFragmentManager().getFragments().get(0);
		// The long press below depends on the administrator check, so the test waits for
		// company_admin to be filled in first.
		waitFor("the administrator check", () -> !"".equals(ReflectionHelpers.getField(disk, "company_admin")));
		// The long press enters edit mode, the tap selects row 1, and delete then asks for
		// confirmation in a dialog.
		list(company).getOnItemLongClickListener().onItemLongClick(list(company), null, 1, 1);
		list(company).performItemClick(null, 1, 1);
		click(company, R.id.lay_del_opt);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("张伟,李娜", "", new String[] { "7_101", "7_102" }, true, 200);
		CommonsActivity groupFiles = space("群文件", "group", group.getGroupId(), null);
		assertEquals(View.VISIBLE, groupFiles.findViewById(R.id.empty).getVisibility());

		// a row view recycled from an expanded folder to an expanded file, then in edit mode
		View folderRow = expanded(mine, 0);
		expanded(mine, 1);
		assertEquals(View.VISIBLE, list(mine).getAdapter().getView(1, folderRow, list(mine)).findViewById(R.id.lay_download).getVisibility());
		list(mine).getOnItemLongClickListener().onItemLongClick(list(mine), null, 0, 0);
		assertEquals(View.GONE, list(mine).getAdapter().getView(0, folderRow, list(mine)).findViewById(R.id.lay_opt_folder).getVisibility());
	}

	@Test
	public void aMemberCannotRenameAnotherMembersCompanyFile() throws Exception {
		login("lina");
		CommonsActivity company = space("公共文件", "company", "7", null);
		// The file belongs to another member, so the rename is refused with a toast and no screen
		// opens.
		expanded(company, 1).findViewById(R.id.lay_rename).performClick();
		assertEquals("您没有权限进行重命名", toast());
	}

	@Test
	public void foldersAreCreatedRenamedMovedAndDeleted() throws Exception {
		login("zhangwei");
		CommonsActivity mine = space("我的云盘", "user", "101", null);
		list(mine).performItemClick(null, 0, 0);
		CommonsActivity folder = launch(CommonsActivity.class, started(mine));
		// Settling lets the empty sub-folder finish loading before its menu is used.
		settle(200);
		menu(folder, 0);
		ShadowActivity.IntentForResult create = startedForResult(folder);
		CommonsActivity name = launch(CommonsActivity.class, create.intent);
		type(name, R.id.text_folder, "周报");
		click(name, R.id.opt_tv);
		waitFor("the new folder", () -> name.isFinishing());
		returnResult(folder, create, name);
		waitFor("the listing", () -> folder.findViewById(R.id.empty).getVisibility() == View.GONE);
		assertEquals(1, list(folder).getAdapter().getCount());

		// rename the file at the top
		expanded(mine, 1).findViewById(R.id.lay_rename).performClick();
		ShadowActivity.IntentForResult rename = startedForResult(mine);
		CommonsActivity renaming = launch(CommonsActivity.class, rename.intent);
		type(renaming, R.id.text_filename, "说明");
		click(renaming, R.id.opt_tv);
		waitFor("the rename", () -> renaming.isFinishing());
		returnResult(mine, rename, renaming);
		// Only the base name was typed; the .txt extension is kept.
		assertEquals("说明.txt", item(mine, 1).getFile_name());

		// move it into 工作文档/周报
		expanded(mine, 1).findViewById(R.id.lay_move).performClick();
		ShadowActivity.IntentForResult move = startedForResult(mine);
		CommonsActivity top = launch(CommonsActivity.class, move.intent);
		// The move picker starts at the top level; its rows are tapped to descend two levels, into
		// 工作文档 and then the folder just created there.
		waitFor("the folder and the file", () -> list(top).getAdapter().getCount() == 2);
		list(top).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult deeper = startedForResult(top);
		CommonsActivity work = launch(CommonsActivity.class, deeper.intent);
		waitFor("the sub-folders", () -> list(work).getAdapter().getCount() == 1);
		list(work).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult deepest = startedForResult(work);
		CommonsActivity weekly = launch(CommonsActivity.class, deepest.intent);
		settle(200);
		click(weekly, R.id.txt_move);
		waitFor("the move", () -> weekly.isFinishing());
		// The dialog must be gone when the move finishes; the three nested results are then
		// returned innermost first.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		returnResult(work, deepest, weekly);
		returnResult(top, deeper, work);
		returnResult(mine, move, top);
		// With the file moved away, the top level holds only the folder.
		waitFor("the reload", () -> list(mine).getAdapter().getCount() == 1);

		// a second folder, then both deleted at once in edit mode
		YunParser parser = new YunParser();
		// A second folder is created straight through the parser so both top-level folders can be
		// selected and deleted in one batch.
		assertTrue(parser.createDirectory("101", "7", "user", "-1", "101", "归档"));
		CommonsActivity again = space("我的云盘", "user", "101", null);
		list(again).getOnItemLongClickListener().onItemLongClick(list(again), null, 0, 0);
		list(again).performItemClick(null, 0, 0);
		list(again).performItemClick(null, 1, 1);
		click(again, R.id.lay_del_opt);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The deletion is confirmed by asking the parser for the directory until it returns null.
		waitFor("the deletion", () -> parser.getDirectory("101", "7", "user", "101", "-1") == null);
	}
}
