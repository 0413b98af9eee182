/*
 * Shows finished transfer records in a list that initData fills from the application-wide
 * TransCompManager, and onChanged keeps it in step while the fragment is resumed. Tapping a row
 * opens the record's local file through FileUtils.openFile. A long press opens a context menu that
 * deletes one record or clears the list after the user confirms. Each deletion goes through the
 * manager, and the list shrinks only when the manager reports the change back. initView must run
 * before initData, because initData uses the list view and empty view found there.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.TransCompleteAdapter;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.trans.TransCompManager;
import cn.ixnevio.android.handler.trans.TransCompObserve;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.BuAlertDialog;
import cn.ixnevio.android.utils.FileUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.TransCompVo;

public class TransCompleteFm extends BaseAbsFragment implements TransCompObserve {

    private View empty;
    private ListView mListView;
    private TransCompleteAdapter mAdapter;
    private TransCompManager manager;
    /**
     * Created in initData, so it is null before then. It supplies hx_username when the list is
     * cleared, and cus_user_id and user_id for building download paths.
     */
    private PreferencesUtil pref = null;

    public static Fragment newInstance() {
        return new TransCompleteFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_transf_complete;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        empty = (View) v.findViewById(R.id.empty);
        mListView = (ListView) v.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        super.initData();
        mAdapter = new TransCompleteAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        manager = BuApplication.getInstance().getTransCompManager();
        pref = new PreferencesUtil(mContext);
        // getAllTransComps is called up to three times here. A null or empty result leaves the
        // adapter empty and shows the empty view.
        if (manager.getAllTransComps() != null && manager.getAllTransComps().size() > 0) {
            mAdapter.getList().addAll(manager.getAllTransComps());
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // Registering the list makes a long press on a row call onCreateContextMenu. The resulting
        // menu items carry an AdapterContextMenuInfo whose position is read in
        // onContextItemSelected.
        registerForContextMenu(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter holds TransCompVo items.
                TransCompVo comp = (TransCompVo) mListView.getItemAtPosition(position);
                handlerOpen(comp);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.getMenuInflater().inflate(R.menu.trans_comp, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_trans) {
            // The record is looked up before the dialog is shown and kept as a final local, so the
            // confirm callback acts on the row that was long-pressed.
            final TransCompVo bean = (TransCompVo) mListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            BuAlertDialog.builder(mContext, "提示", "删除后不可恢复，您确定要删除吗?", new BuAlertDialog.AlertOkAndCancelListener() {
                @Override
                public void okLogic(DialogInterface dialog) {
                    dialog.dismiss();
                    // The adapter is not touched here; the row disappears only when the manager
                    // sends CHANGE_TYPE_DEL to onChanged.
                    handlerDel(bean);
                }

                @Override
                public String getOkText() {
                    return "确定";
                }

                @Override
                public String getCancleText() {
                    return "取消";
                }

                @Override
                public void cancelLogic(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else if(item.getItemId() == R.id.delete_all){
            BuAlertDialog.builder(mContext, "提示", "删除后不可恢复，您确定要清空列表吗?", new BuAlertDialog.AlertOkAndCancelListener(){
                @Override
                public void okLogic(DialogInterface dialog) {
                    dialog.dismiss();
                    // Clears the entries kept under the hx_username preference. The visible list
                    // empties only when the manager reports CHANGE_TYPE_CLEAR.
                    manager.deleteAll(pref.getString("hx_username"));
                }

                @Override
                public String getOkText() {
                    return "确定";
                }

                @Override
                public String getCancleText() {
                    return "取消";
                }

                @Override
                public void cancelLogic(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
        // Returns false even for the items handled above, which lets Android continue normal
        // processing of the menu event.
        return false;
    }


    private void handlerOpen(TransCompVo comp) {
        // DOWN_DIR is joined with no separator added. Example: cus_user_id "12", user_id "34" and
        // file "a.pdf" give DOWN_DIR + "12/34/a.pdf".
        // An upload record (type 2) keeps its local file in filePath.
        String downLoadPath = new StringBuilder(Constant.Default.DOWN_DIR).append(pref.getString("cus_user_id")).append("/").append(pref.getString("user_id")).append("/").toString();
        // A record of type 2 opens its stored filePath, and any other type opens the file name
        // joined to the built download path. The Intent from FileUtils.openFile is passed straight
        // to startActivity.
        startActivity(FileUtils.openFile(comp.getType() == 2 ? comp.getFilePath() : new StringBuilder(downLoadPath).append(comp.getFileName()).toString()));
    }


    private void handlerDel(TransCompVo comp){
        // Only the manager is changed; the visible list follows through onChanged.
        manager.deleteTransComp(comp);
    }

    @Override
    public void onResume() {
        // The observer is registered only between onResume and onPause, so changes the manager
        // reports while the fragment is paused never reach this list.
        manager.registerTransCompObserver(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        manager.deregisterTransCompObserver(this);
        super.onPause();
    }


    @Override
    public void onChanged(final int change_type, final TransCompVo compVo) {
        // The update is posted through mHandler, so the adapter list and views change on that
        // handler's thread, whichever thread the manager calls from.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (change_type) {
                    case Constant.TransCompChangedType.CHANGE_TYPE_ADD:
                        mAdapter.getList().add(compVo);
                        break;
                    case Constant.TransCompChangedType.CHANGE_TYPE_DEL:
                        // Removal depends on how TransCompVo matches in the list; a record that is
                        // not listed leaves the list unchanged.
                        mAdapter.getList().remove(compVo);
                        break;
                    case Constant.TransCompChangedType.CHANGE_TYPE_CLEAR:
                        mAdapter.getList().clear();
                        break;
                    // An unknown change type edits nothing, but the adapter is still refreshed and
                    // the empty view rechecked below.
                    default:
                        break;
                }
                mAdapter.notifyDataSetChanged();
                empty.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
