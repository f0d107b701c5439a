/*
 * Parses a login reply into a page bean with status, error message and a User built from the
 * email, accesskey and privatekey fields.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class UserLoginJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<User> bean = null;
		
		if(data == null || data.length == 0)
			return (T)bean;
		
		try
		{
			bean = new PageBean<User>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			// Missing keys become empty strings, so a failed login reply still yields a User with
			// empty fields alongside its status.
			bean.setData(new User(
					jo.optString("email"),
					jo.optString("accesskey"),
					jo.optString("privatekey")));
		}
		catch(Exception e)
		{
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
