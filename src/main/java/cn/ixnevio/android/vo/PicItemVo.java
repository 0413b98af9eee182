/*
 * Serializable picture entry holding a local file path, an optional upload path and a selection
 * flag that starts false.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  显示图片文件
 */
public class PicItemVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 图片路径
	 */
	private String filePath;
	/**
	 * 记录已经选择上传的图片
	 * 云存储文件夹下的图片uploadPath= id_entityName;
	 */
	private String uploadPaht;
	/**
	 * 是否被选中
	 */
	private boolean isChecked=false;
	 
	
	public PicItemVo(){}
	/**
	 * Sets only the path, leaving uploadPaht null and the entry unchecked.
	 */
	public PicItemVo(String filePath) {
		super();
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getUploadPaht() {
		return uploadPaht;
	}
	/**
	 * Per the field note, cloud-folder images are expected in the id_entityName form. Nothing here
	 * enforces that.
	 */
	public void setUploadPaht(String uploadPaht) {
		this.uploadPaht = uploadPaht;
	}
	
	

}
