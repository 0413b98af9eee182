/*
 * Shows the companies a user can sign in to, given a list of UserVo passed as a serialized
 * argument. The first user supplies the avatar and phone number. LoadCompAsync looks up each
 * user's company name and saves it in pref under that user's cus_user_id, and only then fills the
 * adapter. Tapping a row returns that UserVo to the caller with RESULT_OK and finishes; the back
 * image finishes without a result.
 */
package cn.ixnevio.android.ui.fragment.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.SelectCompAdapter;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.CircularImage;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择公司页
 * 
 * @ClassName: SelectCompFm
 * 
 */
public class SelectCompFm extends BaseAbsFragment {

	public static final String TAG = "SelectCompFm";

	/**
	 * One key for both the incoming list argument and the chosen UserVo in the result intent.
	 */
	public static final String EXTRA_BEAN = "bean";

	private Dialog loadDlg = null;
	private PreferencesUtil pref = null;
	/**
	 * Starts empty and is replaced in initData by the argument list, which LoadCompAsync then
	 * walks.
	 */
	private List<UserVo> users = new ArrayList<UserVo>();

	private CircularImage avatar;
	private TextView txt_phone;

	private ListView mListView;
	private ImageView back_img;

	private SelectCompAdapter mAdapter;

	public int getLayoutId() {
		return R.layout.fm_login_select_comp;
	}

	public static Fragment newInstance(Serializable bean) {

		SelectCompFm f = new SelectCompFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_BEAN, bean);
		f.setArguments(bundle);

		return f;

	}


	@Override
	public void initView(View v) {
		super.initView(v);

		avatar = (CircularImage) v.findViewById(R.id.avatar);
		txt_phone = (TextView) v.findViewById(R.id.txt_phone);
		mListView = (ListView) v.findViewById(R.id.list);
		back_img = (ImageView) v.findViewById(R.id.back_img);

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


	@Override
	public void initData() {
		super.initData();

		// If the argument is missing or empty, no header is set and no lookup runs, so the list
		// stays empty.
		users = (List<UserVo>) getArguments().getSerializable(EXTRA_BEAN);
		pref = new PreferencesUtil(mActivity);
		mAdapter = new SelectCompAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		if (users != null && users.size() > 0) {

			UserVo user = users.get(0);

			// A gender of "1" picks the man image; any other value picks the women image.
			if (user.getGender().equals("1")) {
				avatar.setImageResource(R.drawable.chat_receive_man);
			} else {
				avatar.setImageResource(R.drawable.chat_receive_women);
			}

			txt_phone.setText(user.getMobile());

			new LoadCompAsync().execute();
		}
	}

	@Override
	public void initEvents() {
		super.initEvents();

		back_img.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The clicked row's item is cast to UserVo, the type the adapter is filled with.
				UserVo user = (UserVo) mListView.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_BEAN, user);
				intent.putExtras(bundle);
				
				// The caller receives the chosen UserVo under EXTRA_BEAN and must check for
				// RESULT_OK.
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});

	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		if (v.getId() == R.id.back_img) {
			mActivity.finish();
		}
	}

	class LoadCompAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在获取公司");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LoginParser parser = new LoginParser();

			String comp;
			// Makes one company lookup per user, one after another on the background thread, and
			// saves each answer keyed by cus_user_id.
			for (UserVo user : users) {
				comp = parser.getCompany(user.getCus_user_id());
				pref.save(user.getCus_user_id(), comp);
			}

			// Always returns true, so the list is shown once every lookup has run, whatever each
			// returned.
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (loadDlg != null && loadDlg.isShowing()) {
				loadDlg.dismiss();
			}

			if (result)
				mAdapter.setList(users);

		}
	}

}
