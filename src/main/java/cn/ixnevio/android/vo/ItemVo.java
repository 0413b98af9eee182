/*
 * Serializable pair of integer resource ids, one for an image and one for a text label, used to
 * build list items.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  展示上传、新建等文件夹或文件时的列表项
 */
public class ItemVo implements Serializable{
	
	/**
	 * A fixed serial version id keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2888889882104469182L;
	private int img_res;
	private int text_res;
	public ItemVo(){}
	public ItemVo(int img_res, int text_res) {
		this.img_res = img_res;
		this.text_res = text_res;
	}
	public int getImg_res() {
		return img_res;
	}
	public void setImg_res(int img_res) {
		this.img_res = img_res;
	}
	public int getText_res() {
		return text_res;
	}
	public void setText_res(int text_res) {
		this.text_res = text_res;
	}
	
	

}
