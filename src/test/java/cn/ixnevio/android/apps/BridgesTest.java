/*
 * Drives the page host's JavaScript bridges the way a page would. Each bridge object is looked up
 * on the WebView under the QM_APP_WEBVIEW_ENGINE_ prefix and its method is invoked by reflection,
 * usually with the name of the page callback. Results come back as a javascript: URL loaded into
 * the WebView, which lastScript reads. Gallery acts as the device's media provider for the picture
 * tests, file writes files into external storage, and page logs in and opens the page every test
 * uses.
 */
package cn.ixnevio.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cn.ixnevio.android.AppTest;
import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBLocDao;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.activity.ScanActivity;
import cn.ixnevio.android.vo.LocVo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The page's bridges, called as a page calls them: through the objects BrowseActivity registers. */
public class BridgesTest extends AppTest {

	/** The device's gallery: one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because the framework creates the provider instance; it must be set before the
		 * provider is registered.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals("_data") ? path : "Camera";
			}
			cursor.addRow(row);
			return cursor;
		}

		/** The media scan the framework asks for when a camera is given a file to write. */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File file(String name, String content) throws Exception {
		// Writes content as UTF-8 under name in external storage and returns the file; any parent
		// folders must already exist.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	private static BrowseActivity page() throws Exception {
		login("zhangwei");
		return launch(BrowseActivity.class, new Intent().putExtra("title", "考勤管理").putExtra("url", "http://api.example/apps/15/index.html"));
	}

	private static String lastScript(BrowseActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static Object bridge(BrowseActivity page, String name) {
		// Registered names are the prefix plus a short key such as scan, camera, attach, event or
		// loc.
		return shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("QM_APP_WEBVIEW_ENGINE_" + name);
	}

	private static void call(BrowseActivity page, String name, String method, String arg) throws Exception {
		Object target = bridge(page, name);
		// A null arg selects the no-argument method, as the back and close bridge calls need.
		if (arg == null) {
			target.getClass().getMethod(method).invoke(target);
		} else {
			target.getClass().getMethod(method, String.class).invoke(target, arg);
		}
		// Lets work posted by the bridge run before the caller checks the page.
		settle(50);
	}

	@Test
	public void aScannedCodeReturnsToThePage() throws Exception {
		BrowseActivity page = page();
		call(page, "scan", "scan_bar", "onScan");
		ShadowActivity.IntentForResult request = startedForResult(page);
		ScanActivity scan = launch(ScanActivity.class, request.intent);
		// The scanner's camera is read from its private field so a preview frame can be fed to it.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("http://api.example/apps/15/checkin", BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV 4:2:0 frame is width*height luminance bytes followed by half as many chroma bytes;
		// for example 640x480 gives 307200 + 153600. Only the luminance plane is filled.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and light modules 255 in the luminance plane.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.isFinishing());
		returnResult(page, request, scan);
		assertEquals("javascript:onScan({\"Result\":\"http://api.example/apps/15/checkin\",\"Format\":\"QR_CODE\"})", lastScript(page));

		// quotes and escapes in a scanned text stay inside the page's string
		shadowOf(page).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("Result", "a\");alert(\"1%22").putExtra("Format", "QR_CODE"));
		// The quotes gain backslashes and % becomes %25, so the scanned text cannot end the JSON
		// string or be decoded by the URL load.
		assertEquals("javascript:onScan({\"Result\":\"a\\\");alert(\\\"1%2522\",\"Format\":\"QR_CODE\"})", lastScript(page));
	}

