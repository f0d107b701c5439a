/*
 * Parses a JSON server reply into a page bean holding status, error message and a list of supplier
 * strings from the suppliers array.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultListStringJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<ArrayList<String>> bean = null;
		
		if(data == null || data.length == 0)
			return (T) bean;
		
		try
		{
			bean = new PageBean<ArrayList<String>>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			// optJSONArray yields null when the key is missing or not an array, so the instanceof
			// check covers both and data stays unset.
			Object jo_data = jo.optJSONArray("suppliers");
			if(jo_data instanceof JSONArray)
			{
				ArrayList<String> vs = new ArrayList<String>();
				
				JSONArray sps = (JSONArray)jo_data;
				
				for(int i = 0;i < sps.length();i ++)
				{
					String value = String.valueOf(sps.get(i));
					// String.valueOf turns JSON null into the text null, so nulls are skipped, and
					// so is any literal null string in any letter case: ["A",null,"B"] gives A, B.
					if(value.equalsIgnoreCase("null"))
						continue;
							
					vs.add(value);
				}
				
				bean.setData(vs);
			}
		}
		catch(Exception e)
		{
			Logger.i("--->UN DefaultListStringJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
