/*
 * Turns a JSON array of objects into a list of new instances of the sample object's class, setting
 * fields by reflection. A fresh instance is made for each element. Each key whose value is neither
 * null-like nor empty is passed as text to a setter that takes one String and is named set plus
 * the capitalised key. That setter is looked up on the class and then on its direct superclass,
 * and keys without one are ignored.
 */
package com.calrenor.base.json;

import com.calrenor.base.Exception.SdkException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an Operate to map the json string to an Class
 * 
 * @Package：com.calrenor.base.json
 * @ClassName: JsonMapper
 */
public class JsonMapper {
	
	private static JsonMapper instance;
	
	private JsonMapper(){}
	
	public static JsonMapper getInstance() {
		if (instance == null) {
			instance = new JsonMapper();
		}
		return instance;
	}
	
	public List parseJsonArray(String jsonString, final Object object)
			throws JSONException, SdkException, IllegalAccessException, InstantiationException {
		// The text is parsed before the null check, so malformed JSON throws JSONException even
		// when object is null.
		JSONArray jsonArray = new JSONArray(jsonString);
		
		if (object == null) {
			throw new SdkException("Object is null,please init Object");
		}

		List<Object> jsonParsedList = new ArrayList<Object>();
		Object item = null;
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			// object is used only for its class, which needs an accessible no-argument
			// constructor. Every element must be a JSON object, or getJSONObject throws.
			item = object.getClass().newInstance();
			for (Iterator iter = obj.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				Object value = obj.get(key);
				if (value != null) {
					// A JSON null, a string value "null" or "" leaves the setter uncalled, so the
					// field keeps its default.
					if ("null".equals(value) || JSONObject.NULL.equals(value)) {
						continue;
					}

					if ("".equals(value)) {
						continue;
					}
					// Every value goes through String.valueOf, so the number 12 becomes "12" and
					// true becomes "true".
					setField(key, String.valueOf(value), item);
				}
			}
			jsonParsedList.add(item);
		}
		return jsonParsedList;
	}
	
	@SuppressWarnings("rawtypes")
	private static void setField(String key, String value, Object obj) throws SdkException {

		if (value == null || value.length() == 0) {
			return;
		}

		Class objClass = obj.getClass();
		String methodName = toSetterName(key);
		try {
			Method method = objClass.getDeclaredMethod(methodName, String.class);
			method.invoke(obj, value);
		} catch (SecurityException e1) {
			throw new SdkException(e1.getMessage());
		} catch (IllegalArgumentException e2) {
			throw new SdkException(e2.getMessage());
		} catch (IllegalAccessException e3) {
			throw new SdkException(e3.getMessage());
		} catch (InvocationTargetException e4) {
			throw new SdkException(e4.getMessage());
		} catch (NoSuchMethodException e) {

			Class superClass = objClass.getSuperclass();
			try {
				// Only one level up is searched, so a setter declared on a grandparent class is
				// not found.
				Method method2 = superClass.getDeclaredMethod(methodName, String.class);
				method2.invoke(obj, value);
			} catch (SecurityException e5) {
				throw new SdkException(e5.getMessage());
			} catch (NoSuchMethodException e6) {
				// no setter for this key, it is skipped
			} catch (IllegalArgumentException e7) {
				throw new SdkException(e7.getMessage());
			} catch (IllegalAccessException e8) {
				throw new SdkException(e8.getMessage());
			} catch (InvocationTargetException e9) {
				throw new SdkException(e9.getMessage());
			}
		}
	}
	
	private static String toSetterName(String attributeName) {
		char[] chars = attributeName.toCharArray();
		// Subtracting 32 turns an ASCII lowercase first letter into uppercase: "name" gives
		// "setName", while "_id" stays "set_id". The key must not be empty.
		if (chars[0] >= 'a' && chars[0] <= 'z')
			chars[0] -= 32;
		return "set" + new String(chars);
	}

}
