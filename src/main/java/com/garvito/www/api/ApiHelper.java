/*
 * Turns a map into a JSON-like string with single-quoted keys and string values. Lists are passed
 * to createJsonArray, which applies the same per-value rules to each map element and can call back
 * into itself for nested lists. Both methods append into a StringBuffer with a comma after every
 * entry, then strip the last comma before closing.
 */
package com.garvito.www.api;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @project:GarviTo
 * @description:api助手，负责josn的生成
 */
public class ApiHelper {
	/**
	 * Only static helpers, so instantiation is blocked.
	 */
	private ApiHelper(){}
	
	/**
	 * 构建josn
	 * @param map
	 * @return
	 */
	public static <T extends Map<String, Object>> String createJson(T map){
		StringBuffer data = new StringBuffer("{");
		// An empty map returns "{}" at once and nothing is logged.
		if(!map.isEmpty()){
			Set<String> set = map.keySet();
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()){
				String key = iter.next();
				Object value = map.get(key);
				// Backslashes are doubled before quotes are escaped. Reversing the order would
				// also double the backslash just added in front of each quote. Example: a'b\ first
				// becomes a'b\\ and then a\'b\\.
				if(value instanceof String){
					if(((String) value).contains("\\")) {
						value = ((String) value).replace("\\", "\\\\");
					}
					if(((String) value).contains("'")){
						value = ((String) value).replace("'", "\\'");
					}
					data.append("'").append(key).append("':'").append(value).append("',");
				}else if(value instanceof Integer){
					// Integer, Boolean and Double values are written unquoted from their toString,
					// such as 3, true or 2.5. A value of any other type, including null and Long,
					// is skipped with no output.
					data.append("'").append(key).append("':").append(value).append(",");
				}else if(value instanceof Boolean){
					data.append("'").append(key).append("':").append(value).append(",");
				}else if(value instanceof Double){
					data.append("'").append(key).append("':").append(value).append(",");
				}else if(value instanceof List){
					// The cast is unchecked, so a list whose elements are not maps fails with
					// ClassCastException inside createJsonArray.
					data.append("'").append(key).append("':").append(createJsonArray((List<? extends Map<String,Object>>)value)).append(",");
				}
			}
			// Removes the trailing comma. If every value was skipped, the buffer is still "{" and
			// the result is "{}".
			String json = data.charAt(data.length()-1) == ',' ? data.substring(0, data.length()-1) : data.toString();
			json+="}";
			// The whole string is logged at error level under the tag "json".
			Log.e("json", json);
			return json;
		}else{
			return "{}";
		}
	};
	
	/**
	 * 构建josn数组
	 * @param list
	 * @return
	 */
	public static <T extends Map<String, Object>> String createJsonArray(List<T> list){
		StringBuffer data = new StringBuffer("[");
		// An empty list returns "[]".
		if(list.size() != 0){
			for(int i = 0; i < list.size(); i++){
				Map<String, Object> map = list.get(i);
				// An empty map element still emits "{}", so the output has one object per list
				// element.
				if(map.isEmpty()){
					data.append("{},");
					continue;
				}
				data.append("{");
				Set<String> set = map.keySet();
				Iterator<String> iter = set.iterator();
				while(iter.hasNext()){
					String key = iter.next();
					Object value = map.get(key);
					if(value instanceof String){
						if(((String) value).contains("\\")) {
							value = ((String) value).replace("\\", "\\\\");
						}
						if(((String) value).contains("'")){
							value = ((String) value).replace("'", "\\'");
						}
						data.append("'").append(key).append("':'").append(value).append("',");
					}else if(value instanceof Integer){
						data.append("'").append(key).append("':").append(value).append(",");
					}else if(value instanceof Boolean){
						data.append("'").append(key).append("':").append(value).append(",");
					}else if(value instanceof Double){
						data.append("'").append(key).append("':").append(value).append(",");
					}else if(value instanceof List){
						data.append("'").append(key).append("':").append(createJsonArray((List<? extends Map<String,Object>>)value)).append(",");
					}
				}
				// Removes the comma after this object's last pair by rebuilding the buffer. If all
				// values were skipped, the last character is '{' and the object closes as "{}".
				if(data.charAt(data.length()-1) == ',') data = new StringBuffer(data.substring(0, data.length()-1));
				data.append("},");
			}
			// Drops the comma after the final element. The list is non-empty here, so at least one
			// "}," is present.
			data = new StringBuffer(data.substring(0, data.length()-1));
			data.append("]");
			return data.toString();
		}else{
			return "[]";
		}
	};
	
}
