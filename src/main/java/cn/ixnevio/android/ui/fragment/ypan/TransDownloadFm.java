/*
 * Lists the download jobs held by the application-wide DownloadManager. initData seeds the list,
 * and onDownloadChanged updates it while the fragment is resumed. A tap on a row's lay_opt view
 * pauses or resumes that job according to its status. initData must run before initEvents, because
 * initEvents hands the adapter created there this fragment as its click listener.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.TransDownloadAdapter;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.handler.download.DownloadManager;
import cn.ixnevio.android.handler.download.DownloadObserver;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

public class TransDownloadFm extends BaseAbsFragment implements DownloadObserver {

    private View empty;
    private ListView mListView;
    private TransDownloadAdapter mAdapter;
    private DownloadManager manager;

    public static Fragment newInstance() {
        return new TransDownloadFm();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm_transf_download;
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
        mAdapter = new TransDownloadAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        // The same manager instance is used to read jobs, to register this observer in onResume
        // and to deregister it in onPause.
        manager = BuApplication.getInstance().getDownloadManager();
        if (manager.getAllDownloads() != null && manager.getAllDownloads().size() > 0) {
            mAdapter.getList().addAll(manager.getAllDownloads());
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // The adapter passes clicks to this fragment, and they arrive in handlerViewOnClick with
        // the row's DownloadJob set as the view's tag.
        mAdapter.setOnClickListener(this);
    }

    @Override
    public void handlerViewOnClick(View v) {
        super.handlerViewOnClick(v);
        if(v.getId() == R.id.lay_opt){
            // The cast assumes the adapter tagged lay_opt with a DownloadJob.
            DownloadJob job = (DownloadJob) v.getTag();
            // Status 1 or 2 leads to pause, status 3 or 4 leads to resume, and any other status
            // does nothing.
            DownLoadInfoVo info = job.getDownloadInfo();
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
        // Registered only while resumed, so changes reported during a pause do not reach this
        // list.
        manager.registerDownloadObserver(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        manager.deregisterDownloadObserver(this);
        super.onPause();
    }

    @Override
    public void onDownloadChanged(final int change_type, final DownloadJob job) {
        // Posting through mHandler moves the list edit and view refresh onto the handler's thread,
        // whichever thread reported the change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (change_type) {
                    case Constant.DownloadChangedType.CHANGE_TYPE_ADD:
                        mAdapter.getList().add(job);
                        break;
                    // A completed job is dropped from this list in the same way as a deleted one.
                    case Constant.DownloadChangedType.CHANGE_TYPE_COMP:
                        mAdapter.getList().remove(job);
                        break;
                    case Constant.DownloadChangedType.CHANGE_TYPE_DEl:
                        mAdapter.getList().remove(job);
                        break;
                    default:
                        break;
                }
                // Runs for every change type, so an update still redraws the jobs already
                // listed.
                mAdapter.notifyDataSetChanged();
                empty.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
