/*
 * Edits one profile field of the signed-in user, such as email, telephone or address, using a
 * single text box. newInstance packs the field name, its label and a hint into the arguments.
 * initView finds the views, initData loads the arguments into them, and a submit tap starts
 * UpdateAsync. The task sends the field name and the trimmed value to the server in the
 * background. On success it writes the same value into the locally stored UserVo and finishes the
 * host activity with RESULT_OK. The field, label, pref and loadDlg fields are shared between the
 * fragment and its inner task.
 */
package cn.ixnevio.android.ui.fragment.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.UserVo;

import com.umeng.analytics.MobclickAgent;

public class UpdateInfoFm extends BaseAbsFragment{
    public static final String TAG = "UpdateInfoFm";

    /**
     * Keys under which newInstance stores its three arguments and under which initData reads them
     * back.
     */
    public static final String EXTRA_FIELD = "field";
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_HINT = "hint";
    
    /**
     * Field names sent to the server as they are; onPostExecute also uses them to pick which
     * UserVo setter gets the new value, so any other name updates the server but saves the local
     * user unchanged.
     */
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_TELPHONE = "telphone";
    public static final String FIELD_ADDRESS = "address";
    
     
    private String field = "";//需要修改的字段名称
    private String label = "";//就是汉字
    private String hint = "";
    
    private TitleBar mTitleBar;
    private EditText mField;
    private TextView mFileLabel;
    private Button submit_btn;
    private PreferencesUtil pref;
    private Dialog loadDlg;

    
    /**
     * The fileld argument must be non-null, because initData calls equals on it; pass one of the
     * FIELD_ constants for the local copy to be updated as well.
     */
    public static Fragment newInstance(String fileld, String label,String hint){
        UpdateInfoFm f = new UpdateInfoFm();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FIELD, fileld);
        bundle.putString(EXTRA_LABEL, label);
        bundle.putString(EXTRA_HINT, hint);
        f.setArguments(bundle);
        return f;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fm_update_info;
    }
    
    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        mField = (EditText) v.findViewById(R.id.text_field);
        mFileLabel = (TextView) v.findViewById(R.id.text_field_label);
        submit_btn = (Button) v.findViewById(R.id.submit_btn);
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
    
    /**
     * Uses the views found in initView, so initView must have run first. Only the email field
     * switches the keyboard to an email layout. The soft input mode is set on the host activity's
     * window, so the keyboard is requested whenever that window gets focus.
     */
    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("修改信息");
        field = getArguments().getString(EXTRA_FIELD);
        label = getArguments().getString(EXTRA_LABEL);
        hint = getArguments().getString(EXTRA_HINT);
        mField.setHint(hint);
        mFileLabel.setText(label);
        if(field.equals(FIELD_EMAIL)){
            mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }
        pref = new PreferencesUtil(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    @Override
    public void initEvents() {
        super.initEvents();
        submit_btn.setOnClickListener(this);
    }
    
    @Override
    public void handlerViewOnClick(View v) {
        if(v.getId() == R.id.submit_btn){
            handlerSubmit();
        }
    }
    
    /**
     * Input that is empty after trimming, for example "   ", gives a toast naming the label and
     * sends nothing; otherwise the server and the local database receive the trimmed text, not the
     * raw input.
     */
    private void handlerSubmit(){
        String text = mField.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            showToast(label+"不能为空");
        }else{
            new UpdateAsync(text).execute();
        }
    }
    
    /**
     * The value travels through the constructor rather than through execute's params, which
     * doInBackground ignores.
     */
    class UpdateAsync extends AsyncTask<String, Void, Boolean>{

        private String value;
        UpdateAsync(String value){
            this.value = value;
        }
        
        @Override
        protected void onPreExecute() {
            loadDlg = BuAlertDialog.builder(mContext, "正在处理");
            loadDlg.show();
        }
        /**
         * Runs off the UI thread. The user is identified by the two ids kept in preferences under
         * "cus_user_id" and "user_id", and the parser is given mHandler and this fragment as its
         * exception listener.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(UpdateInfoFm.this);
            return parser.updateUserInfo(pref.getString("cus_user_id"), pref.getString("user_id"),field,value);
        }

        /**
         * The loading dialog is dismissed whether or not the update succeeded; on failure nothing
         * else happens and the screen stays open.
         */
        @Override
        protected void onPostExecute(Boolean flag) {
            if(null != loadDlg && loadDlg.isShowing()){
                loadDlg.dismiss();
            }
            if(flag){
                showToast("修改"+label+"成功");
                //修改本地数据库 把修改过的字段改掉
                DBuserDao userDao = new DBuserDao(mActivity);
                // Local users are keyed by both ids joined with an underscore; for example,
                // cus_user_id "12" and user_id "34" give "12_34".
                UserVo user = userDao.getUserVoByID(pref.getString("cus_user_id")+"_"+pref.getString("user_id"));
                if(field.equals(FIELD_EMAIL)){
                    user.setEmail(value);
                }else if(field.equals(FIELD_ADDRESS)){
                    user.setAddress(value);
                }else if(field.equals(FIELD_TELPHONE)){
                    user.setTelphone(value);
                }
               // Writes the edited user back through the same DAO, so the local copy matches what
               // the server accepted.
               userDao.instertUserVo(user);
                
                //返回数据
               mActivity.setResult(Activity.RESULT_OK);
               mActivity.finish();
            }
        }
        
    }

}
