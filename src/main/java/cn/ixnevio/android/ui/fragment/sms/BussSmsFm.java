/*
 * Shows the business-message chat with one user as a list, newest message at the bottom.
 * newInstance stores the user name in the arguments, and initData reads it back to open the
 * conversation, mark it read, top it up to a page from the database and scroll to the end.
 * initEvents then wires three paths that share mList, the adapter and the conversation:
 * pull-to-refresh paging of older messages, item clicks that open a message's link in
 * BrowseActivity, and a listener for new messages. Every path refreshes the view by handing mList
 * back to the adapter and setting the selected row.
 */
package cn.ixnevio.android.ui.fragment.sms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.BussSmsAdapter;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.hxlib.impl.BuHXSDKHelper;
import cn.ixnevio.android.ui.activity.BrowseActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.utils.StringUtils;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务消息
 */
public class BussSmsFm extends BaseAbsFragment implements EMEventListener {

    /**
     * Also names the page in the analytics start and end calls in onResume and onPause.
     */
    public static final String TAG = "BussSmsFm";
    public static final String EXTRA_USERNAME = "username";

    /**
     * initData reads the user name back through getArguments, so the fragment needs to be created
     * through this method.
     */
    public static Fragment newInstance(String userName) {
        BussSmsFm f = new BussSmsFm();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USERNAME, userName);
        f.setArguments(bundle);
        return f;
    }

    private TitleBar mTitleBar;
    private ListView mListView;
    private String username;
    private BussSmsAdapter mAdapter = null;
    /**
     * Replaced in initData by the list returned from conversation.getAllMessages; from then on
     * every refresh passes this same reference to the adapter.
     */
    private List<EMMessage> mList = new ArrayList<EMMessage>();
    private EMConversation conversation = null;
    /**
     * Set while a page load runs so a second pull cannot start another load on top of it.
     */
    private boolean isloading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes false once a load returns fewer than pagesize messages; after that, pulls only show
     * the no-more-messages toast.
     */
    private boolean haveMoreData = true;
    private PreferencesUtil pref = null;
    /**
     * Row count for every database load: the first top-up in initData and each pull-to-refresh
     * page.
     */
    private int pagesize = 20;


    @Override
    public int getLayoutId() {
        return R.layout.activity_buss_sms;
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
        mTitleBar.setBackTitle("业务消息");
        username = getArguments().getString(EXTRA_USERNAME);
        mAdapter = new BussSmsAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 获取此会话的所有消息
        conversation = EMChatManager.getInstance().getConversationByType(username,EMConversation.EMConversationType.Chat);
        pref = new PreferencesUtil(mActivity);
        // Marks the whole conversation read as soon as the screen opens, before any history is
        // loaded.
        conversation.markAllMessagesAsRead();
        // 已加载的消息数少于会话总数且不足一页时，从数据库多加载一些
        final List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;

        // The top-up runs only when the database holds more than memory and memory holds less than
        // a page. With 5 loaded and 50 in total, 20 older messages are fetched before the first
        // loaded id. With 25 loaded, the else branch keeps the list as it is.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            // Stays null when nothing is loaded yet, so the load starts with no anchor message.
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
        // Scrolls to the last row so the newest message is visible on open; an empty list skips
        // this, because size-1 would be -1.
        if(mList.size()>0){
            mListView.setSelection(mList.size()-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        ((BuHXSDKHelper) BuHXSDKHelper.getInstance()).pushActivity(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // Subscribes to new-message events only; onEvent receives them until onStop unregisters.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] {
                        EMNotifierEvent.Event.EventNewMessage
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The row's item comes from the adapter and is cast to EMMessage, the type the
               // adapter was given in setList.
               EMMessage message = (EMMessage) mListView.getItemAtPosition(position);
                try{
                    String url=message.getStringAttribute("url");
                    String b_name=message.getStringAttribute("b_name");
                    StringBuilder sb = new StringBuilder();
                    // Only messages with a non-empty url attribute open a page. The decoded url
                    // gets three parameters from stored preferences joined with '&', so it needs
                    // to carry a query already: a url ending in ?a=1 becomes
                    // ?a=1&cuid=<cus_user_id>&ucid=<user_id>&open_id=<open_id>.
                    if(!StringUtils.isEmpety(url)){
                        sb.append(URLDecoder.decode(url));
                        sb.append("&cuid=").append(pref.getString("cus_user_id"));
                        sb.append("&ucid=").append(pref.getString("user_id"));
                        sb.append("&open_id=").append(pref.getString("open_id"));
                        System.out.println("redirect ulr = " + sb.toString());
                        Bundle bundle = new Bundle();
                        // BrowseActivity gets the b_name attribute as its title and the assembled
                        // address as its url.
                        Intent intent = new Intent(mContext, BrowseActivity.class);
                        bundle.putString("title", b_name);
                        bundle.putString("url", sb.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }catch (Exception e){

                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh() {
                // The Handler is built in onRefresh, so the delayed work runs on that same thread,
                // and the list and adapter are touched there. The spinner stays visible for one
                // second.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // Loads only when the top row is visible, no load is running and the last
                        // page was full; in any other case the pull just shows the toast.
                        if (mListView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            isloading = true;
                            List<EMMessage> messages = new ArrayList<EMMessage>();
                            try {
                                EMMessage msg = null;
                                // The adapter's first item is the oldest shown message, and its id
                                // anchors the next older page. An exception stops the spinner and
                                // returns without touching the list.
                                msg = (EMMessage) mAdapter.getItem(0);
                                messages = conversation.loadMoreMsgFromDB(msg.getMsgId(), pagesize);
                            } catch (Exception e1) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                // 加载的消息已插入到 mList（会话的消息列表）前面
                                mAdapter.setList(mList);
                                // Selects the newest of the new rows so the view stays near the
                                // message that was on top: after 20 older messages are prepended,
                                // row 19 is selected.
                                mListView.setSelection(messages.size() - 1);
                                // A short page means the database has run out: 20 loaded keeps
                                // paging on, 7 loaded turns it off.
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
                        // The spinner is stopped on both the load and the toast branch.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in initEvents and pops the activity pushed in onResume, so
        // events stop reaching this fragment once it stops.
        EMChatManager.getInstance().unregisterEventListener(this);
        ((BuHXSDKHelper) BuHXSDKHelper.getInstance()).popActivity(mActivity);
    }

    /**
     * 新消息回调
     */
    public void onEvent(EMNotifierEvent event) {
        // The sender is read only for single-chat messages. Any other chat type leaves uname
        // empty, so it falls to the notifier branch.
        switch (event.getEvent()) {
            case EventNewMessage:
                //获取到message
                EMMessage message = (EMMessage) event.getData();
                String uname="";
                if(message.getChatType() == EMMessage.ChatType.Chat){
                    uname=message.getFrom();
                }
                // Messages from sender "100" refresh this list and play the tone and vibration;
                // all others go to the notifier's onNewMsg instead.
                if(uname.equals("100")) {
                    // mList 就是会话的消息列表，新消息已在其中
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
     * Posts the adapter update and scroll through runOnUiThread so onEvent can call it from
     * whatever thread delivers events. Nothing happens before initData has created the adapter.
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

}
