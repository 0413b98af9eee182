package cn.ixnevio.android.handler.trans;

import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.List;

/**
 * The provider of the completed transfers' list.
 * 
 *
 */
public interface TransCompProvider {
	
	/**
	 * Completed transfers list
	 * @return
	 */
	List<TransCompVo> getAllTransComps();
	
	void addTransComplete(TransCompVo compvo);

	void deleteTransComp(TransCompVo compVo);
	
	/**
	 * Clears every completed transfer. The id is passed on to the database layer.
	 */
	void deleteAll(String id);
	
}
