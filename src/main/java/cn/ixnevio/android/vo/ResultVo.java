/*
 * Wraps an API result as a status code plus a list of results of type T.
 */
package cn.ixnevio.android.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  接口返回结果：code 为 0 表示成功，未设置时为失败
 */
public class ResultVo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 until set, so a result that is never filled in reads as failure.
	 */
	private int code = -1;

	private ArrayList<T> results = new ArrayList<T>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Returns the live list, never null; callers add to it directly.
	 */
	public List<T> getResults() {
		return results;
	}
}
