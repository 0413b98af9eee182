/*
 * ORMLite join entity for table tb_user_dept, linking one DepartmentVo to one UserVo per row. The
 * public column-name constants let query code refer to the same column names used in the
 * annotations.
 */
package cn.ixnevio.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

//用户与部门的关联表
@DatabaseTable(tableName = "tb_user_dept")
public class UserDeptVo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 自增主键
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * These constants are also used as the columnName values below, so renaming one changes both
	 * the schema and the queries that use it.
	 */
	public static final String DEPT_ID_FIELD_NAME = "dept_id";
	public static final String USER_ID_FIELD_NAME = "user_id";

	// 外键，对应部门
	@DatabaseField(foreign = true, columnName = DEPT_ID_FIELD_NAME)
	private DepartmentVo dept;

	// 外键，对应用户
	@DatabaseField(foreign = true, columnName = USER_ID_FIELD_NAME)
	private UserVo user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public DepartmentVo getDept() {
		return dept;
	}

	public void setDept(DepartmentVo dept) {
		this.dept = dept;
	}

	public UserVo getUser() {
		return user;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}

}
