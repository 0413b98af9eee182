/*
 * Covers cloud uploads and downloads through the app's services. A seeded 300 KB file is written
 * to external storage and picked through the disk's upload menu, and the upload or download
 * service the app starts is run by hand; serverFile then asks the parser whether the file is
 * listed. Observers registered on the application's managers pause a job part way, and the
 * transfer list, whose pages are child fragments, is used to resume, open and delete transfers.
 * bigFile fills the static content array that the assertions compare against, so it must run first
 * in each test.
 */
package cn.ixnevio.android.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.handler.download.DownloadObserver;
import cn.ixnevio.android.handler.parser.YunParser;
import cn.ixnevio.android.handler.service.DownloadService;
import cn.ixnevio.android.handler.service.UploadService;
import cn.ixnevio.android.handler.upload.UploadJob;
import cn.ixnevio.android.handler.upload.UploadObserver;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.ypan.TransCompleteFm;
import cn.ixnevio.android.vo.FileEntityVo;
import cn.ixnevio.android.vo.trans.TransCompVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

public class TransferTest extends AppTest {

	/**
	 * Holds the bytes last written by bigFile, compared byte for byte with what the server stores
	 * and what a download saves.
	 */
	private static byte[] content;

	/** A 300 KB file on the sdcard: three parts of an upload, about forty blocks of a download. */
	private static File bigFile() throws Exception {
		// 300 * 1024 = 307200 bytes, filled from a generator seeded with 7 so every run writes the
		// same content.
		content = new byte[300 * 1024];
		new Random(7).nextBytes(content);
		File file = new File(Environment.getExternalStorageDirectory(), "plan.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	/** Runs the service that the app last started of this kind, as the system would. */
	private static <T extends Service> void runService(Class<T> type) throws Exception {
		waitFor("the start of " + type.getSimpleName(), () -> {
			Intent intent;
			// Each pass drains the queue of started services: intents for other classes are
			// dropped, and the first match is created and given one start command; with no match,
			// waitFor polls again.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (intent.getComponent().getClassName().equals(type.getName())) {
					Robolectric.buildService(type, intent).create().startCommand(0, 1);
					return true;
				}
			}
			return false;
		});
	}

	private static FileEntityVo serverFile(String name) {
		List<FileEntityVo> files = new YunParser().getFilesList("101", "7", "user", "101", "-1");
		// A null listing is treated as empty; the method returns null when no file has that name,
		// which callers poll on.
		for (FileEntityVo file : files == null ? java.util.Collections.<FileEntityVo>emptyList() : files) {
			if (file.getFile_name().equals(name)) {
				return file;
			}
		}
		return null;
	}

