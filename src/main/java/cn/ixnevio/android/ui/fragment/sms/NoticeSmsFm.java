/*
 * Shows the announcement chat with one user as a scrolling list and, where the server allows it,
 * offers an edit button for writing a new notice. initData opens the conversation named in the
 * arguments, marks it read, tops it up to a page from the database and scrolls to the newest row.
 * If the network is up, it also starts LoadData to fetch the sending permission. initEvents wires
 * pull-to-refresh paging of older messages, the new-message listener and the edit button. The edit
 * button forwards the permission object that LoadData stored to CommonsActivity.
 */
package cn.ixnevio.android.ui.fragment.sms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.NoticeSmsAdapter;
import cn.ixnevio.android.handler.parser.LoginParser;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.impl.BuHXSDKHelper;
import cn.ixnevio.android.ui.activity.CommonsActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.NoticePermissVo;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告
 */
public class NoticeSmsFm extends BaseAbsFragment implements EMEventListener {

    /**
     * Used as the page name for the analytics calls in onResume and onPause.
     */
    public static final String TAG = "NoticeSmsFm";
    public static final String EXTRA_USERNAME = "username";

    /**
     * The user name travels in the arguments because initData reads it back from getArguments.
     */
    public static Fragment newInstance(String userName) {
        NoticeSmsFm f = new NoticeSmsFm();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USERNAME, userName);
        f.setArguments(bundle);
        return f;
    }

    private TitleBar mTitleBar;
    private ListView mListView;
    private String username;
    private NoticeSmsAdapter mAdapter = null;
    /**
     * Replaced in initData by the conversation's getAllMessages list; the paging and new-message
     * paths always hand this same reference back to the adapter.
     */
    private List<EMMessage> mList = new ArrayList<EMMessage>();
    private EMConversation conversation = null;
    /**
     * Guards against a second page load starting while one is still running.
     */
    private boolean isloading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared once a database page comes back shorter than pagesize; later pulls then only show a
     * toast.
     */
    private boolean haveMoreData = true;
    private int pagesize = 20;
    private PreferencesUtil pref = null;
    /**
     * Stays null until LoadData gets a result whose isSend is "Y"; the edit button passes whatever
     * value it holds at click time.
     */
    private NoticePermissVo noticePermission = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_sms;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        mListView = (ListView) v.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
    }

    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("通知公告");
        // Only the icon resource is set here; LoadData calls showDetailImg when sending is
        // permitted.
        mTitleBar.setDetailImgRes(R.drawable.ic_edit);
        username = getArguments().getString(EXTRA_USERNAME);
        mAdapter = new NoticeSmsAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 获取此会话的所有消息
        conversation = EMChatManager.getInstance().getConversationByType(username, EMConversation.EMConversationType.Chat);
        // Everything is marked read on open, before the history top-up below.
        conversation.markAllMessagesAsRead();
        pref=new PreferencesUtil(mContext);
        final List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;

        // Tops up only when memory has less than a page and the database has more. With 3 in
        // memory and 40 stored, 20 older messages are loaded ahead of the oldest id. With 20 or
        // more in memory, nothing is loaded.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            // Null when memory is empty, so the database load has no anchor id.
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            // 从数据库加载的消息插入到会话消息列表的前面，已在内存中的较新消息留在其后
            conversation.loadMoreMsgFromDB(msgId, pagesize);
            mList=msgs;
        } else {
            mList=msgs;
        }
        mAdapter.setList(mList);
        // Selects the last row to show the newest message; an empty list is skipped to avoid
        // selecting -1.
        if(mList.size()>0){
            mListView.setSelection(mList.size()-1);
        }
        // The permission request is made only when online; offline, noticePermission stays null
        // and the edit icon is never made visible by LoadData.
        if (CommonUtils.isNetWorkConnected(mContext)) {
            new LoadData().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BuHXSDKHelper) BuHXSDKHelper.getInstance()).pushActivity(mActivity);
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // New-message events are the only ones subscribed; onStop removes the listener.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] {
                        EMNotifierEvent.Event.EventNewMessage
                });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Runs after one second on the thread that called onRefresh, so the list and
                // adapter are changed there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Pages only when the list is scrolled to the top, no load is running and
                        // the previous page was full; otherwise a toast says there is nothing
                        // more.
                        if (mListView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            isloading = true;
                            List<EMMessage> messages = new ArrayList<EMMessage>();
                            try {
                                EMMessage msg = null;
                                // The first adapter item is the oldest loaded message, and its id
                                // anchors the next older page. Any exception ends the spinner and
                                // leaves the list unchanged.
                                msg = (EMMessage) mAdapter.getItem(0);
                                messages = conversation.loadMoreMsgFromDB(msg.getMsgId(), pagesize);
                            } catch (Exception e1) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                // 加载的消息已插入到 mList（会话的消息列表）前面
                                mAdapter.setList(mList);
                                // Keeps the view near where the user was: 20 prepended rows put
                                // the selection on row 19, the newest of the new page.
                                mListView.setSelection(messages.size() - 1);
                                // A page of exactly 20 keeps paging enabled; 12, for example,
                                // means the database is done.
                                if (messages.size() != pagesize) {
                                    haveMoreData = false;
                                }else{
                                    haveMoreData = true;
                                }
                            } else {
                                haveMoreData = false;
                            }
                            isloading = false;
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
                        }
                        // Ends the spinner whether or not a page was loaded.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        mTitleBar.setOnDetailClickListener(new TitleBar.OnDetailClickListener() {
            @Override
            public void onClick(View view) {
                // Opens CommonsActivity on its "SendNoticeFm" screen with the stored permission
                // object under "bean".
                Intent intent = new Intent(mContext, CommonsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "SendNoticeFm");
                bundle.putSerializable("bean", noticePermission);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in initEvents and pops the activity pushed in onResume.
        EMChatManager.getInstance().unregisterEventListener(this);
        ((BuHXSDKHelper) BuHXSDKHelper.getInstance()).popActivity(mActivity);
    }

    /**
     * 新消息回调
     */
    public void onEvent(EMNotifierEvent event) {
        // Only single-chat messages set uname; any other chat type keeps it empty and goes to the
        // notifier branch.
        switch (event.getEvent()) {
            case EventNewMessage:
                //获取到message
                EMMessage message = (EMMessage) event.getData();
                String uname="";
                if(message.getChatType() == EMMessage.ChatType.Chat){
                    uname=message.getFrom();
                }
                // Messages from sender "admin" refresh this list with tone and vibration; any
                // other sender is passed to onNewMsg.
                if(uname.equals("admin")) {
                    refreshUIWithNewMessage();
                    //声音和震动提示有新消息
                    HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
                }else{
                    HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * onEvent can run on the thread that delivers events, so the adapter update and the scroll to
     * the newest row go through runOnUiThread. Nothing happens while the adapter is still null.
     */
    private void refreshUIWithNewMessage() {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mAdapter.setList(mList);
                    //有新消息时跳到最后一行
                    mListView.setSelection(mList.size() - 1);
                }
            });
        }
    }

    /**
     * Fetches the notice permission off the main thread, using the stored cus_user_id and user_id,
     * then applies it on the main thread. The parser reports through mHandler and this fragment's
     * exception listener.
     */
    class LoadData extends AsyncTask<String, Void, NoticePermissVo> {
        @Override
        protected NoticePermissVo doInBackground(String... params) {
            LoginParser parser = new LoginParser();
            parser.setHandler(mHandler);
            parser.setExceptionListener(NoticeSmsFm.this);
            return parser.getNoticePermiss(pref.getString("cus_user_id"), pref.getString("user_id"));
        }

        @Override
        protected void onPostExecute(NoticePermissVo result) {
            super.onPostExecute(result);
            // Only a non-null result with isSend equal to "Y" stores the permission and makes the
            // edit icon visible; any other result leaves both unchanged.
            if (result!= null && result.getIsSend().equals("Y")) {
                noticePermission=result;
                mTitleBar.showDetailImg();
            }
        }
    }
}
