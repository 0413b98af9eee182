/*
 * A location record in tb_loc: a latitude and longitude for one chat account at one time.
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 *  定位记录，fid 为聊天账号
 */
@DatabaseTable(tableName = "tb_loc")
public class LocVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates id on insert, so it stays null until the row is saved.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String fid;
	@DatabaseField
	private Date cdate;
	/**
	 * Both coordinates are 0.0 until set.
	 */
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;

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

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
