/*
 * Holds total, used and remaining space as given to the constructor; the three values are not
 * checked against each other.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  云盘空间，单位字节
 */
public class UserSpacesVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long total;

	private long used;

	private long left;

	public UserSpacesVo(long total, long used, long left) {
		this.total = total;
		this.used = used;
		this.left = left;
	}

	public long getTotal() {
		return total;
	}

	public long getUsed() {
		return used;
	}

	public long getLeft() {
		return left;
	}
}
