/*
 * Holds the completed-transfer records in memory and mirrors each change to the database through
 * DBTransCompDao, then reports it to the manager's observers. At construction it loads the saved
 * records for the user name stored under the preference key hx_username.
 */
package cn.ixnevio.android.handler.trans;

import android.content.Context;

import cn.ixnevio.android.conf.Constant;
import cn.ixnevio.android.handler.dao.DBTransCompDao;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.trans.TransCompVo;

import java.util.ArrayList;
import java.util.List;

public class TransCompProviderImpl implements TransCompProvider {
	
	private Context mContext;
	
	private List<TransCompVo> mAllTransComps = null;
	
	private PreferencesUtil pref = null;
	
	private DBTransCompDao transDao = null;
	
	private TransCompManager manager = null;
	
	public TransCompProviderImpl(Context context,
			TransCompManager transManager) {
		super();
		this.mContext = context;
		this.manager = transManager;
		this.pref = new PreferencesUtil(mContext);
		mAllTransComps = new ArrayList<TransCompVo>();
		transDao = new DBTransCompDao(mContext);
		loadOldTrans();
	}
	
	private void loadOldTrans(){
		List<TransCompVo> temps = transDao.getAllTrans(pref.getString("hx_username"));
		// A null or empty result leaves the list empty.
		if(temps!=null && temps.size() > 0){
			mAllTransComps.addAll(temps);
		}
	}

	@Override
	public List<TransCompVo> getAllTransComps() {
		// Returns the live list itself, so callers see later changes, and edits made on it bypass
		// the database and observers.
		return mAllTransComps ;
	}

	@Override
	public void addTransComplete(TransCompVo compvo) {
		// Duplicates are detected with TransCompVo.equals and are neither added nor stored, yet
		// observers still get CHANGE_TYPE_ADD.
		if(!mAllTransComps.contains(compvo)){
			mAllTransComps.add(compvo);
			transDao.insertTransComp(compvo);			
		}
		manager.notifyObservers(Constant.TransCompChangedType.CHANGE_TYPE_ADD, compvo);
	}

	@Override
	public void deleteTransComp(TransCompVo compVo) {
		// Removal uses TransCompVo.equals. The database delete and the notification happen even
		// when nothing was removed.
		mAllTransComps.remove(compVo);
		transDao.deleteTransComp(compVo);		
		manager.notifyObservers(Constant.TransCompChangedType.CHANGE_TYPE_DEL, compVo);
	}
	
	@Override
	public void deleteAll(String id) {
		// Clears the whole in-memory list whatever id is given, while the database delete is keyed
		// by id. Observers then get CHANGE_TYPE_CLEAR with a null record.
		mAllTransComps.clear();
		transDao.deleteAll(id);		
		manager.notifyObservers(Constant.TransCompChangedType.CHANGE_TYPE_CLEAR, null);
	}


}
