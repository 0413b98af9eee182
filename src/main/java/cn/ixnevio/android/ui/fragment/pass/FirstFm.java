/*
 * Takes a phone number as the first step of password recovery, asks the server for a verification
 * code in the background, and passes the number and the returned code to SecondFm, hosted in
 * CommonsActivity. The title bar's option button is the only trigger: its click runs handlerNext,
 * which checks the number before starting UpdateAsync. UpdateAsync shares loadDlg with the
 * fragment, so the progress dialog it opens in onPreExecute can be closed in onPostExecute. When
 * the next step reports success, this screen's activity also reports success and closes.
 */
package cn.ixnevio.android.ui.fragment.pass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class FirstFm extends BaseAbsFragment {

    public static final String TAG = "FirstFm";

    private TitleBar mTitleBar;

    private EditText text_phone;
    private Dialog loadDlg;
    /**
     * Request code that onActivityResult matches to recognise the result of the verification-code
     * step started by UpdateAsync.
     */
    private static final int REQUEST_CODE_SECOND = 1211;

    public static Fragment newInstance() {
        return new FirstFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_first;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired across onResume and onPause under the same TAG,
        // so each visible period is timed once.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initView(View v) {
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        text_phone = (EditText) v.findViewById(R.id.text_phone);
    }

    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.showOpt();
        mTitleBar.setBackTitle("找回密码");
        // Keeps the soft keyboard up whenever the window gets focus, so the number can be typed at
        // once.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        text_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grey out the "next" option while no number has been entered
                if (s.length() == 0) {
                    mTitleBar.setOptTextColor(R.color.text_color_666666);
                } else {
                    mTitleBar.setOptTextColor(R.color.white);
                }
            }
        });

        mTitleBar.setOnOptClickListener(new TitleBar.OnOptClickListener() {

            @Override
            public void onClick(View view) {
                handlerNext();
            }
        });
    }

    protected void handlerNext() {
        // Leading and trailing spaces are trimmed before the StringUtils.isMobileNO check. A
        // number that fails the check only shows a toast, and no request is sent.
        String tel = text_phone.getText().toString().trim();
        if (StringUtils.isMobileNO(tel)) {
            new UpdateAsync(tel).execute();
        } else {
            showToast("请输入正确的电话号码");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SecondFm finishes with RESULT_OK after an account is chosen, and this closes the first
        // step as well, so back does not return to number entry. Any other result is ignored and
        // the user stays here.
        if (requestCode == REQUEST_CODE_SECOND && resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    class UpdateAsync extends AsyncTask<String, Void, String> {
        private String tel;

        UpdateAsync(String tel) {
            this.tel = tel;
        }

        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mContext, "正在处理");
            loadDlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(FirstFm.this);
            // Runs on a worker thread. The parser reports through mHandler and uses this fragment
            // as its exception listener, and its return value is the code from the server.
            return parser.getVCode(tel);
        }

        @Override
        protected void onPostExecute(String code) {
            // The result is used only while the dialog opened in onPreExecute is still showing. A
            // null or empty code leaves the user on this screen.
            if (loadDlg != null && loadDlg.isShowing()) {
                loadDlg.dismiss();

                if (!TextUtils.isEmpty(code)) {
                    Intent intent = new Intent(mActivity, CommonsActivity.class);
                    Bundle bu = new Bundle();
                    // "tag" tells CommonsActivity which fragment to host. The code and number
                    // travel under SecondFm's own extra keys, so it can compare what the user
                    // types with this code.
                    bu.putString("tag", SecondFm.TAG);
                    bu.putString(SecondFm.EXTRA_CODE, code);
                    bu.putString(SecondFm.EXTRA_TEL, tel);
                    intent.putExtras(bu);
                    startActivityForResult(intent, REQUEST_CODE_SECOND);
                }
            }
        }
    }

}
