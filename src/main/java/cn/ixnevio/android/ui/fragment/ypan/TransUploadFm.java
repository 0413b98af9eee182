/*
 * Lists the upload jobs held by the application-wide UploadManager. initData seeds the list, and
 * onUploadChanged updates it while the fragment is resumed. A tap on a row's lay_opt view pauses
 * or resumes that job according to its status. initData must run before initEvents, because
 * initEvents uses the adapter that initData creates.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.TransUploadAdapter;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.upload.UploadJob;
import cn.ixnevio.android.handler.upload.UploadManager;
import cn.ixnevio.android.handler.upload.UploadObserver;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

public class TransUploadFm extends BaseAbsFragment implements UploadObserver {

    private View empty;
    private ListView mListView;
    private TransUploadAdapter mAdapter;
    private UploadManager manager;

    public static Fragment newInstance() {
        return new TransUploadFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_transf_upload;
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
        mAdapter = new TransUploadAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        manager = BuApplication.getInstance().getUploadManager();
        if (manager.getAllUploads() != null && manager.getAllUploads().size() > 0) {
            mAdapter.getList().addAll(manager.getAllUploads());
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // Clicks from the adapter's rows reach handlerViewOnClick, with the row's UploadJob set as
        // the view's tag.
        mAdapter.setOnClickListener(this);
    }

    @Override
    public void handlerViewOnClick(View v) {
        super.handlerViewOnClick(v);
        if(v.getId() == R.id.lay_opt){
            // The cast assumes the adapter tagged lay_opt with an UploadJob.
            UploadJob job = (UploadJob) v.getTag();
            // Status 1 or 2 leads to pause, status 3 or 4 leads to resume, and any other status is
            // ignored.
            UploadInfoVo info = job.getUploadInfo();
            // pause or resume the job depending on its current status
            if(info.getStatus() == 2){
                job.pause();
            }else if(info.getStatus() == 4){
                job.resume();
            }else if(info.getStatus() == 3){
                job.resume();
            }else if(info.getStatus() == 1){
                job.pause();
            }
        }
    }

    @Override
    public void onResume() {
        // registerUpObserver in onResume is paired with deregisterUploadObserver in onPause, so
        // updates arrive only while the fragment is resumed.
        manager.registerUpObserver(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        manager.deregisterUploadObserver(this);
        super.onPause();
    }

    @Override
    public void onUploadChanged(final int change_type, final UploadJob job) {
        // The change is applied through mHandler so the list and views are edited on that
        // handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (change_type) {
                    case Constant.UploadChangedType.CHANGE_TYPE_ADD:
                        mAdapter.getList().add(job);
                        break;
                    // A completed job leaves this list in the same way as a deleted one.
                    case Constant.UploadChangedType.CHANGE_TYPE_COMP:
                        mAdapter.getList().remove(job);
                        break;
                    case Constant.UploadChangedType.CHANGE_TYPE_DEl:
                        mAdapter.getList().remove(job);
                        break;
                    default:
                        break;
                }
                // Runs for every change type, so status updates to jobs already listed are still
                // redrawn.
                mAdapter.notifyDataSetChanged();
                empty.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
