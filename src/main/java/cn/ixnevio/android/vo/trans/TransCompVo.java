/*
 * Stores one transfer that has ended as an ORMLite row of tb_trans_comp. It carries both filePath
 * and fileUrl, so the same table serves downloads and uploads, and the type field tells which kind
 * a row is.
 */
package cn.ixnevio.android.vo.trans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 *  已完成的传输，type：1 下载，2 上传
 */
@DatabaseTable(tableName = "tb_trans_comp")
public class TransCompVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until inserted, then the key ORMLite generates.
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
	private String fileUrl;
	/**
	 * A new object holds 0 until setType is called, which is neither of the two listed codes.
	 */
	@DatabaseField
	private int type;
	/**
	 * Spelled fileSize here but fileSzie in DownLoadInfoVo, so code copying between the two must
	 * use the getter names as they stand.
	 */
	@DatabaseField
	private long fileSize;
	@DatabaseField
	private Date cdate;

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

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}
}
