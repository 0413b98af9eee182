/*
 * Rebinds the signed-in user's mobile number after a password check. A submit tap requires a
 * non-empty password, a number accepted by StringUtils.isMobileNO, and a password that passes
 * StringUtils.checkPassword against the "password" preference; then it starts UpdateAsync. The
 * task verifies the password with the server for the currently stored mobile number and then sends
 * the new one. On success the number is written to preferences and to the local UserVo before the
 * host activity finishes. pref and loadDlg are shared between the fragment and its task.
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
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

public class UpdateTelFm extends BaseAbsFragment {
    public static final String TAG = "UpdateTelFm";
    private EditText text_tel;
    private EditText text_psd;
    private Button submit_btn;
    
    private Dialog loadDlg;
    private PreferencesUtil pref;
    private TitleBar mTitleBar;
    public static Fragment newInstance(){
        return new UpdateTelFm();
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.fm_update_tel;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        submit_btn = (Button) v.findViewById(R.id.submit_btn);
        text_psd = (EditText) v.findViewById(R.id.text_psd);
        text_tel = (EditText) v.findViewById(R.id.text_tel);
    }

    /**
     * Needs mTitleBar from initView. The soft input mode is set on the host activity's window, so
     * the keyboard is requested whenever it gets focus.
     */
    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("重新绑定手机");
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
     * Validation runs in this order: password present, then number valid, then the local password
     * check. The first failure shows its toast and nothing is sent.
     */
    @Override
    public void handlerViewOnClick(View v) {
        super.handlerViewOnClick(v);
        if(v.getId() == submit_btn.getId()){
            String psd = text_psd.getText().toString().trim();
            String tel = text_tel.getText().toString().trim();
            String old_psd = pref.getString("password");
            if(TextUtils.isEmpty(psd)){
                showToast("密码不能为空");
            }else{
                // The || short-circuits, so an empty box gets the phone-number toast without being
                // passed to isMobileNO.
                if(TextUtils.isEmpty(tel) || !StringUtils.isMobileNO(tel)){
                    showToast("请您输入正确的电话号码");
                }else{
                    if(!StringUtils.checkPassword(psd, old_psd)){
                        showToast("很抱歉，您输入的密码错误，无法修改电话号码。");
                    }else{
                        //服务器验证密码后提交
                        new UpdateAsync(tel, psd).execute();
                    }
                }
            }
        }
    }
    
    
    /**
     * The new number and the typed password arrive through the constructor; execute's params are
     * unused.
     */
    class UpdateAsync extends AsyncTask<String, Void, Boolean>{
        private String tel, psd;
        UpdateAsync(String tel, String psd){
            this.tel = tel;
            this.psd = psd;
        }
        
        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mContext, "正在处理");
            loadDlg.show();
        }
        /**
         * The old mobile number from preferences identifies the account for verifyPassword;
         * because of the &&, updateMobile is called only after that returns true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(UpdateTelFm.this);
            return parser.verifyPassword(pref.getString("mobile"), psd, "很抱歉，您输入的密码错误，无法修改电话号码。")
                    && parser.updateMobile(pref.getString("cus_user_id"), pref.getString("user_id"),tel);
        }

        /**
         * On failure only the dialog goes away and the screen stays open for another try.
         */
        @Override
        protected void onPostExecute(Boolean flag) {
            
            if(null != loadDlg && loadDlg.isShowing()){
                loadDlg.dismiss();
            }
            if(flag){
                showToast("重新绑定电话号码成功");
                // The new number replaces "mobile" in preferences, which is the value the next
                // verifyPassword call on this screen sends to identify the account.
                pref.save("mobile", tel);//保存到本地
                //本地数据库要修改
                DBuserDao userDao = new DBuserDao(mActivity);
                // The local user key joins both ids with an underscore, for example "12" and "34"
                // give "12_34". The new number is set on that record, which is then saved back
                // through the DAO.
                UserVo user = userDao.getUserVoByID(pref.getString("cus_user_id")+"_"+pref.getString("user_id"));
                user.setMobile(tel);
                userDao.instertUserVo(user);
                
                mActivity.finish();
            }
        }
    }
}
