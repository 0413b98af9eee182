/*
 * Lets the user set a new password for the account chosen earlier in the recovery flow. It checks
 * that the two entries match, sends the update in the background, then stores the new password
 * locally and opens the main screen. The account ids it sends are read from preferences that
 * SecondFm saved before opening this screen, so that step must have run first. UpdateAsync shares
 * loadDlg with the fragment for its progress dialog.
 */
package cn.ixnevio.android.ui.fragment.pass;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class RestPassFm extends BaseAbsFragment {

    public static final String TAG = "RestPassFm";

    private TitleBar mTitleBar;
    private EditText text_psd, text_psd_conf;
    private Button submit_btn;
    private Dialog loadDlg;

    private PreferencesUtil pref;

    public static Fragment newInstance() {
        return new RestPassFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_reset_psd;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        submit_btn = (Button) v.findViewById(R.id.submit_btn);
        text_psd = (EditText) v.findViewById(R.id.text_psd);
        text_psd_conf = (EditText) v.findViewById(R.id.text_psd_conf);
    }

    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("重置密码");

        // pref is created here and later used both to read the ids for the update and to save the
        // new password.
        pref = new PreferencesUtil(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        submit_btn.setOnClickListener(this);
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
    public void handlerViewOnClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            handlerRestPsd();
        }

    }

    private void handlerRestPsd() {
        String psd = text_psd.getText().toString().trim();
        String psd_conf = text_psd_conf.getText().toString().trim();
        // The confirmation is checked only once the first entry is non-empty. Both values are
        // trimmed, so "abc " and "abc" count as equal.
        if (TextUtils.isEmpty(psd)) {
            showToast("密码不能为空");
        } else if (TextUtils.isEmpty(psd_conf) || !psd_conf.equals(psd)) {
            showToast("请您再次确认下两次密码是否一致");
        } else {
            new UpdateAsync(psd).execute();
        }
    }

    class UpdateAsync extends AsyncTask<String, Void, Boolean> {
        private String psd;

        UpdateAsync(String psd) {
            this.psd = psd;
        }

        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mContext, "正在处理");
            loadDlg.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(RestPassFm.this);
            // cus_user_id and user_id come from the preferences written by
            // SecondFm.handlerFindPsd. The entered password is passed as typed, and the call runs
            // off the main thread.
            return parser.updatePass(pref.getString("cus_user_id"), pref.getString("user_id"), psd);
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            // The dialog is closed whatever the outcome. Only a true result moves on; otherwise
            // the user stays on the form and can submit again.
            if (loadDlg != null && loadDlg.isShowing()) {
                loadDlg.dismiss();
            }
            if (flag) {
                showToast("重置密码成功");
                // Fills the password entry that SecondFm cleared to null, storing the
                // StringUtils.hashPassword form rather than the typed text, before the main screen
                // opens and this activity finishes.
                pref.save("password", StringUtils.hashPassword(psd));
                startActivity(new Intent(mActivity, MainActivity.class));
                mActivity.finish();
            }
        }
    }

}
