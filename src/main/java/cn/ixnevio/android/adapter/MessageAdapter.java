/*
 * Chat message list backed by the message list the conversation returns at construction. Each
 * message is classed as sent or received by comparing its sender with the current chat user, and
 * that choice decides both the view type and the row layout. A row shows the time, the text or the
 * file name, and the sender's name from the local user table; avatar clicks go to a listener set
 * from outside.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.utils.DateUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.Date;

/**
 * 聊天消息列表：数据就是会话中已加载的消息，自己发的在右边
 */
public class MessageAdapter extends ArrayListAdapter<EMMessage> {

	private LayoutInflater mInflater;

	private DBuserDao userDao;

	private View.OnClickListener avatorListener;

	private ListView listView;

	public MessageAdapter(Activity context, EMConversation conversation, ListView listView) {
		super(context);
		mInflater = LayoutInflater.from(context);
		userDao = new DBuserDao(context);
		mList = conversation.getAllMessages();
		this.listView = listView;
	}

	@Override
	public EMMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep sent and received rows in separate recycling pools: type 0 is sent,
		// type 1 is received.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSent(getItem(position)) ? 0 : 1;
	}

	private boolean isSent(EMMessage message) {
		// A message with a null sender counts as received.
		return message.getFrom() != null && message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		if (convertView == null) {
			// The layout is chosen only on inflate; getItemViewType ensures that a recycled
			// convertView already has the layout that matches this message.
			convertView = mInflater.inflate(isSent(message) ? R.layout.row_sent_message : R.layout.row_received_message, null);
		}
		((TextView) convertView.findViewById(R.id.timestamp)).setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		String content;
		if (message.getBody() instanceof TextMessageBody) {
			content = ((TextMessageBody) message.getBody()).getMessage();
		} else {
			content = "[" + mContext.getString(R.string.file) + "] " + ((FileMessageBody) message.getBody()).getFileName();
		}
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(content);
		TextView name = (TextView) convertView.findViewById(R.id.tv_userid);
		// The name view may be absent from one of the two layouts, so it is filled only when
		// found; if the user table has no entry, the raw sender id is shown.
		if (name != null) {
			UserVo user = userDao.getUserVoByID(message.getFrom());
			name.setText(user != null ? user.getName() : message.getFrom());
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// The message is stored in the avatar's tag so one shared listener can tell which message
		// was clicked.
		avatar.setTag(message);
		avatar.setOnClickListener(avatorListener);
		return convertView;
	}

	public void setOnAvatorClickListener(View.OnClickListener listener) {
		avatorListener = listener;
	}

	/**
	 * 刷新后定位到指定的消息
	 */
	public void refreshSeekTo(int position) {
		notifyDataSetChanged();
		listView.setSelection(position);
	}
}
