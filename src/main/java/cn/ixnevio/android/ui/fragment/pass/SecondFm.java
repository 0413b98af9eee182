/*
 * Checks the code the user types against the one FirstFm received, then looks up the accounts tied
 * to the phone number and makes one of them current. A single account is used at once; otherwise
 * the list goes to a selection screen, and its choice comes back through onActivityResult. Both
 * paths end in handlerFindPsd, which writes the account's details to preferences and the local
 * user table, opens the reset screen and finishes with RESULT_OK so the earlier step closes too.
 * code and tel are filled from the fragment arguments in initData and read later by handlerCode
 * and LoginAsync.
 */
package cn.ixnevio.android.ui.fragment.pass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.ResultVo;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class SecondFm extends BaseAbsFragment {

    public static final String TAG = "SecondFm";

    /**
     * Argument keys shared with FirstFm, which puts the code and number under them when it starts
     * this step.
     */
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TEL = "tel";

    private TitleBar mTitleBar;

    private String code = "", tel = "";
    private TextView tv_mess, tv_phone_label;
    private Button next_btn;
    private EditText text_code;

    private Dialog loadDlg;

    private static final int REQUEST_CODE_SELECT = 1222;
    private PreferencesUtil pref;
    private DBuserDao userDao = null;

    /**
     * Packs the number and the expected code into the arguments, which is where initData reads
     * them back from.
     */
    public static Fragment newInstance(String tel, String code) {
        SecondFm f = new SecondFm();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CODE, code);
        bundle.putString(EXTRA_TEL, tel);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_second;
    }

    @Override
    public void initView(View v) {
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        tv_mess = (TextView) v.findViewById(R.id.tv_mess);
        tv_phone_label = (TextView) v.findViewById(R.id.tv_phone_label);
        next_btn = (Button) v.findViewById(R.id.next_btn);
        text_code = (EditText) v.findViewById(R.id.text_code);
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
        mTitleBar.showBack();
        mTitleBar.setBackTitle("填写验证码");

        code = getArguments().getString(EXTRA_CODE);
        tel = getArguments().getString(EXTRA_TEL);

        pref = new PreferencesUtil(mActivity);
        userDao = new DBuserDao(mActivity);

        tv_mess.setText(Html.fromHtml("我们已发送<font color='green'>验证码</font>到您的手机："));
        // The number is formatted into the tip_phone_label string resource, so the user sees where
        // the code was sent.
        tv_phone_label.setText(getString(R.string.tip_phone_label, tel));

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        next_btn.setOnClickListener(this);
    }

    @Override
    public void handlerViewOnClick(View v) {
        if (v.getId() == R.id.next_btn) {
            handlerCode();
        }
    }

    private void handlerCode() {
        String v_code = text_code.getText().toString().trim();
        if (TextUtils.isEmpty(v_code)) {
            showToast("请输入验证码");
        } else if (!v_code.equals(code)) {
            showToast("您输入的验证码错误");
        } else {
            new LoginAsync().execute();
        }
    }

    class LoginAsync extends AsyncTask<String, Void, ResultVo<UserVo>> {

        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mActivity, "正在处理");
            loadDlg.show();
        }

        @Override
        protected ResultVo<UserVo> doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(SecondFm.this);
            // The lookup uses only the phone number; the verified code is not sent with it.
            return parser.findPsd(tel);
        }

        @Override
        protected void onPostExecute(ResultVo<UserVo> result) {
            super.onPostExecute(result);
            if (loadDlg != null && loadDlg.isShowing()) {
                loadDlg.dismiss();
            }

            // A non-zero result code means the lookup failed, and the user stays on this screen to
            // try again.
            if (result.getCode() != 0) {
                showToast("发送验证码失败");
            } else {
                // When exactly one account matches, it is used directly. Any other count sends the
                // whole list under "bean" to SelectCompFm, and this cast needs the list object to
                // be Serializable.
                if (result.getResults().size() == 1) {
                    UserVo user = result.getResults().get(0);
                    handlerFindPsd(user);

                } else {

                    if (loadDlg != null && loadDlg.isShowing()) {
                        loadDlg.dismiss();
                    }

                    // Several accounts share this number: let the user pick one
                    Intent intent = new Intent(mActivity, CommonsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", "SelectCompFm");
                    bundle.putSerializable("bean", (Serializable) result.getResults());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                }
            }
        }
    }

    private void handlerFindPsd(UserVo user) {
        // hx_username joins the two ids with an underscore; for example, cus_user_id 12 and
        // user_id 34 give "12_34".
        pref.save("hx_username",
                new StringBuilder(String.valueOf(user.getCus_user_id())).append("_").append(user.getUser_id()).toString());
        // Clears any stored password. RestPassFm writes the new hashed value after a successful
        // reset.
        pref.save("password", null);
        pref.save("mobile", user.getMobile());
        pref.save("hx_password", user.getUser_pass());
        pref.save("acc_name", user.getUser_account_name());
        pref.save("user_id", user.getUser_id());
        pref.save("cus_user_id", user.getCus_user_id());
        pref.save("open_id", user.getOpen_id());

        // The chosen account is also written to the local user table through DBuserDao, alongside
        // the preference values above.
        userDao.instertUserVo(user);

        Intent intent = new Intent(mActivity, CommonsActivity.class);
        Bundle bu = new Bundle();
        bu.putString("tag", RestPassFm.TAG);
        intent.putExtras(bu);
        startActivity(intent);
        // RESULT_OK lets FirstFm's onActivityResult finish its activity as well, so both recovery
        // steps close behind the reset screen.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            // The selection screen returns the chosen account under the same "bean" key that
            // carried the list to it.
            UserVo user = (UserVo) data.getExtras().getSerializable("bean");
            handlerFindPsd(user);
        }
    }
}
