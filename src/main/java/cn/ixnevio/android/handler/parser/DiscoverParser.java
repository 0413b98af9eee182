/*
 * Loads the app list through DiscoverRequest, skips two app ids, sorts the rest and reshapes the
 * list for display. After sorting, a third-party entry is appended at the end. Then every app
 * whose classify type is "3" moves into the children of a new union entry placed first. A non-zero
 * code goes to the handler as message 10001 and returns null, and exceptions go to the listener.
 */
package cn.ixnevio.android.handler.parser;

import android.os.Message;
import android.util.Log;

import cn.ixnevio.android.handler.request.DiscoverRequest;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.AppVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverParser extends BaseDataParser{
	public List<AppVo> getAllApps(String cuid) {
		DiscoverRequest request = new DiscoverRequest();
		List<AppVo> apps = null;
		try {
			String json = request.getAllApps(cuid);
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if(code == 0){
				AppVo app = null;
				apps = new ArrayList<AppVo>();
				JSONArray array = obj.getJSONArray("result");
				for(int i=0; i<array.length(); i++){
					JSONObject subObj = array.getJSONObject(i);
					String app_id = subObj.getString("app_id");
					// Entries with app_id "14" or "24" are skipped. There is no per-entry catch,
					// so a missing field in any other entry ends the loop, and the apps parsed so
					// far are still sorted and returned.
					if(app_id.equals("14") || app_id.equals("24")){
						continue;
					}
					app = new AppVo();
					app.setApp_name(subObj.getString("app_name"));
					app.setApp_id(subObj.getString("app_id"));
					app.setApp_img_url(subObj.getString("app_pic_url"));
					app.setOrder(subObj.getInt("order"));
					app.setApp_classify_type(subObj.getString("app_classify_type"));
					app.setApp_off_img_url(subObj.getString("app_offpic_url"));
					app.setApp_url(subObj.getString("url"));
					app.setApp_content(subObj.getString("content"));
					app.setOnOff(subObj.getInt("onoff"));
					apps.add(app);
				}
			}else{
				Log.i("DiscoverParser", "code = " + code);
				Message mess = mHandler.obtainMessage(10001);
				mess.getData().putString("message", "获取数据失败");
				mHandler.sendMessage(mess);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mExceptionListener.onError(e);
		}
		if (apps == null) {
			return null;
		}
		// Sorting comes first, so the appended third-party entry stays last and the union entry
		// inserted at index 0 stays first.
		Collections.sort(apps, new MyComparator());
		addThirdApps(apps);
		addApprovs(apps);
		return apps;
	}
	
	private void addApprovs(List<AppVo> apps){
		AppVo appVo = new AppVo();
		appVo.setApp_name("通用审批");
		appVo.setUnion(true);
		Iterator<AppVo> iter = apps.iterator();
		while(iter.hasNext()){
			AppVo bean = iter.next();
			if(!StringUtils.isEmpety(bean.getApp_classify_type()) && bean.getApp_classify_type().equals("3")){
				// The iterator walks front to back, so the children keep their sorted order.
				appVo.getChrildrenList().add(bean);
				iter.remove();
			}
		}
		apps.add(0, appVo);
	}
	
	private void addThirdApps(List<AppVo> apps){
		AppVo appvo = new AppVo();
		appvo.setAddThird(true);
		appvo.setApp_name("第三方应用");
		apps.add(appvo);
	}
	
	private void addYunpan(List<AppVo> apps) {
		AppVo appvo = new AppVo();
		appvo.setYunpan(true);
		appvo.setApp_name("公共文件");
		apps.add(appvo);
	}
	
	public class MyComparator implements Comparator<AppVo>{

		@Override
		public int compare(AppVo c1, AppVo c2) {
			// Lower onOff sorts first, then lower order. For example, onOff 0 against 1 gives -1,
			// so the 0 comes first.
			int i = c1.getOnOff() - c2.getOnOff();
			if(i == 0){
				i = c1.getOrder() - c2.getOrder();
			}
			return i;
		}
		
	}
}