	@Test
	public void picturesFromTheAlbumTheCameraAndThePickerAreUploaded() throws Exception {
		BrowseActivity page = page();
		// a device without pictures offers only the camera
		call(page, "camera", "request_select", "onSelect");
		// Before the provider is registered, the picker holds only the camera tile.
		CommonsActivity empty = launch(CommonsActivity.class, startedForResult(page).intent);
		assertEquals(1, ((GridView) empty.findViewById(R.id.grid)).getAdapter().getCount());

		Gallery.path = file("album.jpg", "album").getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		call(page, "camera", "request_albums", "onAlbum");
		ShadowActivity.IntentForResult albums = startedForResult(page);
		// The album result is delivered directly with a media URI; Gallery answers the path query
		// for it with the album file.
		shadowOf(page).callOnActivityResult(albums.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		waitFor("the album upload", () -> lastScript(page).startsWith("javascript:onAlbum({\"Result\":\"http://vote.vendor.example/push/files/"));

		call(page, "camera", "request_camera", "onPhoto");
		ShadowActivity.IntentForResult camera = startedForResult(page);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No camera runs: the test writes the file the page chose as the capture target, then
		// reports success with no data.
		try (FileOutputStream out = new FileOutputStream(page.fileName)) {
			out.write("photo".getBytes("UTF-8"));
		}
		shadowOf(page).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		waitFor("the photo upload", () -> lastScript(page).startsWith("javascript:onPhoto({\"Result\":\"http://vote.vendor.example/push/files/"));

		call(page, "camera", "request_select", "onSelect");
		ShadowActivity.IntentForResult select = startedForResult(page);
		CommonsActivity picker = launch(CommonsActivity.class, select.intent);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		// Two tiles: the camera tile plus the one gallery picture. Position 1 picks the picture.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		returnResult(page, select, picker);
		waitFor("the picked upload", () -> lastScript(page).startsWith("javascript:onSelect({\"Result\":\"http://vote.vendor.example/push/files/"));
	}

	@Test
	public void picturesArePreviewed() throws Exception {
		BrowseActivity page = page();
		call(page, "camera", "request_preview", "http://vote.vendor.example/push/files/a.jpg,http://vote.vendor.example/push/files/b.jpg");
		ActivityController<CommonsActivity> controller = Robolectric.buildActivity(CommonsActivity.class, started(page)).setup();
		CommonsActivity preview = controller.get();
		assertTrue(((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount() >= 2);
		// the pager's timer ends when the screen pauses
		java.util.Timer timer = ReflectionHelpers.getField(preview.getSupportFragmentManager().getFragments().get(0), "mTimer");
		controller.pause();
		try {
			timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void aFileIsAttachedAndAnotherDownloadedAndOpened() throws Exception {
		BrowseActivity page = page();
		file("需求说明-v2.txt", "周报");
		call(page, "attach", "request_scan", "onFile");
		ShadowActivity.IntentForResult attach = startedForResult(page);
		CommonsActivity files = launch(CommonsActivity.class, attach.intent);
		ListView list = (ListView) files.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The file is found by name, because the listing also holds whatever else is in
			// storage.
			if (((File) list.getAdapter().getItem(i)).getName().equals("需求说明-v2.txt")) {
				list.performItemClick(null, i, i);
			}
		}
		returnResult(page, attach, files);
		waitFor("the attachment upload", () -> lastScript(page).startsWith("javascript:onFile({\"Result\":\"http://vote.vendor.example/push/files/"));
		// the address that the page gets fetches the file, though its name is not ASCII
		String address = lastScript(page).split("\"")[3];
		try (java.io.InputStream in = new java.net.URL(address).openStream()) {
			assertEquals("周报", new String(in.readAllBytes(), "UTF-8"));
		}

		// The argument is the address to fetch; the saved file is then opened with a view intent
		// whose data points at it.
		call(page, "attach", "request_download", "http://testyun.example/php/files/2");
		waitFor("the file opened", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("云盘里的第一个文件\n", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void foldersOfTheSameNameKeepTheirOwnFiles() throws Exception {
		BrowseActivity page = page();
		// The same folder name appears at two depths, each with its own text file.
		new File(Environment.getExternalStorageDirectory(), "资料/资料/更深").mkdirs();
		file("资料/外层.txt", "外");
		file("资料/资料/内层.txt", "内");
		call(page, "attach", "request_scan", "onFile");
		CommonsActivity files = launch(CommonsActivity.class, startedForResult(page).intent);
		ListView list = (ListView) files.findViewById(R.id.list);
		// Enters the outer folder, the inner folder and then 更深, each by its position in the
		// current listing.
		for (String folder : new String[] { "资料", "资料", "更深" }) {
			int at = names(list).indexOf(folder);
			list.performItemClick(null, at, at);
		}
		// back to the inner 资料 through the path bar, past the outer one of the same name
		((ViewGroup) files.findViewById(R.id.title_lay)).getChildAt(2).performClick();
		assertTrue(names(list).contains("内层.txt"));
		assertFalse(names(list).contains("外层.txt"));
	}

	@Test
	public void thePageTakesOverBackAndClosesItself() throws Exception {
		BrowseActivity page = page();
		call(page, "event", "request_beginBack", "onBack");
		// While the page holds Back, pressing it calls the page's handler instead of leaving.
		page.onBackPressed();
		assertEquals("javascript:onBack()", lastScript(page));
		call(page, "event", "request_endBack", null);
		call(page, "event", "request_close", null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void theLocationIsGivenAndTheRecordedOnesSubmitted() throws Exception {
		BrowseActivity page = page();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		call(page, "loc", "request_loc", "onLoc");
		// Coordinates are formatted to six decimals, with longitude before latitude and code "0".
		assertEquals("javascript:onLoc({\"code\":\"0\",\"Longitude\":\"116.404000\",\"Latitude\":\"39.915000\"})", lastScript(page));

		DBLocDao locs = new DBLocDao(page);
		LocVo point = new LocVo();
		point.setFid("7_101");
		point.setCdate(new Date());
		point.setLatitude(39.915);
		point.setLongitude(116.404);
		locs.insertLoc(point);
		call(page, "loc", "request_submit", null);
		// Submitting removes the stored points, so the wait ends once this user has none left.
		waitFor("the submission", () -> locs.getAllLocs("7_101").isEmpty());
	}
}
