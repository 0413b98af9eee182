/*
 * Shows a one-to-one chat whose peer id arrives in the "userid" intent extra. initData looks the
 * peer up in the local user store, sets the title, prepares the conversation and list, and
 * forwards a message when "forward_msg_id" is given. When online it starts LoadUserAsync, which
 * fetches the peer from the server, merges the result into the same UserVo held in user, saves it
 * through userDao and calls refreshUI. Pulling the list down pages older messages from the local
 * conversation store in blocks of 20 until a block comes back short.
 */
package cn.ixnevio.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.DepartmentParser;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatSingleActivity extends ChatAbsActivity {

    /**
     * Local record of the chat peer; it stays null when no id was passed or the id is unknown
     * locally, which makes onResume show the system-message title and skips the server refresh.
     */
    private UserVo user = null;
    public static final String TAG = "ChatSingleActivity";

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The same id becomes the conversation name, so it must keep the "cuid_userid" form that
        // LoadUserAsync splits.
        userId = getIntent().getStringExtra("userid");
        toChatUsername = userId;
        mTitleBar.setDetailImgRes(R.drawable.ic_title_personal);
        if (!StringUtils.isEmpety(userId)) {
            user = userDao.getUserVoByID(userId);
            // An id with no local record ends the screen; finish only schedules the close, so the
            // setup steps below still run.
            if (user != null) {
                mTitleBar.setBackTitle(user.getName());
            } else {
                showToast("此用户已不存在");
                finish();
            }
        }
        onConversationInit();
        onListViewCreation();

        String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        if (forward_msg_id != null) {
            // 把此消息转发给对方
            forwardMessage(forward_msg_id);
        }

        // When offline, the local record is shown as is and no refresh is tried. Without a local
        // record (a system conversation such as "admin") there is nothing to refresh.
        if(user != null && CommonUtils.isNetWorkConnected(this)){
            new LoadUserAsync(toChatUsername).execute();
        }
    }

    @Override
    protected void handlerDetailClick(View view) {
        // Opens CommonsActivity on its UserInfoFm branch, which reads the peer id from the "pid"
        // extra.
        Intent it = new Intent(this,CommonsActivity.class);
        Bundle bd = new Bundle();
        bd.putString(CommonsActivity.TAG,"UserInfoFm");
        bd.putString("pid",userId);
        it.putExtras(bd);
        startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Setting the title on every resume lets a name merged in by LoadUserAsync appear; with no
        // local record a fixed system-message title is used.
        if (user != null) {
            mTitleBar.setBackTitle(user.getName());
        } else {
            mTitleBar.setBackTitle("系统消息");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userid");
        // A launch for the same peer goes to the base handling; a different peer closes this
        // screen and starts the new intent afresh.
        if (toChatUsername.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The load runs one second after the pull on a Handler made on the UI thread, so
                // the spinner shows briefly even when nothing is loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Older messages load only when the list is at its top, no load is flagged
                        // and the last block was full; otherwise the no-more-messages toast is
                        // shown.
                        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            List<EMMessage> messages = new ArrayList<EMMessage>();
                            try {
                                // Asks for up to 20 messages older than the first one shown; on
                                // any exception the spinner stops and haveMoreData is left as it
                                // was.
                                messages = conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), 20);
                            } catch (Exception e1) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                adapter.notifyDataSetChanged();
                                // Passes the last index of the loaded block, for example 19 when
                                // 20 messages came back.
                                adapter.refreshSeekTo(messages.size() - 1);
                                // A short block, say 7 of 20, means the start of the history was
                                // reached, so later pulls only show the toast.
                                if (messages.size() != 20) {
                                    haveMoreData = false;
                                }
                            } else {
                                haveMoreData = false;
                            }

                            isloading = false;
                        } else {
                            Toast.makeText(ChatSingleActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

    }

    /**
     * Copies profile fields from target, the server copy, onto dest, the held user, then saves
     * dest; because dest is the object in user, onResume and refreshUI see the new values.
     * Department ids come from target's getTempDeptIds, and the contact count is not copied, so
     * the increment made before this call is kept.
     */
    private void copyAndUpdateUser(UserVo target, UserVo dest) {
        dest.setAddress(target.getAddress());
        dest.setAvatar(target.getAvatar());
        dest.setDepartment_ids(target.getTempDeptIds());
        dest.setEmail(target.getEmail());
        dest.setFirstChar(target.getFirstChar());
        dest.setFrom(target.getFrom());
        dest.setGender(target.getGender());
        dest.setIs_admin(target.getIs_admin());
        dest.setMobile(target.getMobile());
        dest.setName(target.getName());
        dest.setOpen_id(target.getOpen_id());
        dest.setPosition(target.getPosition());
        dest.setTelphone(target.getTelphone());
        dest.setStatus(target.getStatus());
        dest.setUser_type(target.getUser_type());
        dest.setUser_permission(target.getUser_permission());
        dest.setUser_account_name(target.getUser_account_name());
        if(userDao!=null)
            userDao.instertUserVo(dest);
    }

    /**
     * Fetches the peer's record off the UI thread with DepartmentParser and merges it into user
     * back on the UI thread.
     */
    class LoadUserAsync extends AsyncTask<Void, Void, UserVo> {

        String userid;
        String cuid;

        LoadUserAsync(String uid) {
            // The id has the form "cuid_userid": "12_345" gives cuid "12" and userid "345".
            // Anything after a second "_" is ignored. Only ids of local users get here.
            userid = uid.split("_")[1];
            cuid = uid.split("_")[0];
        }

        @Override
        protected UserVo doInBackground(Void... params) {
            DepartmentParser parser = new DepartmentParser();
            // Parser errors are reported to this activity as exception listener, and its messages
            // go to mHandler.
            parser.setExceptionListener(ChatSingleActivity.this);
            parser.setHandler(mHandler);
            return parser.getUserByUserid(userid, cuid);
        }

        @Override
        protected void onPostExecute(UserVo target) {
            super.onPostExecute(target);
            // A null result leaves the local record unchanged; otherwise the contact count rises
            // by one before the merge, for example from 4 to 5.
            if (target != null && user != null) {
                user.setContactCount(user.getContactCount() + 1);
                copyAndUpdateUser(target, user);
                refreshUI();
            }
        }

    }

}
