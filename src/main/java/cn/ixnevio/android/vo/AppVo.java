/*
 * Serializable description of one app entry, with display text, image URLs, a jump link, flags and
 * a display order. The entries can nest through chrildrenList to form a tree. setOnOff also
 * rewrites isBuy, so the order in which the two setters are called decides the final isBuy value.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  应用
 */
public class AppVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 *  应用id
	 */
	private String app_id;
	/**
	 *  应用名字
	 */
	private String app_name;
	/**
	 *  应用内容
	 */
	private String app_content;
	/**
	 *  应用图片url
	 */
	private String app_img_url;
	/**
	 *  应用跳转链接
	 */
	private String app_url;
	/**
	 * 是否是免费
	 */
	private boolean isBuy=false;
	/**
	 * 是否应该添加第三个tab
	 */
	private boolean isAddThird=false;
	/**
	 * 是否是第三方应用
	 */
	private boolean isUnion=false;
	/**
	 * 是否是云盘应用
	 */
	private boolean isYunpan=false;
	/**
	 * 现在有没有开通此应用：0为开通灰色禁用，1为开通圆角绿色
	 */
	private int onOff;
	/**
	 * 服务app关闭状态的图标
	 */
	private String app_off_img_url;
	/**
	 *  类型 -1 其他 !-1是第三方应用
	 */
	private String app_classify_type;
	/**
	 * 显示顺序
	 */
	private int order;
	
	/**
	 * 显示为一个根节点，children为子节点
	 */
	private List<AppVo> chrildrenList=new ArrayList<AppVo>();
	/**
	 * Getters and setters below simply store and return their fields, except setOnOff, which also
	 * updates isBuy.
	 */
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getApp_content() {
		return app_content;
	}
	public void setApp_content(String app_content) {
		this.app_content = app_content;
	}
	public String getApp_img_url() {
		return app_img_url;
	}
	public void setApp_img_url(String app_img_url) {
		this.app_img_url = app_img_url;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
	public boolean isBuy() {
		return isBuy;
	}
	/**
	 * Calling setOnOff after this overwrites whatever value was set here.
	 */
	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}
	public int getOnOff() {
		return onOff;
	}
	/**
	 * onOff 0 forces isBuy to true and any other value forces it to false. For example,
	 * setOnOff(1) followed by setBuy(true) leaves isBuy true, but the reverse order leaves it
	 * false.
	 */
	public void setOnOff(int onOff) {
		this.onOff = onOff;
		if(onOff==0){
			isBuy=true;
		}else{
			isBuy=false;
		}
	}
	public boolean isAddThird() {
		return isAddThird;
	}
	public void setAddThird(boolean isAddThird) {
		this.isAddThird = isAddThird;
	}
	public String getApp_off_img_url() {
		return app_off_img_url;
	}
	public void setApp_off_img_url(String app_off_img_url) {
		this.app_off_img_url = app_off_img_url;
	}
	public String getApp_classify_type() {
		return app_classify_type;
	}
	public void setApp_classify_type(String app_classify_type) {
		this.app_classify_type = app_classify_type;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * Returns the live list rather than a copy, so adding to it changes this node's children
	 * directly.
	 */
	public List<AppVo> getChrildrenList() {
		return chrildrenList;
	}
	/**
	 * Replacing the list with null removes the non-null default, and later calls to
	 * getChrildrenList would then return null.
	 */
	public void setChrildrenList(List<AppVo> chrildrenList) {
		this.chrildrenList = chrildrenList;
	}
	public boolean isUnion() {
		return isUnion;
	}
	public void setUnion(boolean isUnion) {
		this.isUnion = isUnion;
	}
	public boolean isYunpan() {
		return isYunpan;
	}
	public void setYunpan(boolean isYunpan) {
		this.isYunpan = isYunpan;
	}
	
	
	
}
