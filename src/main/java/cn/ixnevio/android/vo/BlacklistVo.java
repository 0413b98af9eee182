/*
 * ORMLite entity mapped to table tb_black. Each row links a cuid, ucid and tid to a blacklist flag
 * stored as the string "1" or "0".
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *  黑名单实体
 */
@DatabaseTable(tableName = "tb_black")
public class BlacklistVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * With id = true, this string is the primary key and ORMLite does not generate it, so each row
	 * needs a unique id set before it is created.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String cuid;
	@DatabaseField
	private String ucid;
	@DatabaseField
	private String tid;
	/**
	 * 是否是黑名单1:是，0：否
	 */
	@DatabaseField
	private String is_black;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public String getUcid() {
		return ucid;
	}
	public void setUcid(String ucid) {
		this.ucid = ucid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}

	/**
	 * The flag is kept as text, so callers compare it against "1" and "0" rather than a boolean.
	 */
	public String getIs_black() {
		return is_black;
	}
	public void setIs_black(String is_black) {
		this.is_black = is_black;
	}

}
