/*
 * A form for writing a notice and sending it either to everyone or to the logged-in user's
 * departments, optionally including sub-departments. initData loads the current user from a local
 * DAO, keyed by an id held in preferences. It also reads the permission object from the arguments,
 * and only an admin sees the scope selector. On submit, handlerSubmit validates the text and turns
 * the radio choices into the type, targetDeparID and fetch_child fields. LoadData then sends those
 * fields from a background thread and closes the activity on success. One checked-change callback
 * serves both radio groups and shows or hides the sub-department option.
 */
package cn.ixnevio.android.ui.fragment.sms;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.NoticePermissVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * The fragment is the checked-change listener for both radio groups, so onCheckedChanged receives
 * ids from either group.
 */
public class SendNoticeFm extends BaseAbsFragment implements RadioGroup.OnCheckedChangeListener {
	/**传入 NoticePermissVo 对象*/
	public static final String EXTRA_BEAN = "bean";

	public static final String TAG = "SendNoticeFm";
	private TitleBar mTitleBar;

	private PreferencesUtil pref = null;
	private Dialog loadDlg;
	private DBuserDao userDao = null;
	private RadioGroup rg_type;
	private RadioGroup rg_fetch_child;
	private EditText text_content;
	private Button submit_btn;

	/**
	 * These four fields are the request parameters. handlerSubmit writes them on the UI thread
	 * before LoadData starts, and doInBackground only reads them.
	 */
	private String type = "all";
	private String targetDeparID = "";
	private String fetch_child = "";
	private String content = "";

	private NoticePermissVo permission = null;
	private UserVo user;// 当前登录用户

	@Override
	public int getLayoutId() {
		return R.layout.fm_send_notice;
	}

	/**
	 * The bean must be a NoticePermissVo, because initData casts it to that type when it reads it
	 * back.
	 */
	public static Fragment newInstance(Serializable bean) {
		SendNoticeFm f = new SendNoticeFm();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_BEAN, bean);
		f.setArguments(args);
		return f;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		submit_btn = (Button) v.findViewById(R.id.submit_btn);
		text_content = (EditText) v.findViewById(R.id.text_content);
		rg_type = (RadioGroup) v.findViewById(R.id.rg_type);
		rg_fetch_child = (RadioGroup) v.findViewById(R.id.rg_fetch_child);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause bracket the analytics timing for this screen
		// under TAG.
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
		mTitleBar.showBack();
		mTitleBar.setBackTitle("发送通知公告");
		pref = new PreferencesUtil(mContext);
		userDao = new DBuserDao(mContext);
		// The user record matters only for department scope, where its department ids become
		// targetDeparID.
		user = userDao.getUserVoByID(pref.getString("hx_username"));

		permission = (NoticePermissVo) getArguments().getSerializable(EXTRA_BEAN);
		// The arguments must carry a permission object with a non-null admin flag. Only the exact,
		// case-sensitive "Y" reveals the scope selector; otherwise its visibility stays as the
		// layout sets it.
		if (permission.getIsAdmin().equals("Y")) {
			// 若是管理员则可以选择发送范围
			rg_type.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initEvents() {
		super.initEvents();
		submit_btn.setOnClickListener(this);
		rg_type.setOnCheckedChangeListener(this);
		rg_fetch_child.setOnCheckedChangeListener(this);
	}

	@Override
	public void handlerViewOnClick(View v) {
		super.handlerViewOnClick(v);
		if (v.getId() == R.id.submit_btn) {
			handlerSubmit();
		}
	}

	private void handlerSubmit() {
		content = text_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			// When no button in rg_type is checked, for example while it is hidden, the id is -1.
			// That matches neither rb_type_all nor anything else, so the department branch is
			// taken.
			if (rg_type.getCheckedRadioButtonId() == R.id.rb_type_all) {
				// 发送所有人
				type = "all";
				targetDeparID = "";
				fetch_child = "";
			} else {
				// 发送部门，是否包含子部门由选项决定
				type = "department";
				targetDeparID = user.getDepartment_ids();
				// Only rb_fetch_child_a gives "Y". Any other state, including no selection, sends
				// "N".
				if (rg_fetch_child.getCheckedRadioButtonId() == R.id.rb_fetch_child_a) {
					fetch_child = "Y";
				} else {
					fetch_child = "N";
				}
			}

			// A new task is created on each submit because an AsyncTask instance can be executed
			// only once.
			new LoadData().execute();// 提交

		}
	}

	class LoadData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
			loadDlg.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LoginParser parser = new LoginParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(SendNoticeFm.this);
			// The two preference ids go first and last, around the fields set by handlerSubmit,
			// and the parser returns whether sending succeeded.
			return parser.sendNotice(
					pref.getString("cus_user_id"),
					type, targetDeparID, fetch_child,
					content, pref.getString("user_id"));
		}

		@Override
		protected void onPostExecute(Boolean sus) {
			super.onPostExecute(sus);
			if (loadDlg != null && loadDlg.isShowing())
				loadDlg.dismiss();
			// A null or false result leaves the form open with the text intact and shows no
			// message here.
			if (sus != null && sus) {
				showToast("发送成功");
				mActivity.finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids from rg_fetch_child match neither branch, so changing that group never alters
		// visibility.
		if (checkedId == R.id.rb_type_all) {
			rg_fetch_child.setVisibility(View.GONE);
		} else if (checkedId == R.id.rb_type_dept) {
			rg_fetch_child.setVisibility(View.VISIBLE);
		}

	}

}
