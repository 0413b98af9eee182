/*
 * ORMLite entity mapped to table tb_rules. Each row ties a cuid and a user-type code to an action
 * code, a fields string and an on/off flag, with every column stored as text.
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *  权限实体
 */
@DatabaseTable(tableName = "tb_rules")
public class RulesVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * id = true makes this caller-supplied string the primary key; ORMLite does not generate it,
	 * so it must be unique before a row is created.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String cuid;
	/**
	 * 用户类型如 101
	 */
	@DatabaseField
	private String user_type;
	/**
	 * 用户操作如 101001
	 */
	@DatabaseField
	private String act;
	/**
	 * 所需字段
	 */
	@DatabaseField
	private String fields;
	/**
	 * 是否开启：0 否 1 是
	 */
	@DatabaseField
	private String is_open;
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
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getAct() {
		return act;
	}
	public void setAct(String act) {
		this.act = act;
	}
	public String getFields() {
		return fields;
	}
	public void setFields(String fields) {
		this.fields = fields;
	}
	/**
	 * The value is "0" or "1" as text, so checks must compare strings rather than booleans.
	 */
	public String getIs_open() {
		return is_open;
	}
	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}
	
	

}
