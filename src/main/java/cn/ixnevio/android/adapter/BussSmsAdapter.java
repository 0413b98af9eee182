/*
 * Lists chat messages as business notices, each row showing the send time, the sender's name, the
 * b_name and title attributes, and the text body. The sender name comes from the local user table
 * through a DAO created with the adapter, using the message's from attribute as the id. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.utils.DateUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Date;

public class BussSmsAdapter extends ArrayListAdapter<EMMessage> {

	private LayoutInflater mInflater;

	/**
	 * DAO on the activity context, used on every bind to turn a sender id into a display name.
	 */
	private DBuserDao dbUserDao = null;

	public BussSmsAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		dbUserDao = new DBuserDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_buss_sms, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMMessage bean = (EMMessage) getItem(position);
		// getMsgTime is passed to the Date constructor, which takes epoch milliseconds, then
		// formatted by DateUtils.
		holder.sms_time.setText(DateUtils
				.getTimestampString(new Date(bean.getMsgTime())));
		// If any lookup here throws, the rest of this block is skipped and these stay blank, not the
		// recycled row's values. Time and content are still set below.
		holder.sms_name.setText("");
		holder.sms_title_type.setText("");
		holder.sms_title.setText("");
		try {
			// Any of these attribute reads or the lookup can throw; the catch below swallows it,
			// so the remaining fields keep the blanks set just above.
			String from = bean.getStringAttribute("from");
			String b_name = bean.getStringAttribute("b_name");
            String tile = bean.getStringAttribute("title");

			// A sender id with no stored user shows the fixed fallback label instead of a name.
			UserVo user = dbUserDao.getUserVoByID(from);
			if (user != null) {
				holder.sms_name.setText(user.getName());
			} else {
				holder.sms_name.setText("管理员");
			}

			holder.sms_title_type.setText(b_name);
			holder.sms_title.setText(tile);

		} catch (Exception e) {
		}
		// The body is cast to a text body outside the try, so a message whose body is of another
		// type throws here and the row is not built.
		TextMessageBody txtBody = (TextMessageBody) bean.getBody();
		holder.sms_content.setText(txtBody.getMessage());

		return convertView;
	}

	/**
	 * Caches the row's five text views; getView fills all of them on every bind.
	 */
	static class ViewHolder {
		TextView sms_title_type;
		TextView sms_title;
		TextView sms_content;
		TextView sms_name;
		TextView sms_time;

		public ViewHolder(View view) {
			sms_title_type = (TextView) view.findViewById(R.id.sms_title_type);
			sms_title = (TextView) view.findViewById(R.id.sms_title);
			sms_content = (TextView) view.findViewById(R.id.sms_content);
			sms_name = (TextView) view.findViewById(R.id.sms_name);
			sms_time = (TextView) view.findViewById(R.id.sms_time);
		}
	}
}
