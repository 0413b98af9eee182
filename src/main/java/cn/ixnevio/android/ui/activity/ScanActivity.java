/*
 * Reads QR codes and barcodes from live camera preview frames and acts on the first one decoded.
 * The camera is opened with this activity as its preview callback in onResume and released in
 * onPause, so frames arrive only while the screen is in front. Each frame goes through
 * onPreviewFrame, and a decoded text goes to onDecoded, which returns, opens or shows it and then
 * closes the screen.
 */
package cn.ixnevio.android.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：从相机预览帧中识别二维码或条码。网页调用时（extra_flag）把 Result 和 Format 返回，
 * 否则网址用浏览器打开，其他内容直接提示
 */
public class ScanActivity extends BaseAbsActivity implements Camera.PreviewCallback {

	/**
	 * One reader serves every frame and is reset after each attempt, so no state carries from one
	 * frame to the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private SurfaceView scan_view;

	private Camera camera;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_scan;
	}

	@Override
	public void initView() {
		scan_view = (SurfaceView) findViewById(R.id.scan_view);
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.showBack();
		titleBar.setBackTitle("扫一扫");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any failure in these steps, such as no camera or one already in use, ends the screen
			// with a toast.
			camera = Camera.open();
			camera.setPreviewDisplay(scan_view.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			showToast("无法打开相机");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping so no frame reaches this activity after
			// release; the field is then nulled so a second onPause does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is decoded with no crop; a frame without a readable code throws and
			// is skipped.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			onDecoded(result.getText(), result.getBarcodeFormat().toString());
		} catch (Exception e) {
			// nothing readable in this frame, wait for the next one
		} finally {
			reader.reset();
		}
	}

	private void onDecoded(String text, String format) {
		// Callers that set extra_flag get Result and Format back with RESULT_OK.
		if (getIntent().getBooleanExtra("extra_flag", false)) {
			Intent data = new Intent();
			data.putExtra("Result", text);
			data.putExtra("Format", format);
			setResult(RESULT_OK, data);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, BrowseActivity.class);
			intent.putExtra(BrowseActivity.EXTRA_TITLE, "扫一扫");
			intent.putExtra(BrowseActivity.EXTRA_URL, text);
			startActivity(intent);
		} else {
			showToast(text);
		}
		// Every branch closes the screen, so only one code is handled per visit.
		finish();
	}
}
