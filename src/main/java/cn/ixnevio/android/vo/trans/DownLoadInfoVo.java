/*
 * Holds one ORMLite-mapped row of the tb_download table as a plain bean whose getters and setters
 * add no logic. ORMLite reads and writes each @DatabaseField through it, and Serializable lets a
 * whole row be passed around as one object.
 */
package cn.ixnevio.android.vo.trans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 *  下载任务，status：1 等待，2 下载中，3 暂停，4 失败
 */
@DatabaseTable(tableName = "tb_download")
public class DownLoadInfoVo implements Serializable {

	/**
	 * Changing this value makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the row is first created, when ORMLite fills in the generated key.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String fid;
	@DatabaseField
	private String objectKey;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String fileUrl;
	@DatabaseField
	private Date udate;
	@DatabaseField
	private int status;
	/**
	 * The column takes the field's name as spelled, so renaming the field changes the column
	 * ORMLite looks for.
	 */
	@DatabaseField
	private long fileSzie;
	@DatabaseField
	private long currentSize;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public Date getUdate() {
		return udate;
	}

	public void setUdate(Date udate) {
		this.udate = udate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getFileSzie() {
		return fileSzie;
	}

	public void setFileSzie(long fileSzie) {
		this.fileSzie = fileSzie;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}
}
