/*
 * Parses a registration reply into a page bean with status, error message and a Register holding
 * the successalert and bindloginurl texts.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Register;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class RegisterJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<Register> bean = null;
		
		if(data == null || data.length == 0)
			return (T)bean;
		
		try
		{
			bean = new PageBean<Register>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			// Missing keys become empty strings through optString, so a reply with only a status
			// still yields a Register.
			bean.setData(new Register(
					jo.optString("successalert"),
					jo.optString("bindloginurl")));
		}
		catch(Exception e)
		{
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
