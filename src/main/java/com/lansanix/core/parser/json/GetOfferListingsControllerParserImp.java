/*
 * Parses an offer-listings reply into a page bean whose data is an OfferListings with tier,
 * product id and one OfferItem per object in the offers array.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.OfferItem;
import com.lansanix.bean.OfferListings;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOfferListingsControllerParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<OfferListings> bean = null;
		
		if(data == null || data.length == 0)
			return (T)bean;
		
		try
		{
			bean = new PageBean<OfferListings>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));

			// Set as data even when there is no offers array; in that case its offer list is never
			// set.
			OfferListings ofl = new OfferListings();
			ofl.setTier(jo.optString("tier"));
			ofl.setProductid(jo.optString("productid"));
			
			
			Object jo_data = jo.optJSONArray("offers");
			if(jo_data instanceof JSONArray)
			{
				ArrayList<OfferItem> ofs = new ArrayList<OfferItem>();
				
				JSONArray os = (JSONArray)jo_data;
				
				for(int i = 0;i < os.length();i ++)
				{
					Object obj = os.get(i);
					// Elements that are not JSON objects are skipped instead of failing the parse.
					if(obj instanceof JSONObject)
					{
						JSONObject o = (JSONObject)obj;
						// A missing LandedPriceAmount becomes NaN through optDouble, and missing
						// text fields become empty strings.
						ofs.add(new OfferItem(
								o.optDouble("LandedPriceAmount"),
								o.optString("ItemCondition"),
								o.optString("FulfillmentChannel"), 
								o.optString("ItemSubcondition")));
					}
				}
				
				ofl.setOffers(ofs);
			}
			
			bean.setData(ofl);
		}
		catch(Exception e)
		{
			// Any exception, such as malformed JSON, returns null; nothing is logged here.
			bean = null;
		}
		
		return (T)bean;
	}
}
