/*
 * Saves and removes ETag records for upload parts, keyed by uploadId; DBUploadDao calls deletePart
 * when it removes an upload job.
 */
package cn.ixnevio.android.handler.dao;

import android.content.Context;

import cn.ixnevio.android.vo.trans.PartETagVo;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.List;

public class DBPartDao extends DBDao {
	public DBPartDao(Context context) {
		super(context);
	}

	/**
	 * Returns null if the query throws.
	 */
	public List<PartETagVo> getPartByUploadId(String uploadId) {
		List<PartETagVo> list = null;
		try {
			list = partDao.queryForEq("uploadId", uploadId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void insertPartETag(PartETagVo part) {
		try {
			partDao.createOrUpdate(part);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every part row with this uploadId in one delete statement.
	 */
	public void deletePart(String uploadId) {
		try {
			DeleteBuilder<PartETagVo, Integer> db = partDao.deleteBuilder();
			db.where().eq("uploadId", uploadId);
			partDao.delete(db.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
