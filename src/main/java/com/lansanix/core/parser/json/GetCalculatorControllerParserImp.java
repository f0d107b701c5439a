/*
 * Turns a calculator reply into a page bean carrying status, error message and, when a fees object
 * is present, a Fees bean of profit and cost figures. Each figure is read as a string and
 * converted with Float.valueOf inside its own try block, so one bad or missing value does not stop
 * the others from being read.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.Fees;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class GetCalculatorControllerParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<Fees> pageBean = null;
		
		if(data == null || data.length == 0)
			return (T)pageBean;
		
		try
		{
			pageBean = new PageBean<Fees>();
			
			JSONObject jo = new JSONObject(new String(data));
			pageBean.setStatus(jo.optInt("status"));
			pageBean.setErrorMsg(jo.optString("errormsg"));
			
			// Without a fees object the bean keeps its status and message but has no data.
			Object jo_fees = jo.optJSONObject("fees");
			if(jo_fees instanceof JSONObject)
			{
				JSONObject fs = (JSONObject)jo_fees;
				Fees fees = new Fees();
				
				//净利润
				try
				{
					// optString gives an empty string for a missing key and Float.valueOf throws
					// on that, so the field keeps whatever Fees starts with; a JSON number 12.5
					// becomes the text 12.5 and parses normally.
					fees.setNetprofit(Float.valueOf(fs.optString("netprofit")));
				}
				catch(Exception e) {}
				//佣金
				try
				{
					fees.setCommission(Float.valueOf(fs.optString("commission")));
				}
				catch(Exception e) {}
				//订单处理费
				try
				{
					fees.setOrderhandling(Float.valueOf(fs.optString("orderhandling")));
				}
				catch(Exception e) {}
				//整理包装费
				try
				{
					fees.setPickpack(Float.valueOf(fs.optString("pickpack")));
				}
				catch(Exception e) {}
				//VCF
				try
				{
					fees.setVcf(Float.valueOf(fs.optString("vcf")));
				}
				catch(Exception e) {}
				//WeightBased
				try
				{
					fees.setWeightbased(Float.valueOf(fs.optString("weightbased")));
				}
				catch(Exception e) 
				{
					// weightbased alone is set to -1.0 on any read failure, so "weightbased":"n/a"
					// gives -1.0, while the other fields are left untouched.
					fees.setWeightbased(-1.0F);
				}
				//ShippingCost
				try
				{
					fees.setShippingCost(Float.valueOf(fs.optString("shippingCost")));
				}
				catch(Exception e) 
				{
				}
				//TaxCost
				try
				{
					fees.setTaxCost(Float.valueOf(fs.optString("taxCost")));
				}
				catch(Exception e) 
				{
				}
				//shippingRate
				try
				{
					fees.setShippingrate(Float.valueOf(fs.optString("shippingrate")));
				}
				catch(Exception e) 
				{
				}
				//taxRate
				try
				{
					fees.setTaxrate(Float.valueOf(fs.optString("taxrate")));
				}
				catch(Exception e) 
				{
				}
				
				pageBean.setData(fees);
			}
		}
		catch(Exception e)
		{
			Logger.e("--->UN parser GetCalculatorControllerParserImp err!");
			pageBean = null;
		}
		
		return (T)pageBean;
	}

}
