// Stand-in for the MoPub SDK's JSON helpers (not served): hands on to org.json.
package com.mopub.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Json
{
	public static String mapToJsonString(Map<String, String> map)
	{
		return map == null ? "{}" : new JSONObject(map).toString();
	}

	public static String[] jsonArrayToStringArray(String jsonString)
	{
		try
		{
			JSONArray array = new JSONArray(jsonString);
			String[] result = new String[array.length()];
			for (int i = 0; i < array.length(); i++)
			{
				result[i] = array.getString(i);
			}
			return result;
		} catch (JSONException | NullPointerException e)
		{
			return new String[0];
		}
	}
}
