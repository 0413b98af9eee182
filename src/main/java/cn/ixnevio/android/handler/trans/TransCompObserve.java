/*
 * Callback for completed-list changes, given the change type and the affected record.
 */
package cn.ixnevio.android.handler.trans;

import cn.ixnevio.android.vo.trans.TransCompVo;

/**
 * 完成队列观察类
 *  
 */
public interface TransCompObserve {
	
	void onChanged(int change_type,TransCompVo compVo);

}