	/** Picks plan.bin in the upload screen that the disk's menu opens. */
	private static void uploadThroughTheMenu(CommonsActivity mine) throws Exception {
		// Menu entry 1 is upload; the file browser it opens for a result returns plan.bin once
		// that row is tapped.
		CloudTest.menu(mine, 1);
		ShadowActivity.IntentForResult browse = startedForResult(mine);
		CommonsActivity files = launch(CommonsActivity.class, browse.intent);
		ListView list = (ListView) files.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals("plan.bin")) {
				list.performItemClick(null, i, i);
			}
		}
		returnResult(mine, browse, files);
	}

	/** Logs in and uploads plan.bin to the user's own space, as the disk's menu does it. */
	private static void uploadPlan() throws Exception {
		login("zhangwei");
		bigFile();
		CommonsActivity mine = CloudTest.space("我的云盘", "user", "101", null);
		uploadThroughTheMenu(mine);
		runService(UploadService.class);
		// The upload counts as done only once the server lists the file.
		waitFor("the registered upload", () -> serverFile("plan.bin") != null);
	}

	/** The transfer list's page of this type, a fragment of the list's own fragment. */
	private static <T extends Fragment> T page(CommonsActivity transfers, Class<T> type) throws Exception {
		Fragment home = transfers.getSupportFragmentManager().getFragments().get(0);
		// A page fragment can exist before its view does, so the wait requires a view; the second
		// loop then returns the fragment.
		waitFor("the " + type.getSimpleName(), () -> {
			for (Fragment f : home.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					return true;
				}
			}
			return false;
		});
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void aFileIsUploadedInPartsAndListed() throws Exception {
		uploadPlan();
		// The size the server reports, a string, must equal the 307200 bytes written.
		assertEquals(String.valueOf(300 * 1024), serverFile("plan.bin").getEntity_size());
		try (java.io.InputStream in = new java.net.URL(serverFile("plan.bin").getEntity_url()).openStream()) {
			assertArrayEquals(content, in.readAllBytes());
		}

		CommonsActivity again = CloudTest.space("我的云盘", "user", "101", null);
		// The uploaded file is listed third, after the folder and readme.txt.
		assertEquals("plan.bin", CloudTest.item(again, 2).getFile_name());
		// The space bar is expected to widen past 80 once the upload counts against the space,
		// which shows the header was refreshed.
		waitFor("the space bar", () -> again.findViewById(R.id.img_progress).getLayoutParams().width > 80);
	}

	@Test
	public void aDownloadIsPausedResumedListedAndCleared() throws Exception {
		uploadPlan();

		// the user taps pause once a third of the file has arrived
		BuApplication.getInstance().getDownloadManager().registerDownloadObserver(new DownloadObserver() {
			// The flag makes the observer pause only once, at progress 30 or more, so the resumed
			// download is not paused again when it passes that point.
			boolean paused;

			public void onDownloadChanged(int changeType, DownloadJob job) {
				if (!paused && job.getProgress() >= 30) {
					paused = true;
					job.pause();
				}
			}
		});
		CommonsActivity disk = CloudTest.space("我的云盘", "user", "101", null);
		CloudTest.expanded(disk, 2).findViewById(R.id.lay_download).performClick();
		runService(DownloadService.class);
		// Position 1 opens the transfer list on its download page.
		CommonsActivity transfers = launch(CommonsActivity.class, new Intent().putExtra("tag", "TransferHomeFm").putExtra("position", 1));
		ListView downloads = (ListView) page(transfers, cn.ixnevio.android.ui.fragment.ypan.TransDownloadFm.class).getView().findViewById(R.id.listview);
		// Waits for status 3 on the first download job; the size check below then shows it stopped
		// part way through the file.
		waitFor("the pause", () -> ((DownloadJob) downloads.getAdapter().getItem(0)).getDownloadInfo().getStatus() == 3);
		assertEquals(1, downloads.getAdapter().getCount());
		DownloadJob job = (DownloadJob) downloads.getAdapter().getItem(0);
		assertTrue(job.getDownloadInfo().getCurrentSize() > 0 && job.getDownloadInfo().getCurrentSize() < content.length);

		// Tapping the row's operation button resumes the job, which must end with the full,
		// identical file.
		row(downloads, 0).findViewById(R.id.lay_opt).performClick();
		// Downloads land under the download directory in company then user folders: 7/101 for user
		// 7_101.
		File saved = new File(Constant.Default.DOWN_DIR + "7/101/plan.bin");
		waitFor("the resumed download", () -> saved.exists());
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

		// the completed list: both transfers, opened, deleted one by one and all at once
		TransCompleteFm complete = page(transfers, TransCompleteFm.class);
		ListView done = (ListView) complete.getView().findViewById(R.id.listview);
		waitFor("the completed transfers", () -> done.getAdapter().getCount() == 2);
		// The entry of type 1 is taken as the download and the other, at 1 - downloaded, as the
		// upload, so the test does not depend on the list's order.
		int downloaded = ((TransCompVo) done.getAdapter().getItem(0)).getType() == 1 ? 0 : 1;
		done.performItemClick(null, downloaded, downloaded);
		// Opening the completed download starts a screen on the saved file; opening the upload
		// points at the source file in external storage.
		assertEquals(saved.getAbsolutePath(), started(transfers).getData().getPath());
		done.performItemClick(null, 1 - downloaded, 1 - downloaded);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "plan.bin").getAbsolutePath(), started(transfers).getData().getPath());
		// Deleting one entry and then all goes through the fragment's context-menu handler
		// directly, each confirmed in a dialog.
		complete.onContextItemSelected(menuItem(R.id.delete_trans, 1 - downloaded));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("one left", () -> done.getAdapter().getCount() == 1);
		complete.onContextItemSelected(menuItem(R.id.delete_all, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("none left", () -> done.getAdapter().getCount() == 0);
	}

	/**
	 * The override supplies an adapter menu info holding the row position, which
	 * onContextItemSelected reads to pick the entry.
	 */
	private static RoboMenuItem menuItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void aFileWithoutExtensionIsDownloadedBesideANumberedCopy() throws Exception {
		login("zhangwei");
		// Renaming readme.txt to readme gives a name without an extension.
		assertTrue(new YunParser().renameFile("101", "7", serverFile("readme.txt").getLid(), "readme"));
		File dir = new File(Constant.Default.DOWN_DIR + "7/101");
		dir.mkdirs();
		// readme(1) already exists, so the download must be saved as readme(2) and leave the old
		// copy's content unchanged.
		Files.write(new File(dir, "readme(1)").toPath(), "旧的".getBytes("UTF-8"));

		CommonsActivity disk = CloudTest.space("我的云盘", "user", "101", null);
		CloudTest.expanded(disk, 1).findViewById(R.id.lay_download).performClick();
		runService(DownloadService.class);
		File saved = new File(dir, "readme(2)");
		waitFor("the download", () -> saved.exists());
		assertEquals("云盘里的第一个文件\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertEquals("旧的", new String(Files.readAllBytes(new File(dir, "readme(1)").toPath()), "UTF-8"));
	}

	@Test
	public void anUnfinishedUploadResumesAtTheNextStart() throws Exception {
		login("zhangwei");
		bigFile();
		// Pauses the upload once, as soon as any bytes have been sent.
		BuApplication.getInstance().getUploadManager().registerUpObserver(new UploadObserver() {
			boolean paused;

			public void onUploadChanged(int changeType, UploadJob job) {
				if (!paused && job.getUploadSize() > 0) {
					paused = true;
					job.pause();
				}
			}
		});
		CommonsActivity mine = CloudTest.space("我的云盘", "user", "101", null);
		uploadThroughTheMenu(mine);
		runService(UploadService.class);
		// Both a status of 3 and an empty task list are required, so the upload has really stopped
		// before the logout.
		waitFor("the pause", () -> BuApplication.getInstance().getUploadManager().getAllUploads().get(0).getUploadInfo().getStatus() == 3
				&& BuApplication.getInstance().getUploadManager().getUploadTask().isEmpty());

		BuApplication.getInstance().logout(null);
		login("zhangwei");
		// After logging in again the upload service is run once more, and the stored unfinished
		// upload must complete with identical bytes.
		runService(UploadService.class);
		waitFor("the resumed upload", () -> serverFile("plan.bin") != null);
		try (java.io.InputStream in = new java.net.URL(serverFile("plan.bin").getEntity_url()).openStream()) {
			assertArrayEquals(content, in.readAllBytes());
		}
	}
}
