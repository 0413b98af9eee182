/*
 * A department row kept in tb_dept, with plain getters and setters and no checks on any value. Its
 * primary key id is stored under column pid and is the only field that equals and hashCode use.
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *  部门，id 为 cus_user_id_dept_id，parent_id 为 "0" 的是顶级部门
 */
@DatabaseTable(tableName = "tb_dept")
public class DepartmentVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, columnName = "pid")
	private String id;
	@DatabaseField
	private String dept_id;
	@DatabaseField
	private String name;
	/**
	 * order is a plain int and is 0 until set.
	 */
	@DatabaseField
	private int order;
	@DatabaseField
	private String parent_id;
	@DatabaseField
	private String path;
	@DatabaseField
	private String cus_user_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDept_id() {
		return dept_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCus_user_id() {
		return cus_user_id;
	}

	public void setCus_user_id(String cus_user_id) {
		this.cus_user_id = cus_user_id;
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests only on id; when id is null, equals is always false and hashCode gives 0,
		// so such objects never match one another in collections.
		return o instanceof DepartmentVo && id != null && id.equals(((DepartmentVo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
