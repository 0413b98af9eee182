/*
 * Keeps the observer list for completed transfers and forwards list operations to a
 * TransCompProviderImpl that it creates. It passes itself to that provider, so the provider can
 * call notifyObservers after each add, delete or clear. The saved records are loaded during this
 * constructor.
 */
package cn.ixnevio.android.handler.trans;

import android.content.Context;

import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.ArrayList;
import java.util.List;

public class TransCompManagerImpl implements TransCompManager {
	
	private List<TransCompObserve> mObservers = null;
	
	private Context mContext;
	
	private TransCompProvider mProvider;

	public TransCompManagerImpl(Context context) {
		super();
		this.mContext = context;		
		mObservers = new ArrayList<TransCompObserve>();
		mProvider = new TransCompProviderImpl(mContext, this);
	}

	/**
	 * 获取完成队列列表
	 */
	@Override
	public List<TransCompVo> getAllTransComps() {
		return mProvider.getAllTransComps();
	}

	/**
	 * 增加完成文件
	 */
	@Override
	public void addTransComplete(TransCompVo compvo) {
		mProvider.addTransComplete(compvo);
	}

	/**
	 * 删除完成文件
	 */
	@Override
	public void deleteTransComp(TransCompVo compVo) {
		mProvider.deleteTransComp(compVo);
	}

	/**
	 * 注册观察者
	 */
	@Override
	public void registerTransCompObserver(TransCompObserve observer) {
		mObservers.add(observer);		
	}

	/**
	 * 注销观察者
	 */
	@Override
	public void deregisterTransCompObserver(TransCompObserve observer) {
		mObservers.remove(observer);
	}

	/**
	 * 通知观察者
	 */
	@Override
	public void notifyObservers(int change_type,TransCompVo compVo) {
		// Observers run in registration order on the caller's thread, and one registered twice is
		// called twice. An observer must not register or deregister inside onChanged, because
		// changing the ArrayList during the for-each loop throws ConcurrentModificationException.
		for (TransCompObserve observer : mObservers) {
			observer.onChanged(change_type,compVo);
		}
	}

	@Override
	public TransCompProvider getTransCompProvider() {
		return mProvider;
	}

	@Override
	public void deleteAll(String fid) {
		mProvider.deleteAll(fid);		
	}

}
