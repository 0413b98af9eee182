/*
 * Persists an employee in tb_user through the annotated fields, and carries extra state in fields
 * without annotations, which the table ignores but Java serialization still includes. The
 * departments list starts empty and is filled by callers through getDepartments;
 * getDepartmentNames reads it back as one string. Apart from that method the class is plain
 * getters and setters with no checks on any value.
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  员工（通讯录用户），id 为 cus_user_id_user_id，也是聊天账号
 */
@DatabaseTable(tableName = "tb_user")
public class UserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is stored under column pid rather than id.
	 */
	@DatabaseField(id = true, columnName = "pid")
	private String id;
	@DatabaseField
	private String user_id;
	@DatabaseField
	private String cus_user_id;
	@DatabaseField
	private String name;
	/**
	 * firstChar is stored as given; nothing here derives it from name.
	 */
	@DatabaseField
	private String firstChar;
	/**
	 * department_ids is one string column; this class neither splits it nor links it to the
	 * departments list.
	 */
	@DatabaseField
	private String department_ids;
	@DatabaseField
	private String position;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String telphone;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String email;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String status;
	@DatabaseField
	private String vtype;
	@DatabaseField
	private String from;
	// 权限：2 为受限用户
	@DatabaseField
	private String user_permission = "1";
	@DatabaseField
	private String user_account_name;
	@DatabaseField
	private String user_type;
	@DatabaseField
	private String is_admin;
	@DatabaseField
	private String open_id;
	@DatabaseField
	private String address;
	@DatabaseField
	private String user_pass;
	/**
	 * contactCount is 0 until set.
	 */
	@DatabaseField
	private int contactCount;

	// 以下字段不入库
	private String tempDeptIds;
	/**
	 * Created with the object and never replaced, so getDepartments never returns null;
	 * tempDeptIds above is a separate string from department_ids and lives only in memory.
	 */
	private ArrayList<DepartmentVo> departments = new ArrayList<DepartmentVo>();
	/**
	 * These flags start as false and change only through their own setters.
	 */
	private boolean add;
	private boolean remove;
	private boolean exist;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCus_user_id() {
		return cus_user_id;
	}

	public void setCus_user_id(String cus_user_id) {
		this.cus_user_id = cus_user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getDepartment_ids() {
		return department_ids;
	}

	public void setDepartment_ids(String department_ids) {
		this.department_ids = department_ids;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUser_permission() {
		return user_permission;
	}

	public void setUser_permission(String user_permission) {
		this.user_permission = user_permission;
	}

	public String getUser_account_name() {
		return user_account_name;
	}

	public void setUser_account_name(String user_account_name) {
		this.user_account_name = user_account_name;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(String is_admin) {
		this.is_admin = is_admin;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public String getTempDeptIds() {
		return tempDeptIds;
	}

	public void setTempDeptIds(String tempDeptIds) {
		this.tempDeptIds = tempDeptIds;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns the live list, so changes made by callers show up in getDepartmentNames.
	 */
	public List<DepartmentVo> getDepartments() {
		return departments;
	}

	/**
	 * 所属部门名称，逗号分隔
	 */
	public String getDepartmentNames() {
		StringBuilder sb = new StringBuilder();
		for (DepartmentVo dept : departments) {
			// A comma goes before every name but the first: departments A and B give "A,B", no
			// departments give an empty string, and a null name appears as "null".
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(dept.getName());
		}
		return sb.toString();
	}
}
