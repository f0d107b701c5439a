/*
 * Parses a search reply into a page bean whose data is a list of WaresItem, one per object in the
 * listings array, each filled from that object's listing fields.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWaresListJsonParserImp implements IParser
{
	@Override
	public <T> T parser(byte[] data)
	{
		PageBean<ArrayList<WaresItem>> bean = null;
		
		// This parser has no null or empty check, but both still end as null: new String(null)
		// throws NullPointerException and empty text fails JSON parsing, so both reach the catch
		// and log an error.
		try 
		{
			bean = new PageBean<ArrayList<WaresItem>>();
			
			JSONObject jo = new JSONObject(new String(data));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("errormsg"));
			
			Object o_listings = jo.optJSONArray("listings");
			if(o_listings instanceof JSONArray)
			{
				JSONArray ja = (JSONArray)o_listings;
				ArrayList<WaresItem> ws = new ArrayList<WaresItem>();
				// The variable is reused, but a new WaresItem is created for each element, so the
				// list holds separate objects.
				WaresItem item = null;
				for(int i = 0;i < ja.length();i ++)
				{
					Object listingsObject = ja.get(i);
					// Non-object elements are skipped, so the list can be shorter than the array.
					if(listingsObject instanceof JSONObject)
					{
						JSONObject ji = (JSONObject)listingsObject;
						
						item = new WaresItem();
						item.setImgUrl(ji.optString("ImageUrl"));
						item.setTitle(ji.optString("Title"));
						// optLong gives 0 for missing counts and rank, optDouble gives NaN for
						// missing prices and package sizes, and ListPrice stays text.
						item.setSalesRank(ji.optLong("SalesRank"));
						item.setAsin(ji.optString("Asin"));
						item.setAuthor(ji.optString("Author"));
						item.setListPrice(ji.optString("ListPrice"));
						item.setProductCategory(ji.optString("ProductCategory"));
						item.setOffersAny(ji.optLong("OffersAny"));
						item.setOffersNew(ji.optLong("OffersNew"));
						item.setOffersUsed(ji.optLong("OffersUsed"));
						item.setCompetitivePriceNew(ji.optDouble("CompetitivePriceNew"));
						item.setCompetitivePriceUsed(ji.optDouble("CompetitivePriceUsed"));
						item.setPackageLength(ji.optDouble("PackageLength"));
						item.setPackageWidth(ji.optDouble("PackageWidth"));
						item.setPackageHeight(ji.optDouble("PackageHeight"));
						item.setPackageWeight(ji.optDouble("PackageWeight"));
						ws.add(item);
					}
				}
				
				bean.setData(ws);
			}
		} 
		catch (Exception e) 
		{
			Logger.e("--->UN 搜索列表解析失败！");
			bean = null;
		}
		
		return (T)bean;
	}
}
