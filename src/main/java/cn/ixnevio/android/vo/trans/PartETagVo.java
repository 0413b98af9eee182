/*
 * Records one finished upload part as an ORMLite row of tb_part: its part number, its ETag and the
 * uploadId it was sent under.
 */
package cn.ixnevio.android.vo.trans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *  分片上传已完成的分片
 */
@DatabaseTable(tableName = "tb_part")
public class PartETagVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int partNumber;
	@DatabaseField
	private String eTag;
	@DatabaseField
	private String uploadId;

	/**
	 * ORMLite needs this no-argument constructor to build the rows it reads back.
	 */
	public PartETagVo() {
	}

	/**
	 * partNumber and eTag have no setters, so they are set only here or by ORMLite when it loads a
	 * row.
	 */
	public PartETagVo(int partNumber, String eTag, String uploadId) {
		this.partNumber = partNumber;
		this.eTag = eTag;
		this.uploadId = uploadId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public String geteTag() {
		return eTag;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}
}
