/*
 * Adds a fixed setup order and error toasts on top of BaseFragment. onCreateView inflates the
 * subclass layout and passes its root to initView(View) before the activity fields exist.
 * onActivityCreated calls beforeInit, then sets fragmentManager, mActivity and mContext, then
 * calls initView(), initData() and initEvents() in that order.
 */
package cn.ixnevio.android.ui.fragment.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.ixnevio.android.utils.StringUtils;

public abstract class BaseAbsFragment extends BaseFragment implements View.OnClickListener{
	
    /**
     * Message code for a failure whose text sits in the data Bundle under 'message'. It differs
     * from BaseFragment's exception code 10000, so both codes share one handler.
     */
    public static final int FAIL = 10001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		initView(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		beforeInit(savedInstanceState);
		fragmentManager = getFragmentManager();
		mActivity = getActivity();
		mContext = getActivity();
		initView();
        initData();
        initEvents();
	}
	
	// ----------------------------------辅助工具方法------------------------------ //
	
	public void showToast(String mess){
		Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
	}
	
	@Override
    public void handleSubMessage(Message msg) {
        super.handleSubMessage(msg);
        // 异常处理
        if (msg.what == FAIL) {
            // 如果是异常信息
            if (!StringUtils.isEmpety(msg.getData().getString("message"))) {
                showToast(msg.getData().getString("message"));
            } 
        }
    }
	
	// ----------------------------------按钮点击方法------------------------------ //
	
	@Override
	public void onClick(View v) {
		handlerViewOnClick(v);
	}
	
	public void handlerViewOnClick(View v){

	}
	
}
