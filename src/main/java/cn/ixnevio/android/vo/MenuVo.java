/*
 * An immutable drop-down menu entry: a key, a display value and an icon resource id, all fixed by
 * the constructor.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  下拉菜单项
 */
public class MenuVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	private int iconRes;

	public MenuVo(String key, String value, int iconRes) {
		this.key = key;
		this.value = value;
		this.iconRes = iconRes;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getIconRes() {
		return iconRes;
	}
}
