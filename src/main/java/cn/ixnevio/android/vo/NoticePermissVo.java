/*
 * Serializable pair of string permission values, one for sending and one for administration, set
 * through the constructor or setters.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  公告权限
 */
public class NoticePermissVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 发送部门
	 */
	private String IsSend;
	/**
	 * 可构建部门
	 */
	private String IsAdmin;
	
	public NoticePermissVo(){}
	/**
	 * The argument order is isAdmin then isSend, the reverse of the field declaration order.
	 */
	public NoticePermissVo(String isAdmin,String isSend){
		this.IsAdmin=isAdmin;
		this.IsSend=isSend;
	}
	public String getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}
	public String getIsSend() {
		return IsSend;
	}
	public void setIsSend(String isSend) {
		IsSend = isSend;
	}
	
	
}
