/*
 * Company choice list: each UserVo row shows a company name read from preferences under the user's
 * cus_user_id key, plus the user's name.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.UserVo;

/**
 * 选择公司：公司名称按 cus_user_id 存在偏好设置中
 */
public class SelectCompAdapter extends ArrayListAdapter<UserVo> {

	private LayoutInflater mInflater;

	private PreferencesUtil pref;

	public SelectCompAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		pref = new PreferencesUtil(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_select_comp_item, null);
		}
		// The company name is not taken from UserVo; it is whatever was stored in preferences
		// under that id before the row is bound.
		UserVo user = (UserVo) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_comp)).setText(pref.getString(user.getCus_user_id()));
		((TextView) convertView.findViewById(R.id.tv_acc)).setText(user.getName());
		return convertView;
	}
}
