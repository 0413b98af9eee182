/*
 * New-message alert settings backed by the model from HXSDKHelper. initData copies the stored
 * notification, sound and vibrate flags into three check boxes and hides the sound and vibrate
 * rows when notification is off. onCheckedChanged writes each toggle straight back to the model.
 * The notification switch only shows or hides the other two rows and leaves their stored values
 * unchanged.
 */
package cn.ixnevio.android.ui.fragment.my;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.ixnevio.android.R;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.model.HXSDKModel;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * Description:新消息提醒
 * </p>
 */
public class SmsPreferenceFm extends BaseAbsFragment implements CompoundButton.OnCheckedChangeListener{
	public static final String TAG = "SmsPreferenceFm";
	
	private TitleBar mTitleBar;
	private View new_msg_lay, voice_lay, shock_lay;
	private CheckBox new_msg_check, shock_check, voice_check;
	private HXSDKModel hxModel = null; //环信消息提示设置model
	
	public static Fragment newInstance() {
		return new SmsPreferenceFm();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fm_sms_pref;
	}
	
	@Override
	public void initView(View v) {
		super.initView(v);
		mTitleBar = (TitleBar)v.findViewById(R.id.title_bar);
		
		new_msg_check = (CheckBox)v.findViewById(R.id.new_msg_check);
		voice_check = (CheckBox)v.findViewById(R.id.voice_check);
		shock_check = (CheckBox)v.findViewById(R.id.shock_check);
		
		shock_lay = v.findViewById(R.id.shock_lay);
		voice_lay = v.findViewById(R.id.voice_lay);
		new_msg_lay = v.findViewById(R.id.new_msg_lay);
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
		mTitleBar.setBackTitle("新消息提醒");

		// The same model instance is read here and written in onCheckedChanged.
		hxModel = HXSDKHelper.getInstance().getModel();
		boolean isNotify = hxModel.getSettingMsgNotification();
		
		new_msg_check.setChecked(isNotify);
		voice_check.setChecked(hxModel.getSettingMsgSound());
		shock_check.setChecked(hxModel.getSettingMsgVibrate());
		
		// Visibility follows the notification flag, while the check states of the hidden rows are
		// still set from the model.
		if(!isNotify) {
			shock_lay.setVisibility(View.GONE);
			voice_lay.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvents() {
		super.initEvents();
		
		new_msg_check.setOnCheckedChangeListener(this);
		voice_check.setOnCheckedChangeListener(this);
		shock_check.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Setting a check box to the state it already has does not fire the listener again, so the
		// setChecked calls below do not recurse.
		if(buttonView.getId() == R.id.new_msg_check) {
			if(isChecked) {
				new_msg_check.setChecked(true);
				// Turning notification back on shows both rows again with whatever sound and
				// vibrate values were saved before.
				hxModel.setSettingMsgNotification(true);
				voice_lay.setVisibility(View.VISIBLE);
				shock_lay.setVisibility(View.VISIBLE);
			} else {
				new_msg_check.setChecked(false);
				hxModel.setSettingMsgNotification(false);
				voice_lay.setVisibility(View.GONE);
				shock_lay.setVisibility(View.GONE);
			}
		} else if(buttonView.getId() == R.id.voice_check) {
			voice_check.setChecked(isChecked);
			hxModel.setSettingMsgSound(isChecked);
		} else if(buttonView.getId() == R.id.shock_check) {
			shock_check.setChecked(isChecked);
			hxModel.setSettingMsgVibrate(isChecked);
		}
	}
}
