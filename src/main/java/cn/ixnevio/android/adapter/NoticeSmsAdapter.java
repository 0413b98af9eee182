/*
 * Lists chat messages as notices, each row showing the send time, the sender's name and the text
 * body. The sender name is looked up in the local user table by the message's from attribute,
 * through a DAO created with the adapter. Rows are recycled through a ViewHolder kept in the
 * view's tag.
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
import com.easemob.exceptions.EaseMobException;

import java.util.Date;

public class NoticeSmsAdapter extends ArrayListAdapter<EMMessage> {

	private LayoutInflater mInflater;

	private DBuserDao dbUserDao = null;

	public NoticeSmsAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		dbUserDao = new DBuserDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_notice_sms, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMMessage bean = (EMMessage) getItem(position);
		bean.getMsgTime();

		holder.sms_time.setText(DateUtils
				.getTimestampString(new Date(bean.getMsgTime())));
		// If reading the attribute throws, from keeps this initial value and the lookup still
		// runs; any id with no stored user shows the fixed fallback label.
		String from = "";
		try {
			from = bean.getStringAttribute("from");
		} catch (EaseMobException e) {
		}
		UserVo user = dbUserDao.getUserVoByID(from);

		if (user != null) {
			holder.sms_name.setText(user.getName());
		} else {
			holder.sms_name.setText("管理员");
		}

		// The body is cast to a text body, so a message with another body type throws here.
		TextMessageBody txtBody = (TextMessageBody) bean.getBody();
		holder.sms_content.setText(txtBody.getMessage());

		return convertView;
	}

	/**
	 * Caches the row's content, name and time views.
	 */
	static class ViewHolder {

		TextView sms_content;
		TextView sms_name;
		TextView sms_time;

		public ViewHolder(View view) {
			sms_content = (TextView) view.findViewById(R.id.sms_content);
			sms_name = (TextView) view.findViewById(R.id.sms_name);
			sms_time = (TextView) view.findViewById(R.id.sms_time);
		}

	}

}
