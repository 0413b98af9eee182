/*
 * Lets the user pick a recipient for an existing chat message, whose id arrives as an intent
 * extra, and sends that message's content again as a new message. Recipients are chosen on
 * CommonsActivity screens, selected by a "tag" extra with "forward" set to true. Each picker's
 * result returns to onActivityResult, where the request code decides between group chat and single
 * chat. forwardMessage then reads the original message and hands it to sendText or sendPicture.
 * Both add the new message to the local conversation before sendMsgInBackground sends it, and a
 * successful send closes the screen. initData uses the views found in initView, so initView must
 * run first.
 */
package cn.ixnevio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.ContactAdapter;
import cn.ixnevio.android.handler.dao.DBdeptDao;
import cn.ixnevio.android.handler.dao.DBuserDao;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.ImageUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息转发界面
 */
public class ForwardMessageActivity extends BaseAbsActivity implements View.OnClickListener{
	public static final String TAG="ForwardMessageActivity";
	
	/**
	 * The request code tells onActivityResult how to read the picker's result: a GROUP result is a
	 * group id sent as a group chat, and a USER result is a user id sent as a single chat.
	 */
	public static final int REQUEST_CODE_SELECT_GROUP = 1211;
	public static final int REQUEST_CODE_SELECT_USER = 1212;
	public static final String EXTRA_FORWARD_MSG_ID = "forward_msg_id";
	
	private TitleBar mTitleBar;
	private ListView mListView;
	private View lay_group,lay_dept,lay_contact;
	private ContactAdapter mAdapter;
	private PreferencesUtil pref=null;
	private DBdeptDao deptDao=null;
	private DBuserDao userDao=null;
	
	/**
	 * 转发消息的id
	 */
	private String forward_msg_id="";

	@Override
	public int getLayoutResID() {
		return R.layout.activity_forward;
	}
	
	@Override
	public void initView() {
		super.initView();
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mListView = (ListView)findViewById(R.id.list);
		lay_group = findViewById(R.id.lay_group);
		lay_dept = findViewById(R.id.lay_dept);
		lay_contact = findViewById(R.id.lay_contact);
	}

	@Override
	public void initData() {
		super.initData();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("消息转发");
		deptDao = new DBdeptDao(this);
		userDao = new DBuserDao(this);
		pref = new PreferencesUtil(this);
	    mAdapter = new ContactAdapter(this);
		mListView.setAdapter(mAdapter);
		
		forward_msg_id = getIntent().getStringExtra(EXTRA_FORWARD_MSG_ID);
		
		// "cus_user_id" is the company key LoginActivity saves at sign-in; parent id "0" selects
		// the top-level departments of that company.
		String cus_user_id=pref.getString("cus_user_id");
		List<DepartmentVo> deptList=deptDao.getDepartmentsByParentId(cus_user_id,"0");
		// With no top-level departments, the adapter stays empty and only the three fixed entries
		// can be used.
		if (deptList!=null && deptList.size()>0) {
			handlerDelData(deptList);
		}
	}
	
