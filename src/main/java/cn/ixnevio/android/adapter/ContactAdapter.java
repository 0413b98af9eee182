/*
 * Lists departments with the department row layout and the ViewHolder from DeptMemberAdapter;
 * every row shows the department icon, the name and the arrow, with the tag, SMS and phone views
 * hidden.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnevio.android.R;
import cn.ixnevio.android.vo.DepartmentVo;

/**
 * 部门列表，行的样式与 DeptMemberAdapter 的部门行相同
 */
public class ContactAdapter extends ArrayListAdapter<DepartmentVo> {

	private LayoutInflater mInflater;

	public ContactAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptMemberAdapter.ViewHolder holder;
		// The holder is built once per inflated row and kept in its tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_depart, null);
			holder = new DeptMemberAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeptMemberAdapter.ViewHolder) convertView.getTag();
		}
		DepartmentVo dept = (DepartmentVo) getItem(position);
		// Visibilities are set on every bind, not only on inflate, so a recycled row never keeps a
		// state left from earlier use.
		holder.tag.setVisibility(View.GONE);
		holder.img_sms.setVisibility(View.GONE);
		holder.img_tel.setVisibility(View.GONE);
		holder.avatar.setImageResource(R.drawable.ic_dept);
		holder.tv_name.setText(dept.getName());
		holder.arrow.setVisibility(View.VISIBLE);
		return convertView;
	}
}
