package cn.ixnevio.android.handler.trans;

import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.List;

/**
 * 维护传输完成的文件
 *  
 */
public interface TransCompManager {
	
	/**
	 * 获取已经完成的文件队列
	 * @return
	 */
	List<TransCompVo> getAllTransComps();
	
	/**
	 * 添加完成队列
	 * @param compvo
	 */
	void addTransComplete(TransCompVo compvo);

	/**
	 * 删除完成队列中的一个
	 * @param compvo
	 */
	void deleteTransComp(TransCompVo compvo);

	/**
	 * 完成队列改变，订阅者注册
	 * @param observer
	 */
	void registerTransCompObserver(TransCompObserve observer);
	
	/**
	 * 完成队列改变，订阅者注销
	 * @param observer
	 */
	void deregisterTransCompObserver(TransCompObserve observer);
	
	/**
	 * 通知完成队列的改变
	 * @param change_type
	 * @param compVo
	 */
	void notifyObservers(int change_type,TransCompVo compVo);
	
	/**
	 * Returns the provider holding the list. UploadService uses it to record finished uploads.
	 */
	TransCompProvider getTransCompProvider();
	
	/**
	 * delete all transComps
	 * @param fid
	 */
	void deleteAll(String fid);
}
