/*
 * Shows a discover page with three tool entries and reports page start and end to Umeng while
 * resumed; every tool tap only shows a "not yet open" toast.
 */
package cn.ixnevio.android.ui.fragment.main;

import android.view.View;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;

import com.umeng.analytics.MobclickAgent;

public class DiscoverFm extends BaseAbsFragment {

	public static final String TAG = DiscoverFm.class.getSimpleName();

	private View tool_air, tool_kd, tool_ticket;

	@Override
	public int getLayoutId() {
		return R.layout.fm_main_develop;
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		tool_air = v.findViewById(R.id.tool_air);
		tool_kd = v.findViewById(R.id.tool_kd);
		tool_ticket = v.findViewById(R.id.tool_ticket);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		tool_ticket.setOnClickListener(this);
		tool_kd.setOnClickListener(this);
		tool_air.setOnClickListener(this);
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
		// Any clicked view gets the same toast, and the base handlerViewOnClick is not called.
		showToast("尚未开放此功能");
	}

}
