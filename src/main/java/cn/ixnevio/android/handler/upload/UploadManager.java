package cn.ixnevio.android.handler.upload;

import cn.ixnevio.android.vo.trans.UploadInfoVo;

import java.util.List;

/**
 * Observers receive change types 1 added or started, 2 progress or state, 3 completed, 4 deleted.
 */
public interface UploadManager {
	
	/**
	 * 获取队列中正在上传的文件
	 * @return
	 */
	List<UploadJob> getUploadTask();
	/**
	 * 获取所有上传任务
	 * @return
	 */
	List<UploadJob> getAllUploads();
	/**
	 * 删除一个上传任务
	 * @param job
	 */
	void deleteUpload(UploadJob job);
	/**
	 * 暂停一个在上传中的文件
	 * @param job
	 */
	void pause(UploadJob job);
	
	/**
	 * 添加一个上传任务
	 * @param entry
	 * @param isAdd 是否添加到队列中
	 */
	void upload(UploadInfoVo entry, boolean isAdd);
	
	/**
	 * 获取上传队列提供类
	 * @return
	 */
	UploadProvider getUploadProvider();
	
	/**
	 * 注册上传队列观察者
	 * @param observer
	 */
	void registerUpObserver(UploadObserver observer);
	
    /**
     * Removes one registration of the observer.
     */
    void deregisterUploadObserver(UploadObserver observer);
	
	/**
	 * 通知上传队列的改变
	 * @param change_type
	 * @param job
	 */
	void notifyObservers(int change_type, UploadJob job);
}
