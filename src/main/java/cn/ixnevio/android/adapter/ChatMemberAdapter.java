/*
 * Member-picker rows reuse the search-member row built by the parent adapter and add a visible
 * checkbox that mirrors each UserVo's checked flag.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.ixnevio.android.R;
import cn.ixnevio.android.vo.UserVo;

/**
 * 选择成员：联系人行加上勾选框，不显示短信和电话按钮
 */
public class ChatMemberAdapter extends SearchMemberAdapter {

	public ChatMemberAdapter(Activity context) {
		super(context, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.VISIBLE);
		// The checked state is set on every bind because convertView may be a recycled row that
		// showed another user.
		checkbox.setChecked(((UserVo) getItem(position)).isChecked());
		return view;
	}
}
