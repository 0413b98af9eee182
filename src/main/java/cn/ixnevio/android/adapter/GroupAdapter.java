/*
 * Lists chat groups, one row per EMGroup showing only its group name, reusing a row when the list
 * offers one.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnevio.android.R;

import com.easemob.chat.EMGroup;

/**
 * 我的群组
 */
public class GroupAdapter extends ArrayListAdapter<EMGroup> {

	private LayoutInflater mInflater;

	public GroupAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_group_item, null);
		}
		// No holder is kept, so the name view is looked up again on every bind.
		EMGroup group = (EMGroup) getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
		return convertView;
	}
}