	@Override
	public void initEvent() {
		super.initEvent();
		lay_group.setOnClickListener(this);
		lay_dept.setOnClickListener(this);
		lay_contact.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent;
				// A department with sub-departments opens DeptAndMemberFm under the key "dept"; a
				// leaf department opens MemberFm under "bean". Both use the user request code, so
				// either result comes back as a "userId".
				DepartmentVo dept = (DepartmentVo) mListView.getItemAtPosition(position);
				List<DepartmentVo> list=deptDao.getDepartmentsByParentId(pref.getString("cus_user_id"),dept.getDept_id());
				if (list!=null && list.size() > 0) {
					intent = new Intent(ForwardMessageActivity.this,CommonsActivity.class);
					Bundle bu = new Bundle();
					bu.putString("tag","DeptAndMemberFm");
					bu.putSerializable("dept",dept);
					bu.putBoolean("forward", true);
					intent.putExtras(bu);
				}else{
					intent = new Intent(ForwardMessageActivity.this,CommonsActivity.class);
					Bundle bu = new Bundle();
					bu.putString("tag","MemberFm");
					bu.putSerializable("bean",dept);
					bu.putBoolean("forward", true);
					intent.putExtras(bu);
				}
				startActivityForResult(intent,REQUEST_CODE_SELECT_USER);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for analytics; it is paired with the onPageEnd and onPause calls in
		// onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * Sorts in place, ascending by order; for orders 3 and 1 the comparator returns 2, so the
	 * department with order 1 comes first.
	 */
	private void sort(List<DepartmentVo> departments) {
		Collections.sort(departments, new Comparator<DepartmentVo>() {
			@Override
			public int compare(DepartmentVo lhs, DepartmentVo rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}
		});
	}
	
	private void handlerDelData(List<DepartmentVo> deptList){
		if (deptList!=null && deptList.size() > 0) {
			// The list is sorted before it is handed to the adapter, so rows appear in department
			// order.
			sort(deptList);
			mAdapter.setList(deptList);
		}
	}

	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.lay_group) {
			Intent intent = new Intent(this,CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag","GroupFm");
			bu.putBoolean("forward", true);
			intent.putExtras(bu);
			startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
		}else if (v.getId() == R.id.lay_dept) {
			// The current user is found by the "hx_username" preference saved at login; if no row
			// matches, tapping this entry does nothing.
			UserVo user = userDao.getUserVoByID(pref.getString("hx_username"));
			if (user!=null) {
				// Zero departments only shows a toast. One department opens it directly with
				// "flag" set. Several departments open DeptFm so the user picks one first.
				if (user.getDepartments().size() == 0) {
					showToast("抱歉，没有获取到您的部门信息");
				}else if(user.getDepartments().size() == 1){
					Intent intent;
					DepartmentVo dept = user.getDepartments().get(0);
					intent = new Intent(this,CommonsActivity.class);
					Bundle bu = new Bundle();
					bu.putString("tag","DeptAndMemberFm");
					bu.putSerializable("dept",dept);
					bu.putBoolean("flag",true);
					bu.putBoolean("forward", true);
					intent.putExtras(bu);
					startActivityForResult(intent, REQUEST_CODE_SELECT_USER);
					return;
				}else{
					Intent intent = new Intent(this,CommonsActivity.class);
					Bundle bu = new Bundle();
					bu.putString("tag","DeptFm");
					bu.putSerializable("user",user);
					bu.putBoolean("forward", true);
					intent.putExtras(bu);
					startActivityForResult(intent, REQUEST_CODE_SELECT_USER);
				}
			}
		}else if (v.getId() == R.id.lay_contact) {
			Intent intent = new Intent(this,CommonsActivity.class);
			Bundle bu = new Bundle();
			bu.putString("tag","CommonContactFm");
			bu.putBoolean("forward", true);
			intent.putExtras(bu);
			startActivityForResult(intent, REQUEST_CODE_SELECT_USER);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker leaves this screen open for another
		// choice.
		if (requestCode == REQUEST_CODE_SELECT_GROUP && resultCode == RESULT_OK) {
			String group_id = data.getExtras().getString("group_id");
			forwardMessage(group_id, true);
		}else if (requestCode == REQUEST_CODE_SELECT_USER && resultCode == RESULT_OK) {
			String userId = data.getExtras().getString("userId");
			forwardMessage(userId, false);
		}
	}

	protected void forwardMessage(String username,boolean isChatGroup) {
		// The original message is looked up through the chat SDK by the id from the intent.
		EMMessage forward_msg=EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		// Only text and image messages are sent again; any other type does nothing and shows no
		// toast.
		switch(type){
		case TXT:
			String content=((TextMessageBody)forward_msg.getBody()).getMessage();
			sendText(username,content,isChatGroup);
			break;
		case IMAGE:
			String filePath=((ImageMessageBody)forward_msg.getBody()).getLocalUrl();
			// If the image body has no local path, nothing is sent. If the full-size file is
			// missing, the thumbnail path from ImageUtils is sent in its place.
			if(filePath != null){
				File file=new File(filePath);
				if(!file.exists()){
					filePath=ImageUtils.getThumbnailImagePath(filePath);
				}
				sendPicture(username,filePath,isChatGroup);
			}
			break;
		default:
			break;
		}
	}
	
	private void sendPicture(String username,String filePath,boolean isChatGroup) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		EMConversation conversation;
		// Only group sends change the chat type; a single chat keeps the type the message was
		// created with. The conversation is fetched with the matching type.
		if (isChatGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			conversation = EMChatManager.getInstance().getConversationByType(username,EMConversation.EMConversationType.GroupChat);
		}else{
			conversation = EMChatManager.getInstance().getConversationByType(username,EMConversation.EMConversationType.Chat);
		}
		message.setReceipt(username);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		// The message is added to the local conversation before sending, so it shows in that
		// chat's history whatever the send outcome.
		conversation.addMessage(message);
		sendMsgInBackground(message);
	}
	
	/**
	 * 发送文本消息
	 * @param username
	 * @param content
	 * @param isChatGroup 是否是群聊
	 */
	public void sendText(String username,String content,boolean isChatGroup) {
	      // An empty text is skipped and no send callback fires, so the screen stays open.
	      if (content.length() > 0) {
	      EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
	      EMConversation conversation;
	      if (isChatGroup) {
	    	  message.setChatType(EMMessage.ChatType.GroupChat);
	    	  conversation = EMChatManager.getInstance().getConversationByType(username,EMConversation.EMConversationType.GroupChat);
		  }else{
			  conversation = EMChatManager.getInstance().getConversationByType(username,EMConversation.EMConversationType.Chat);  
		  }
	      //发消息
	       TextMessageBody txtBody = new TextMessageBody(content);
	       message.addBody(txtBody);
	       //发送消息
	       message.setReceipt(username);
	       conversation.addMessage(message);
	       sendMsgInBackground(message);
	     }
	  }
	
	/**
	 * 发送消息
	 * @param message
	 */
	public void sendMsgInBackground(EMMessage message){
		// Both outcomes post their UI work through runOnUiThread. Success shows a toast and closes
		// this screen. Failure only shows a toast, so the user can choose again; progress reports
		// are ignored.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("消息转发成功");
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("消息转发失败");
					}
				});
			}
		});
	}
	
}
