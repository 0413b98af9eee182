/*
 * Downloads the file attached to a chat message passed in the "msgbody" extra to that message's
 * local path, filling a progress bar as it goes. When the download completes it opens the file
 * with FileUtils.openFile and closes. If it fails it deletes any partial file, shows a toast with
 * the error text and closes. Resume and pause report page start and end to analytics.
 */
package cn.ixnevio.android.ui.activity;

import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ixnevio.android.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开一般文件：比如doc、pdf，apk等等
 */
public class ShowNormalFileActivity extends BaseAbsActivity {

	public static final String TAG = "ShowNormalFileActivity";

	private ProgressBar progressBar;
	private File file;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_show_file;
	}
	
	@Override
	public void initView() {
		super.initView();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	public void initData() {
		super.initData();
		// The "msgbody" extra must be present; its local URL is both the download target and the
		// file opened afterwards.
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The "share-secret" header is added only when the message carries a non-empty secret.
		if (!TextUtils.isEmpty(messageBody.getSecret()))
			maps.put("share-secret", messageBody.getSecret());
		
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The activity finishes right after handing the file off, so it does not
						// remain on screen behind the opened file.
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});

			}

			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Removing the partial file keeps an incomplete download from being left
						// at the local path.
						if (file != null && file.exists() && file.isFile())
							file.delete();
						String st1 = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, st1 + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
