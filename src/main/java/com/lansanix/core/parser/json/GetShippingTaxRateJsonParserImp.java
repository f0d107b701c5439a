/*
 * Parses a shipping and tax rate reply into a page bean holding status, error message and a
 * ShippingTaxRate built from two top-level numbers.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.ShippingTaxRate;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class GetShippingTaxRateJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<ShippingTaxRate> bean = null;
		
		if(data == null || data.length == 0)
			return (T) bean;
		
		try
		{
			bean = new PageBean<ShippingTaxRate>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			// optDouble returns NaN for a missing or non-numeric rate, so such a reply still
			// parses, with NaN in that slot.
			ShippingTaxRate str = new ShippingTaxRate(
					jo.optDouble("shippingrate"),
					jo.optDouble("taxrate"));
			
			bean.setData(str);
		}
		catch(Exception e)
		{
			Logger.i("--->UN DefaultListStringJsonParserImp.parser err!");
			
			bean = null;
		}
		
		return (T)bean;
	}
}
