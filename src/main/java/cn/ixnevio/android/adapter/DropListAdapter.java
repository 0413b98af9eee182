/*
 * Drop-down menu rows show each MenuVo as its icon resource beside its value text, in a recycled
 * list_drop_item row.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.vo.MenuVo;

/**
 * 下拉菜单：图标加文字
 */
public class DropListAdapter extends ArrayListAdapter<MenuVo> {

	private LayoutInflater mInflater;

	public DropListAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse; both views are rebound every
		// time, so nothing carries over from the previous item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_drop_item, null);
		}
		MenuVo menu = (MenuVo) getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(menu.getIconRes());
		((TextView) convertView.findViewById(R.id.item)).setText(menu.getValue());
		return convertView;
	}
}
