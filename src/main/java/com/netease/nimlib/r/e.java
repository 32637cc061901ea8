/*
 * Wraps org.json reads, writes and parses so that a JSONException never reaches the caller. Failed
 * reads return false, 0 or null instead. Callers therefore cannot tell a missing or mistyped key
 * from a stored false, zero or null, and must check for null where an object, array or string is
 * expected.
 */
package com.netease.nimlib.r;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理工具类
 */
public final class e 
{
	public static final boolean c(JSONObject jso, String key)
	{
		boolean v = false;
		try
		{
			v = jso.getBoolean(key);
		}
		catch (JSONException ignored)
		{			
		}
		// false here means either a stored false or a failed read.
		return v;
	}
	
	public static final int a(JSONObject jso, String key)
	{
		int v = 0;
		try
		{
			v = jso.getInt(key);
		}
		catch (JSONException ignored)
		{			
		}
		return v;
	}
	
	public static final long b(JSONObject jso, String key)
	{
		long v = 0;
		try
		{
			v = jso.getLong(key);
		}
		catch (JSONException ignored)
		{
		}
		return v;		
	}
	
	public static final double d(JSONObject jso, String key)
	{
		double v = 0;
		try
		{
			v = jso.getDouble(key);
		}
		catch (JSONException ignored)
		{			
		}
		return v;
	}
	
	public static final String e(JSONObject jso, String key)
	{
		// null stands for any failure, so callers must null-check before use.
		String v = null;
		try
		{
			v = jso.getString(key);
		}
		catch (JSONException ignored)
		{
		}
		return v;
	}
	
	public static final JSONObject f(JSONObject jso, String key)
	{
		JSONObject v = null;
		try
		{
			v= jso.getJSONObject(key);
		}
		catch (JSONException ignored)
		{			
		}
		return v;
	}
	
	public static final JSONArray g(JSONObject jso, String key)
	{
		JSONArray v = null;
		try
		{
			v = jso.getJSONArray(key);
		}
		catch (JSONException ignored)
		{
		}
		return v;
	}

	/**
	 * Array reads use the same defaults: 0 for a failed long read, null for a failed string read.
	 */
	public static final long b(JSONArray ja, int idx)
	{
		long v = 0;
		try
		{
			v = ja.getLong(idx);
		}
		catch (JSONException ignored)
		{
		}
		return v;
	}	

	public static final String a(JSONArray ja, int idx)
	{
		String v = null;
		try
		{
			v = ja.getString(idx);
		}
		catch (JSONException ignored)
		{
		}
		return v;
	}
	
	/**
	 * The put helpers swallow failures, so a value that cannot be stored leaves the object without
	 * it and gives no signal.
	 */
	public static final void a(JSONObject jso, String key, int v)
	{
		try
		{
			jso.put(key, v);
		}
		catch (JSONException ignored)
		{			
		}
	}
	
	public static final void a(JSONObject jso, String key, long v)
	{
		try
		{
			jso.put(key, v);
		}
		catch (JSONException ignored)
		{
		}
	}
	
	public static final void a(JSONObject jso, String key, String v)
	{
		try
		{
			jso.put(key, v);
		}
		catch (JSONException ignored)
		{
		}
	}
	
	/**
	 * Returns null for text that does not parse, so callers must check before reading fields.
	 */
	public static final JSONObject a(String json)
	{
		JSONObject jsonObject = null;
		try 
		{
			jsonObject = new JSONObject(json);
		} 
		catch (JSONException ignored) 
		{
		}
		return jsonObject;
	}

	public static final JSONArray b(String json)
	{
		JSONArray jsonArray = null;
		try
		{
			jsonArray = new JSONArray(json);
		}
		catch (JSONException ignored)
		{
		}
		return jsonArray;
	}

	/**
	 * Converts each value to its string form. Any Throwable is caught and printed, and the map
	 * built so far is returned, so a failure partway leaves a partial map. A null input returns
	 * null.
	 */
	public static Map<String,String> a(JSONObject jsonObject){
		Map<String,String> map = null;
		try {
			if(jsonObject!=null){
					map = new HashMap<>();
					Iterator<String> it = jsonObject.keys();
					while (it.hasNext()){
						String key = it.next();
						map.put(key,jsonObject.getString(key));
					}

				}
		}
		catch (Throwable ex){
			ex.printStackTrace();
		}
		return map;
}
	
}
