/*
 * Builds user-center query URLs by string concatenation or String.format and sends them through
 * HttpHelper, returning its reply text unchanged. Each method stands alone and adds the company id
 * as cuid; arguments go into the URL as given.
 */
package cn.ixnevio.android.handler.request;

import cn.ixnevio.android.net.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class DepartmentRequest {
	
			/**
			 * 获取当前cmp_cu_id 下的所有部门
			 * @param cust_cu_id
			 * @return
			 * @throws Exception
			 */
			public String getAllDepartments(String cust_cu_id) throws Exception{
				String url = "http://ucapi.example/ucapi/v1.0/department" + "?token=YOUR_TOKEN" + "&cuid=" + cust_cu_id;
				
				return HttpHelper.doGet(url);
			}
			
			/**
			 * 获取当前cmp_cu_id 下department_id 部门中所有的员工（不包括子部门成员）
			 * @param dept_id
			 * @param cust_cu_id
			 * @return
			 * @throws Exception 
			 */
			public String getAllUserByDeptID(String dept_id, String cust_cu_id) throws Exception{
				
				// fetch_child is fixed at 0 here, and dept_id is appended as given.
				String url = "http://ucapi.example/ucapi/v1.0/department" + "/user/list?token=YOUR_TOKEN" + "&department_id=" + dept_id + 
						"&fetch_child=0" + "&cuid=" + cust_cu_id;
				
				return HttpHelper.doGet(url);
			}
			
			/**
			 * 根据部门id获取部门信息
			 * @param deptId
			 * @param cuid
			 * @return
			 * @throws Exception
			 */
			public String getDepartmentByDeptID(String deptId,String cuid) throws Exception{
				// The first %s puts deptId into the path; the second puts cuid into the query.
				String url = String.format("http://ucapi.example/ucapi/v1.0/department"+"/%s?token=YOUR_TOKEN"+"&cuid=%s",deptId,cuid);
				return HttpHelper.doGet(url);
			}
			
			
			/**
			 * 获取当前公司下的所有人员  根据cuid，start，limit分页
			 * @param cuid
			 * @param start
			 * @param limit
			 * @return
			 */
			public String getAllUserByCuid(String cuid, int start, int limit) throws Exception{
				// start and limit are appended as decimal text, so start 20 and limit 10 give
				// &start=20&limit=10 after &all=true.
				String url = "http://ucapi.example/ucapi/v1.0/userlist?token=YOUR_TOKEN" + "&cuid=" + cuid + "&all=true" + "&start=" + start + "&limit=" + limit;
				return HttpHelper.doGet(url);
			}
			
			
			/**
			 * Sends the same query as the paged overload, but without start and limit.
			 */
			public String getAllUserByCuid (String cuid) throws Exception {
				String url = "http://ucapi.example/ucapi/v1.0/userlist?token=YOUR_TOKEN" + "&cuid=" + cuid + "&all=true";
				return HttpHelper.doGet(url);
			}
			
			/**
			 * 批量获取用户的信息（分别是USER_ID）
			 * @param cuid
			 * @param user_ids
			 * @return
			 */
			public String getAllUserByCuidAndUserids(String cuid, String[] user_ids) throws Exception{
				Map<String,Object> params = new HashMap<String,Object>();
				// The id array goes into the POST body under user_ids, while cuid stays in the
				// query string.
				params.put("user_ids",user_ids);
				String url = "http://ucapi.example/ucapi/v1.0/userlist?token=YOUR_TOKEN" + "&cuid=" + cuid;
				return HttpHelper.doPost(url, params);
			}
			/**
			 * 单独获取某个user的具体信息（USERID）
			 * @param userid
			 * @param cuid
			 * @return
			 * @throws Exception 
			 */
			public String getUserByid(String userid, String cuid) throws Exception{
				// userid becomes a path segment placed before the query string.
				String url = "http://ucapi.example/ucapi/v1.0/user/" + userid + "?token=YOUR_TOKEN" + "&cuid=" + cuid;
				return HttpHelper.doGet(url);
			}
			
}
