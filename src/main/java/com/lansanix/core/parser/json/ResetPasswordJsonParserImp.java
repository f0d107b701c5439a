/*
 * Parses a password reset reply into a page bean whose data is the successalert text.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class ResetPasswordJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<String> bean = null;
		
		if(data == null || data.length == 0)
			return (T)bean;
		
		try
		{
			bean = new PageBean<String>();
			
			JSONObject jo = new JSONObject(new String(data));
			// optInt gives 0 when status is missing or not a number, and optString gives an empty
			// string for a missing errormsg or successalert.
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			bean.setData(jo.optString("successalert"));
		}
		catch(Exception e)
		{
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
