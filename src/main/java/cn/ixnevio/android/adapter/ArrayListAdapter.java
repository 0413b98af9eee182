/*
 * Base for list adapters that keep their items in mList: count, item and id all come from that
 * list, subclasses supply getView, and setList or addList refresh the bound list view.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类，数据放在 mList 中
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();

	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		// The list reference is stored as given, not copied, so later changes the caller makes to
		// it show here after the next refresh.
		mList = list;
		notifyDataSetChanged();
	}

	public void addList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}
}
