/*
 * Changes the signed-in user's password after checks on both the device and the server. A submit
 * tap reads the old, new and confirm boxes. UpdateAsync starts only when the new password is
 * non-empty, matches its confirmation, and the old one passes StringUtils.checkPassword against
 * the "password" preference. The task asks the server to verify the old password for the stored
 * mobile number and then to set the new one. On success it saves the new password locally as
 * StringUtils.hashPassword output and finishes the host activity; pref and loadDlg are shared with
 * the task.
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
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class UpdatePassFm extends BaseAbsFragment {
    public static final String TAG = "UpdatePassFm";

    private EditText text_old_psd;
    private EditText text_psd;
    private EditText text_psd_conf;
    private Button submit_btn;
    private TitleBar mTitleBar;
    private PreferencesUtil pref;
    private Dialog loadDlg;

    public static Fragment newInstance() {
        return new UpdatePassFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_update_pass;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        submit_btn = (Button) v.findViewById(R.id.submit_btn);
        text_old_psd = (EditText) v.findViewById(R.id.text_old_psd);
        text_psd = (EditText) v.findViewById(R.id.text_psd);
        text_psd_conf = (EditText) v.findViewById(R.id.text_psd_conf);
    }

    /**
     * Relies on mTitleBar from initView. pref is created only here, so a submit tap must come
     * after initData.
     */
    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("修改密码");
        pref = new PreferencesUtil(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
    public void initEvents() {
        super.initEvents();
        submit_btn.setOnClickListener(this);
    }
    
    /**
     * Checks run in order: empty old or new password, then the confirmation match, then the local
     * old-password check, each stopping with its own toast. An empty confirm box is caught by the
     * match check, since the new password is already known to be non-empty.
     */
    @Override
    public void handlerViewOnClick(View v) {
        super.handlerViewOnClick(v);
        if (v.getId() == submit_btn.getId()) {
            // This screen saves this key as StringUtils.hashPassword of the new password, and that
            // is the form checkPassword receives here.
            String old_psd_pref = pref.getString("password");
            String old_psd = text_old_psd.getText().toString().trim();
            String psd = text_psd.getText().toString().trim();
            String psd_conf = text_psd_conf.getText().toString().trim();
            
            if(TextUtils.isEmpty(psd)||TextUtils.isEmpty(old_psd)){
                showToast("密码不能为空");
            }else{
                if(!psd.equals(psd_conf)){
                    showToast("两次输入密码不一致");
                }else if(!StringUtils.checkPassword(old_psd, old_psd_pref)){
                    showToast("很抱歉，您输入的旧密码错误");
                }else{
                    //服务器验证旧密码后提交
                    new UpdateAsync(old_psd, psd).execute();
                }
            }
        }
    }
    
    /**
     * Both passwords arrive through the constructor; execute's params are unused.
     */
    class UpdateAsync extends AsyncTask<String, Void, Boolean>{

        private String old_psd, pass;
        UpdateAsync(String old_psd, String pass){
            this.old_psd = old_psd;
            this.pass = pass;
        }
        
        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mContext, "正在处理");
            loadDlg.show();
        }
        /**
         * The && short-circuits, so updatePass is called only when verifyPassword returns true,
         * and a wrong old password never reaches the update. The third argument is the message
         * handed to verifyPassword for that case.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(UpdatePassFm.this);
            return parser.verifyPassword(pref.getString("mobile"), old_psd, "很抱歉，您输入的旧密码错误")
                    && parser.updatePass(pref.getString("cus_user_id"), pref.getString("user_id"),pass);
        }

        /**
         * The dialog is dismissed on both outcomes; only success saves the new hash and closes the
         * screen.
         */
        @Override
        protected void onPostExecute(Boolean flag) {
            
            if(null != loadDlg && loadDlg.isShowing()){
                loadDlg.dismiss();
            }
            if(flag){
                showToast("修改密码成功");
                // Saving the hash keeps the local old-password check in step, so a later change on
                // this screen checks against the new password.
                pref.save("password", StringUtils.hashPassword(pass));//保存到本地
                mActivity.finish();
            }
        }
    }
}
