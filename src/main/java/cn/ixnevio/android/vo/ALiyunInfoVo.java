/*
 * Serializable holder for object-storage account details: access id and key, endpoint, bucket and
 * a per-user path prefix. It is filled either through the five-argument constructor or through
 * setters.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;

/** 
 *  阿里云账号信息
 */
public class ALiyunInfoVo implements Serializable{
	private static final long serialVersionUID = 1L;
	// OSS账号
	private String accessId;
	// OSS账号密钥
	private String accessKey;
	// 空间所在地
	private String end_point;
	// 空间名字
	private String bucket;
	// 用户路径前缀
	private String user_url;
	
	/**
	 * All five fields stay null until setters fill them.
	 */
	public ALiyunInfoVo(){}
	/**
	 * The arguments follow the field declaration order, so positional callers must pass the
	 * endpoint before the bucket.
	 */
	public ALiyunInfoVo(String accessId, String accessKey, String end_point,
			String bucket, String user_url) {
		this.accessId = accessId;
		this.accessKey = accessKey;
		this.end_point = end_point;
		this.bucket = bucket;
		this.user_url = user_url;
	}

	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getEnd_point() {
		return end_point;
	}

	public void setEnd_point(String end_point) {
		this.end_point = end_point;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getUser_url() {
		return user_url;
	}

	public void setUser_url(String user_url) {
		this.user_url = user_url;
	}
	
	
	
	

}
