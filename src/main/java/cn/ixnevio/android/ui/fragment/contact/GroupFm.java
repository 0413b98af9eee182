/*
 * Lists the user's chat groups from the chat SDK's local group store and keeps them current.
 * initData shows the stored groups, registers a sync listener and asks MainActivity to fetch
 * groups from the server; pull-to-refresh asks for the same fetch. When a sync succeeds, the list
 * is reloaded a second later. The listener is removed in onDestroy. Tapping a group opens its
 * group chat. In forward mode it asks for confirmation in a dialog and then returns the group id
 * to the caller.
 */
package cn.ixnevio.android.ui.fragment.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.GroupAdapter;
import cn.ixnevio.android.hxlib.controller.HXSDKHelper;
import cn.ixnevio.android.ui.activity.AlertDialog;
import cn.ixnevio.android.ui.activity.ChatGroupActivity;
import cn.ixnevio.android.ui.activity.MainActivity;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的群
 * 
 */
public class GroupFm extends BaseAbsFragment {
	public static final String TAG = "GroupFm";
	public static final String EXTERA_FORWARD = "forward";
	// 群组列表
	private ListView groupListView;
	private GroupAdapter groupAdapter;
	// 刷新列表
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Registered in initData and removed in onDestroy; both use this same instance.
	 */
	private SyncListener syncListener;
	private TitleBar mTitleBar;
	private boolean isForward=false;
	public static Fragment newInstance(boolean isForward){
		GroupFm f = new GroupFm();
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTERA_FORWARD, isForward);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fm_group;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 与 initData 中的注册成对
		HXSDKHelper.getInstance().removeSyncGroupListener(syncListener);
	}
	
	@Override
	public void initView(View v) {
		super.initView(v);
		groupListView = (ListView) v.findViewById(R.id.list);
		mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
	}

	@Override
	public void initData() {
		super.initData();
		isForward = getArguments().getBoolean(EXTERA_FORWARD, false); 
		// 获取到群组集合
		groupAdapter = new GroupAdapter(mActivity);
		groupListView.setAdapter(groupAdapter);
		// Shows the groups already held locally, so the list has content before the server fetch
		// completes.
		List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
		mTitleBar.showBack();
		mTitleBar.setBackTitle("我的群组");
		groupAdapter.setList(grouplist);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		//刷新列表
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainActivity.asyncFetchGroupsFromServer();
            }
        });
		
		syncListener=new SyncListener();
		HXSDKHelper.getInstance().addSyncGroupListener(syncListener);
		// Starts a fetch right away; its outcome arrives through syncListener.
		MainActivity.asyncFetchGroupsFromServer();
	}
	
	
    class SyncListener implements HXSDKHelper.HXSyncListener{

		@Override
		public void onSyncSucess(final boolean success) {
			// The listener touches views, so its work is posted to the UI thread; the refresh
			// spinner is stopped whether or not the sync succeeded.
			mActivity.runOnUiThread(new Runnable() {
                public void run() {
                	swipeRefreshLayout.setRefreshing(false);
                    if (success) {
                    	// The reload waits 1000 ms after a successful sync before reading the
                    	// groups again.
                    	mHandler.postDelayed(new Runnable() {
                            public void run() {
                            	refresh();
                            }

                        }, 1000);
                    } else {
                        showToast(getString(R.string.Failed_to_get_group_chat_information));
                    }
                }
            });
		}
    }
	
    /**
     * 刷新UI
     */
    public void refresh() {
        // The null checks skip the reload when the views or adapter are not set up.
        if(groupListView!=null&&groupAdapter!=null){
        	 List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
        	 // Clearing before adding replaces the list rather than appending the same groups
        	 // again.
        	 groupAdapter.getList().clear();
        	 groupAdapter.addList(grouplist);
        	 groupAdapter.notifyDataSetChanged();
        }
    }
	
	@Override
	public void initEvents() {
		super.initEvents();
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				EMGroup group = (EMGroup) groupListView
						.getItemAtPosition(position);
				if (!isForward) {
					// 进入群聊，chatType为2，groupid为群组ID
					Intent intent = new Intent(getActivity(),ChatGroupActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupid", group.getGroupId());
					startActivity(intent);
					// RESULT_OK is set before finishing, so the activity that started this screen
					// learns a group chat was opened.
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}else{
					// Remembered so onActivityResult knows which group was confirmed.
					selectGroup = group;
					Intent intent = new Intent(mContext, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", getString(R.string.confirm_forward_to,group.getName()+"群吗"));
					// Request code 1 identifies this confirmation dialog in onActivityResult.
					startActivityForResult(intent, 1);
				}
				
			}
		});
	}
	
	private EMGroup selectGroup =null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed dialog returns a result; cancelling leaves this screen open.
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The caller receives the chosen group under "group_id".
			bundle.putString("group_id", selectGroup.getGroupId());
			intent.putExtras(bundle);
			mActivity.setResult(Activity.RESULT_OK,intent);
			mActivity.finish();
		}
	}
}
