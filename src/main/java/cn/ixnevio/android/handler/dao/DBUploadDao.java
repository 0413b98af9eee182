/*
 * Saves upload job state: each UploadJob wraps an UploadInfoVo row stored through uploadDao, and a
 * DBPartDao holds the part ETags of that upload. Deleting a job removes its parts first, then its
 * own row.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.ixnevio.android.handler.upload.UploadJob;
import cn.ixnevio.android.vo.trans.UploadInfoVo;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBUploadDao extends DBDao {

	/**
	 * Hides the inherited partDao Dao of the same name, so in this class partDao means the
	 * DBPartDao wrapper.
	 */
	private DBPartDao partDao = null;

	public DBUploadDao(Context context) {
		super(context);
		partDao = new DBPartDao(context);
	}

	/**
	 * Returns null rather than an empty list when no row matches fid or the query fails.
	 */
	public List<UploadJob> getAllUploadJob(String fid) {
		List<UploadJob> list = null;
		try {
			QueryBuilder<UploadInfoVo, Integer> qb = uploadDao.queryBuilder();
			qb.where().eq("fid", fid);
			List<UploadInfoVo> infos = uploadDao.query(qb.prepare());
			if (infos != null && infos.size() > 0) {
				list = new ArrayList<UploadJob>();
				for (UploadInfoVo bean : infos) {
					list.add(new UploadJob(bean, 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * objectKey is the duplicate check: a job whose key is already stored is not saved again.
	 */
	public void addUploadJob(UploadJob job) {
		try {
			if (!isExist(job))
				uploadDao.createOrUpdate(job.getUploadInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUploadJob(UploadJob job) {
		try {
			UploadInfoVo info = job.getUploadInfo();
			info.setUdate(new Date(System.currentTimeMillis()));
			uploadDao.update(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A job with an empty uploadId skips part removal. Because deletePart catches its own errors,
	 * the job row is deleted even if part removal fails.
	 */
	public void deleteUploadJob(UploadJob job) {
		try {
			String uploadId = job.getUploadInfo().getUploadId();
			if (!TextUtils.isEmpty(uploadId))
				partDao.deletePart(job.getUploadInfo().getUploadId());
			uploadDao.delete(job.getUploadInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed query counts as not existing.
	 */
	private boolean isExist(UploadJob job) {
		try {
			List<UploadInfoVo> list = uploadDao.queryForEq("objectKey",
					job.getUploadInfo().getObjectKey());
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
