/*
 * Describes one upload task as an ORMLite row of tb_upload. It holds the local source (filePath),
 * where the file goes (objectKey, directory and the filesorgowner and filesowner fields), and
 * progress as uploadedLength out of totalSize. All of it is plain getters and setters with no
 * checks. PartETagVo has an uploadId column too, so finished parts can be queried by this task's
 * value.
 */
package cn.ixnevio.android.vo.trans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 *  上传任务，status：1 等待，2 上传中，3 暂停，4 失败
 */
@DatabaseTable(tableName = "tb_upload")
public class UploadInfoVo implements Serializable {

	/**
	 * Changing this value makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until ORMLite inserts the row and fills in the generated key.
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
	private String filePath;
	@DatabaseField
	private Date udate;
	@DatabaseField
	private String filesorgowner;
	@DatabaseField
	private String filesowner;
	@DatabaseField
	private String directory;
	@DatabaseField
	private String uploadId;
	@DatabaseField
	private long totalSize;
	/**
	 * Nothing here keeps uploadedLength within 0..totalSize, so a caller deriving a percentage
	 * must handle a totalSize of 0 itself.
	 */
	@DatabaseField
	private long uploadedLength;
	/**
	 * A new object holds 0, none of the listed codes, until setStatus is called.
	 */
	@DatabaseField
	private int status;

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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Date getUdate() {
		return udate;
	}

	public void setUdate(Date udate) {
		this.udate = udate;
	}

	public String getFilesorgowner() {
		return filesorgowner;
	}

	public void setFilesorgowner(String filesorgowner) {
		this.filesorgowner = filesorgowner;
	}

	public String getFilesowner() {
		return filesowner;
	}

	public void setFilesowner(String filesowner) {
		this.filesowner = filesowner;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getUploadedLength() {
		return uploadedLength;
	}

	public void setUploadedLength(long uploadedLength) {
		this.uploadedLength = uploadedLength;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
