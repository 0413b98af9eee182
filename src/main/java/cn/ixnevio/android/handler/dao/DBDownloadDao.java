/*
 * Saves download job state: each DownloadJob wraps a DownLoadInfoVo row that is added, updated or
 * deleted through downloadDao. getAllDownloadJob rebuilds jobs from the stored rows of one fid.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.handler.download.DownloadJob;
import cn.ixnevio.android.vo.trans.DownLoadInfoVo;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBDownloadDao extends DBDao {
	public DBDownloadDao(Context context) {
		super(context);
	}

	/**
	 * fileUrl is the duplicate check, so a job whose URL already has a row is not stored again,
	 * even when its other fields differ.
	 */
	public void addDownloadJob(DownloadJob job) {
		try {
			if (!isExist(job))
				downloadDao.createOrUpdate(job.getDownloadInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A failed query counts as not existing, so addDownloadJob then tries createOrUpdate.
	 */
	private boolean isExist(DownloadJob job) {
		try {
			List<DownLoadInfoVo> list = downloadDao.queryForEq("fileUrl",
					job.getDownloadInfo().getFileUrl());
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Stamps udate with the current time, then updates by the row's id, so the info must already
	 * be stored.
	 */
	public void updateDownloadJob(DownloadJob job) {
		try {
			DownLoadInfoVo info = job.getDownloadInfo();
			info.setUdate(new Date(System.currentTimeMillis()));
			downloadDao.update(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteDownloadJob(DownloadJob job) {
		try {
			downloadDao.delete(job.getDownloadInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when no row matches or the query fails; every job is built
	 * with 0 as its second argument.
	 */
	public List<DownloadJob> getAllDownloadJob(String fid) {
		List<DownloadJob> list = null;
		try {
			QueryBuilder<DownLoadInfoVo, Integer> qb = downloadDao
					.queryBuilder();
			qb.where().eq("fid", fid);
			List<DownLoadInfoVo> infos = downloadDao.query(qb.prepare());
			if (infos != null && infos.size() > 0) {
				list = new ArrayList<DownloadJob>();
				for (DownLoadInfoVo bean : infos) {
					list.add(new DownloadJob(bean, 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
