/*
 * Keeps two lists of upload jobs: every queued job, and the subset whose task is running, which
 * UploadJob uses as its slot count. At construction it reads the saved jobs for the user stored
 * under hx_username. It sends each one back through UploadManager.upload with isAdd false, so they
 * reach UploadService like new requests. Queuing a job writes it to the database, appends it to
 * the list and notifies observers with CHANGE_TYPE_ADD.
 */
package cn.ixnevio.android.handler.upload;

import android.content.Context;

import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBUploadDao;
import cn.ixnevio.android.handler.trans.TransCompManager;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.ArrayList;
import java.util.List;

public class UploadProviderImpl implements UploadProvider {

	private Context mContext;

	private List<UploadJob> mAlluploads = null;

	private UploadManager mUploadManager;

	private List<UploadJob> mUploadtasks = null;

	private DBUploadDao uploadDao = null;

	private PreferencesUtil pref = null;
	
	private TransCompManager mTransManager;

	public UploadProviderImpl(Context context, UploadManager manager) {
		super();
		this.mContext = context;
		this.mUploadManager = manager;
		this.mAlluploads = new ArrayList<UploadJob>();
		mUploadtasks = new ArrayList<UploadJob>();
		pref = new PreferencesUtil(mContext);
		uploadDao = new DBUploadDao(mContext);
		// getCompletedQueues reads through this manager, so the application's TransCompManager
		// must exist when this provider is built.
		this.mTransManager = BuApplication.getInstance().getTransCompManager();
		loadOldUplads();
	}

	private void loadOldUplads() {
		List<UploadJob> jobList = uploadDao.getAllUploadJob(pref
				.getString("hx_username"));
		if (jobList != null && jobList.size() > 0) {
			for (UploadJob oJob : jobList) {
				// Only the info object is passed on. The service builds a new UploadJob from it,
				// so the jobs read here are not kept.
				mUploadManager.upload(oJob.getUploadInfo(), false);
			}
		}
	}

	@Override
	public List<UploadJob> getAllUploads() {
		return mAlluploads;
	}

	@Override
	public List<UploadJob> getUploadTask() {
		return mUploadtasks;
	}

	@Override
	public List<TransCompVo> getCompletedQueues() {
		return mTransManager.getAllTransComps();
	}
	
	@Override
	public void deleteUpload(UploadJob job) {
		// Only flags the job and deletes its database row. The lists and observers change when the
		// job calls notifyUploadDelete.
		job.setStop(true);
		uploadDao.deleteUploadJob(job);
	}

	@Override
	public void pause(UploadJob job) {
		job.pause();		
	}
	
	@Override
	public boolean queueUpload(UploadJob job) {		
		uploadDao.addUploadJob(job);
		mAlluploads.add(job);
		mUploadManager.notifyObservers(
				Constant.UploadChangedType.CHANGE_TYPE_ADD,
				job);

		// Reports every job as accepted.
		return true;
	}
}
