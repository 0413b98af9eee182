/*
 * Lets the user rename a chat group whose id arrives in the fragment arguments. Tapping the title
 * bar's option button reads the trimmed name and, if it is not empty, runs UpdateAsync. That task
 * shows a progress dialog and calls EMGroupManager.changeGroupName off the main thread. It then
 * either closes the host activity with RESULT_OK or shows a failure toast.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改群名称
 */
public class UpdateGroup extends BaseAbsFragment {
	public static final String TAG = "UpdateGroup";
	public static final String EXTRA_GROUP_ID = "group_id";
	private TitleBar mTitleBar;
	private EditText name_text;
	private Dialog loadDlg;
	private String group_id;
	
	/**
	 * Build the fragment through this method: initData reads EXTRA_GROUP_ID from the arguments,
	 * and without them getArguments would return null.
	 */
	public static Fragment newInstance(String group_id) {
		Fragment fragment = new UpdateGroup();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_GROUP_ID, group_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_update_group;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		name_text = (EditText) v.findViewById(R.id.text_group_name);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initData() {
		super.initData();
		group_id  = getArguments().getString(EXTRA_GROUP_ID);
		mTitleBar.showBack();
		mTitleBar.showOpt();
		mTitleBar.setOptBg(R.drawable.btn_bg);
		mTitleBar.setOptText("确定");
		mTitleBar.setOptTextSize(13);
		mTitleBar.setOptTextColor(R.color.white);
		mTitleBar.setBackTitle("修改群名称");
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {
			@Override
			public void onClick(View v) {
				handlerUpdate();
			}
		});
	}

	private void handlerUpdate() {
		// Trimming makes a name of only spaces count as empty, so "  " is rejected with a toast
		// and no request is made.
		String name = name_text.getText().toString().trim();
		if (name != null && name.length()>0) {
			new UpdateAsync(name).execute();
		} else {
			showToast("群名称不能为空");
		}

	}

	class UpdateAsync extends AsyncTask<String, Void, Boolean> {
		String group_name;
		UpdateAsync(String groupname) {
			this.group_name = groupname;
		}

		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss it once the request ends, whether it
			// succeeded or failed.
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success;
			// Success means changeGroupName returned without throwing; only EaseMobException is
			// turned into false.
			try {
				EMGroupManager.getInstance().changeGroupName(group_id,
						group_name);
				success = true;
			} catch (EaseMobException e) {
				success = false;
			}
			return success;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}
			if (result) {
				// RESULT_OK tells the activity that started this screen that the rename went
				// through before this one closes.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else {
				showToast("修改失败");
			}
		}
	}

}
