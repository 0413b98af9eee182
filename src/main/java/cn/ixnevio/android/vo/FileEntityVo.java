/*
 * Serializable record for a folder or file in cloud storage. It holds mapping and ownership
 * fields, entity fields (URL, name, size, hash, extension) and three UI-state flags that start
 * false. Which fields are set depends on the constructor used; the rest remain null until their
 * setters are called.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/**
 *  文件实体
 */
public class FileEntityVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 映射id
	 */
	private String mapping_id;
	/**
	 * 文件id,文件夹id
	 */
	private String lid;
	/**
	 * 文件夹名
	 */
	private String file_name;
	/**
	 * 0-文件夹 ！0-文件
	 */
	private String file_type;
	/**
	 * 文件所有者
	 */
	private String file_owner;
	/**
	 * 文件创建组织
	 */
	private String file_comp_owner;
	/**
	 * 文件的父ID
	 */
	private String file_parent_id;
	/**
	 *文件创建部门ID
	 */
	private String file_org_owner;
	/**
	 * 创建时间
	 */
	private String file_date;
	/**
	 * 文件实体id
	 */
	private String eid;
	/**
	 * 文件实体url
	 */
	private String entity_url;
	/**
	 * 文件实体名字
	 */
	private String entity_name;
	/**
	 * 文件大小：byte
	 */
	private String entity_size;
	/**
	 * 文件hash
	 */
	private String entity_hash;
	/**
	 * 文件后缀：
	 * 图片 png jpg bmp jpeg gif
	 * 视频 avi rm rmvb mov asf mp4 mpeg
	 * 音频 mp3 aif au wav
	 * 文档 doc pdf ods swf
	 * 压缩 zip rar 7z
	 * 其他    
	 */
	private String entity_type;
	/**
	 * 是否展开文件夹，为true 表示已经被展开
	 */
	private boolean isExpand=false;
	/**
	 * 是否被选择或者取消选择上了，默认为false取消选择
	 */
	private boolean isChecked=false;
	/**
	 * 是否开始了编辑：true
	 */
	private boolean isStartEdit=false;
	
	/**
	 * Leaves every string field null and every flag false.
	 */
	public FileEntityVo(){}
	/**
	 * Fills only the folder-level and ownership fields. mapping_id, file_date and every entity
	 * field stay null, which fits entries such as folders that have no file entity.
	 */
	public FileEntityVo(String lid, String file_name, String file_type,
			String file_owner, String file_comp_owner, String file_parent_id,
			String file_org_owner) {
		this.lid = lid;
		this.file_name = file_name;
		this.file_type = file_type;
		this.file_owner = file_owner;
		this.file_comp_owner = file_comp_owner;
		this.file_parent_id = file_parent_id;
		this.file_org_owner = file_org_owner;
	}
	/**
	 * Takes lid before mapping_id, the reverse of the field declaration order. Positional callers
	 * must match this order or the two ids will be swapped silently.
	 */
	public FileEntityVo(String lid, String mapping_id, String file_name,
			String file_type, String file_owner, String file_comp_owner,
			String file_parent_id, String file_org_owner, String file_date,
			String eid, String entity_url, String entity_name,
			String entity_size, String entity_hash, String entity_type) {
		this.lid = lid;
		this.mapping_id = mapping_id;
		this.file_name = file_name;
		this.file_type = file_type;
		this.file_owner = file_owner;
		this.file_comp_owner = file_comp_owner;
		this.file_parent_id = file_parent_id;
		this.file_org_owner = file_org_owner;
		this.file_date = file_date;
		this.eid = eid;
		this.entity_url = entity_url;
		this.entity_name = entity_name;
		this.entity_size = entity_size;
		this.entity_hash = entity_hash;
		this.entity_type = entity_type;
	}
	/**
	 * The accessors below only store and return fields; none checks or converts values.
	 */
	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getMapping_id() {
		return mapping_id;
	}
	public void setMapping_id(String mapping_id) {
		this.mapping_id = mapping_id;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	/**
	 * A file_type of "0" marks a folder and any other value marks a file, so comparisons should be
	 * done on the string.
	 */
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public String getFile_owner() {
		return file_owner;
	}
	public void setFile_owner(String file_owner) {
		this.file_owner = file_owner;
	}
	public String getFile_comp_owner() {
		return file_comp_owner;
	}
	public void setFile_comp_owner(String file_comp_owner) {
		this.file_comp_owner = file_comp_owner;
	}
	public String getFile_parent_id() {
		return file_parent_id;
	}
	public void setFile_parent_id(String file_parent_id) {
		this.file_parent_id = file_parent_id;
	}
	public String getFile_org_owner() {
		return file_org_owner;
	}
	public void setFile_org_owner(String file_org_owner) {
		this.file_org_owner = file_org_owner;
	}

	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getEntity_url() {
		return entity_url;
	}
	public void setEntity_url(String entity_url) {
		this.entity_url = entity_url;
	}
	public String getEntity_name() {
		return entity_name;
	}
	public void setEntity_name(String entity_name) {
		this.entity_name = entity_name;
	}
	/**
	 * The size is a byte count held as text, so callers must parse it before doing any arithmetic,
	 * and a null or non-numeric value would fail there.
	 */
	public String getEntity_size() {
		return entity_size;
	}
	public void setEntity_size(String entity_size) {
		this.entity_size = entity_size;
	}
	public String getEntity_hash() {
		return entity_hash;
	}
	public void setEntity_hash(String entity_hash) {
		this.entity_hash = entity_hash;
	}
	/**
	 * Holds the extension without classifying it; grouping into the image, video and other
	 * categories listed above is left to the reader.
	 */
	public String getEntity_type() {
		return entity_type;
	}
	public void setEntity_type(String entity_type) {
		this.entity_type = entity_type;
	}
	/**
	 * UI state only. It starts false, and none of the constructors sets it.
	 */
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public String getFile_date() {
		return file_date;
	}
	public void setFile_date(String file_date) {
		this.file_date = file_date;
	}
	/**
	 * Selection state starts false for each new instance, whichever constructor is used.
	 */
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	/**
	 * Edit-mode flag that starts false. Nothing here resets it, so callers must clear it
	 * themselves.
	 */
	public boolean isStartEdit() {
		return isStartEdit;
	}
	public void setStartEdit(boolean isStartEdit) {
		this.isStartEdit = isStartEdit;
	}
	
	

}
