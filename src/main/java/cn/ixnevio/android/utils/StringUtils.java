/*
 * Static helpers for blank-string checks, date reformatting, great-circle distance, Gson
 * serialization, phone-number matching, dp-to-pixel conversion and salted password digests.
 * getObjSize builds on toJsonString and isEmpety, so a null JSON result becomes -1. checkPassword
 * only works on strings in the salt:digest form that hashPassword produces, and both call the
 * shared pbkdf2 helper with the same parameters.
 */
package cn.ixnevio.android.utils;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class StringUtils {
	
	/**
	 * 字符串是否为空,如果字符本身是空格也返回true
	 * @param msg
	 * @return
	 */
	public static boolean isEmpety(String msg){
		boolean result=false;
		// Trimming first means a string of only spaces, such as "   ", counts as empty, just like
		// null and "".
		if(msg==null||"".equals(msg.trim())){
			result=true;
		}
		return result;	
	}
	/**
	 * 获取验证标识
	 * @param ucid
	 * @param cuid
	 */
	public static String getIdentifier(String ucid,String cuid){
		// The two ids are joined with fixed literals in this order, so swapping ucid and cuid
		// gives a different identifier.
		String f = ucid+"wbb"+cuid+"yunapp";
		return new Md5Utils(f).compute();
	}
	/**
	 * 将yyyyMMdd格式的日期转换为yyyy年MM月dd日，解析失败返回null
	 * @param dateS
	 * @return
	 */
	public static String convertDateFormat(String dateS){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy年MM月dd日");
		String date=null;
		// A null argument makes parse throw, and the catch below turns that into a null result,
		// the same as for unparseable text.
		try {
			Date d=sdf.parse(dateS);
			date=sdf2.format(d);
		} catch (Exception e) {
		}
		return date;
	}
	/**
	 *  利用开方来计算两点间的距离（米）
	 * @param long1
	 * @param lat1
	 * @param long2
	 * @param lat2
	 * @return
	 */
	public  static double Distance(double long1, double lat1, double long2,double lat2) {  
	    // Uses the haversine formula with the equatorial radius in meters. For example, two points
	    // on the equator one degree of longitude apart give b ≈ 0.017453 and sb2 ≈ 0.0087265, so d
	    // ≈ 2 × 6378137 × 0.0087266 ≈ 111319 m.
	    double a, b, R;  
	    R = 6378137; // 地球半径  
	    lat1 = lat1 * Math.PI / 180.0;  
	    lat2 = lat2 * Math.PI / 180.0;  
	    a = lat1 - lat2;  
	    b = (long1 - long2) * Math.PI / 180.0;  
	    double d;  
	    double sa2, sb2;  
	    sa2 = Math.sin(a / 2.0);  
	    sb2 = Math.sin(b / 2.0);  
	    d = 2 * R  
	            * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)  
	                    * Math.cos(lat2) * sb2 * sb2));  
	    return d;  
	}  
	/**
	 * 将对象转换为json
	 * @param list
	 * @return
	 */
	public static String toJsonString(List list){
		String str=null;
		// An empty list gives null rather than "[]", so callers cannot tell an empty list from a
		// null one.
		if(list!=null&&list.size()>0){
			Gson gson=new Gson();
			str=gson.toJson(list);
		}
		return str;
	}
	/**
	 * A List whose static type is Object resolves to this overload, so an empty list passed that
	 * way serializes to "[]" instead of null.
	 */
	public static String toJsonString(Object obj){
		String str=null;
		if(obj!=null){
			Gson gson=new Gson();
			str=gson.toJson(obj);
		}
		return str;
	}
	
	/**
	 * 返回list的json所占的空间
	 * @param list
	 * @return
	 */
	public static int getObjSize(List list){
		String str=toJsonString(list);
		int size =0;
		// Null JSON, which comes from null input or from an empty list in the List overload, maps
		// to -1. Otherwise the result counts UTF-16 characters, not bytes, so the list ["a"] gives
		// 5.
		if(isEmpety(str))
			size=-1;
		else
			size=str.length();
		return size;
	}
	/**
	 * 返回对象的json所占的空间
	 * @param obj
	 * @return
	 */
	public static int getObjSize(Object obj){
		String str=toJsonString(obj);
		int size =0;
		if(isEmpety(str))
			size=-1;
		else
			size=str.length();
		return size;
	}
	public static String replaceUnline(String url){
		// replaceAll treats "_" as a regex, which here matches only the literal underscore, so
		// "a_b" becomes "a%5Fb".
		url=url.replaceAll("_", "%5F");
		return url;
	}
	public static boolean isMobileNO(String mobiles){
		// Accepts exactly 11 digits starting 13, 15, 17 or 18. The class [^4,\D] excludes 4, the
		// comma and non-digits, so "15412345678" fails while "15012345678" passes.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

		}
	/**
	 * dip,px转化
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 密码的加盐摘要，本地只保存它，形如 盐:摘要
	 */
	public static String hashPassword(String psd) {
		byte[] salt = new byte[16];
		// Each call draws a fresh 16-byte salt, so hashing the same password twice gives different
		// stored strings.
		new SecureRandom().nextBytes(salt);
		return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + pbkdf2(psd, salt);
	}

	/**
	 * 输入的密码是否与 hashPassword 保存的摘要一致
	 */
	public static boolean checkPassword(String psd, String stored) {
		// Base64 output never contains ':', so the first colon is the separator. Null input, a
		// missing colon, or one at index 0 all make the method return false.
		int i = stored == null ? -1 : stored.indexOf(':');
		return i > 0 && pbkdf2(psd, Base64.decode(stored.substring(0, i), Base64.NO_WRAP)).equals(stored.substring(i + 1));
	}

	private static String pbkdf2(String psd, byte[] salt) {
		try {
			// The iteration count, key length and algorithm must stay the same as when a digest
			// was stored; any change makes every earlier digest fail checkPassword.
			PBEKeySpec spec = new PBEKeySpec(psd.toCharArray(), salt, 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked crypto exceptions are wrapped as unchecked, so callers of hashPassword and
			// checkPassword see an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
