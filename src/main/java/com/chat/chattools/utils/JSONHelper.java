/*
 * Converts objects to JSON and back by reflection. toValue walks every non-static, non-synthetic
 * field of the class and its superclasses, stopping before Object; toObject fills a fresh instance
 * the same way, with convert shaping each JSON value to the field's type. Both directions take
 * keys from getKey, so one naming rule holds for writing and reading. The public methods catch
 * every failure, print it and return null.
 */
package com.chat.chattools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 对象与JSON互转：取对象（含父类）的字段，字段名即key，@JsonField(name)可改名；
 * 支持嵌套对象和数组
 */
public class JSONHelper {

	/**
	 * 对象转JSON字符串（值为null的字段不输出）
	 */
	public static String toJSON(Object obj) {
		try {
			// String.valueOf on the JSONObject or JSONArray gives its compact JSON text; a String,
			// number or boolean passed at top level comes back as its plain string.
			return String.valueOf(toValue(obj));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON字符串转对象；不是JSON时返回null
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			return clazz.cast(toObject(new JSONObject(json), clazz));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object toValue(Object obj) throws Exception {
		if (obj == null) {
			// JSONObject.NULL keeps a null array element in its slot as JSON null; null fields
			// never reach this point because the field loop skips them.
			return JSONObject.NULL;
		}
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj;
		}
		if (obj.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0, len = Array.getLength(obj); i < len; i++) {
				array.put(toValue(Array.get(obj, i)));
			}
			return array;
		}
		JSONObject json = new JSONObject();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!isJsonField(field)) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(obj);
				if (value != null) {
					json.put(getKey(field), toValue(value));
				}
			}
		}
		return json;
	}

	private static Object toObject(JSONObject json, Class<?> clazz) throws Exception {
		// newInstance needs an accessible no-argument constructor; without one the exception ends
		// parseObject with null.
		Object obj = clazz.newInstance();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String key = getKey(field);
				// A key that is absent or holds JSON null leaves the field at the value the
				// constructor gave it.
				if (!isJsonField(field) || json.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				field.set(obj, convert(json.get(key), field.getType()));
			}
		}
		return obj;
	}

	/**
	 * 把JSON值转成字段的类型
	 */
	private static Object convert(Object value, Class<?> type) throws Exception {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type.isArray()) {
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(type.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, convert(array.get(i), type.getComponentType()));
			}
			return result;
		}
		if (value instanceof JSONObject) {
			return toObject((JSONObject) value, type);
		}
		// 数字、布尔原样赋值
		return value;
	}

	private static boolean isJsonField(Field field) {
		return !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic();
	}

	private static String getKey(Field field) {
		JsonField jf = field.getAnnotation(JsonField.class);
		if (jf != null && jf.name().length() > 0) {
			return jf.name();
		}
		return field.getName();
	}
}
