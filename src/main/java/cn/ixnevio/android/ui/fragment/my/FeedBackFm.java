/*
 * Feedback form that checks a title and a body, then posts them in the background along with the
 * user ids from preferences. handlerViewOnClick checks both fields and starts SubmitAsync. Its
 * onPreExecute shows a progress dialog, doInBackground calls MySettingParser, and onPostExecute
 * dismisses the dialog and closes the activity on success. The dialog is held in loadDlg so that
 * the pre and post steps, which run on the UI thread, share it.
 */
package cn.ixnevio.android.ui.fragment.my;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.MySettingParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * Description:意见反馈
 * </p>
 */
public class FeedBackFm extends BaseAbsFragment{
	public static final String TAG = "FeedBackFm";
	
	private TitleBar mTitleBar;
	private EditText text_title, text_content;
	private Button submit_btn;
	private Dialog loadDlg;
	private PreferencesUtil pref = null;
	
	public static Fragment newInstance() {
		return new FeedBackFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_setting_feedback;
	}
	
	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar)v.findViewById(R.id.title_bar);
		text_title = (EditText)v.findViewById(R.id.text_title);
		text_content = (EditText)v.findViewById(R.id.text_content);
		submit_btn = (Button)v.findViewById(R.id.submit_btn);
	}

	@Override
	public void initData() {
		super.initData();

		mTitleBar.showBack();
		mTitleBar.setBackTitle("意见反馈");
		pref = new PreferencesUtil(mContext);
		// Keeps the keyboard open while the form is shown.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		submit_btn.setOnClickListener(this);
	}
	
	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		
		if(v.getId() == R.id.submit_btn) {
			// Both inputs are trimmed, so a field holding only spaces counts as empty. The title
			// is checked first, so when both are empty only the title message shows.
			String title = text_title.getText().toString().trim();
			String content = text_content.getText().toString().trim();
			if(!TextUtils.isEmpty(title)) {
				if(!TextUtils.isEmpty(content)) {
					new SubmitAsync().execute(title, content);
				} else {
					showToast("内容不能为空");
				}
			} else {
				showToast("标题不能为空");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	class SubmitAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mContext, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			MySettingParser parser = new MySettingParser();
			parser.setExceptionListener(FeedBackFm.this);
			parser.setHandler(mHandler);
			// Runs off the UI thread. params holds the title and then the content, in the order
			// they were passed to execute. Errors are reported through this fragment, which is the
			// exception listener.
			return parser.addFeedBack(params[0], params[1], pref.getString("cus_user_id"), pref.getString("user_id"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			
			// A null or false result leaves the screen open with the typed text intact.
			if(result != null && result) {
				showToast("意见反馈提交成功");
				mActivity.finish();
			}
		}
	}
}
