/*
 * Parses a reply that carries only a status and an error message; the bean's data is never set.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class NoneJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<String> bean = null;
		
		// Null or empty input gives null, and text that is not a JSON object is caught and also
		// gives null.
		if(data == null || data.length == 0)
			return (T)bean;
		
		try
		{
			bean = new PageBean<String>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
		}
		catch(Exception e)
		{
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
