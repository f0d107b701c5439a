/*
 * Single shared entry point through which screens send every server request. Each request method
 * builds one task object from its arguments, attaches the caller's callback as the task listener,
 * and queues it on the HttpApiEngine held by the instance, returning whatever addTask returns.
 * Callers get the instance from i() and must call init() before any request method: until then
 * httpApiEngine is null and every request throws NullPointerException. unInit() shuts the engine
 * down.
 */
package com.lansanix.core;

import com.lansanix.api.HttpApiEngine;
import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.core.task.AddCostControllerTask;
import com.lansanix.core.task.AddShippingTaxRateControllerTask;
import com.lansanix.core.task.AddSupplierControllerTask;
import com.lansanix.core.task.AddToBuyListControllerTask;
import com.lansanix.core.task.CalculatorControllerTask;
import com.lansanix.core.task.GetOfferListingsControllerTask;
import com.lansanix.core.task.GetShippingTaxRateControllerTask;
import com.lansanix.core.task.GetSupplierControllerTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.core.task.PasswordResetControllerTask;
import com.lansanix.core.task.RegisterControllerTask;
import com.lansanix.core.task.SearchWaresListTask;
import com.lansanix.utils.Logger;

public class GlobalApiTask
{
	private static final String TAG = "GlobalApiTask";
	
	//单例对象
	private static GlobalApiTask apiLogic = null;
	//HTTP引擎
	private HttpApiEngine httpApiEngine = null;
	
	/**
	 * Private, so i() is the only way to obtain an instance.
	 */
	private GlobalApiTask()
	{
		
	}

	/**
	 * 登录
	 * @param email
	 * @param pw
	 * @param callBack
	 * @return
	 */
	public int Login(String email,String pw,LoginTask.CallBack callBack)
	{
		LoginTask task = new LoginTask(email,pw);
		// The callback is attached before addTask, so it is already on the task when the engine
		// receives it.
		task.setTaskListener(callBack);
		// The int result comes straight from the engine's addTask and is passed through unchanged;
		// every request method below follows the same pattern.
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * 注册
	 * @param email
	 * @param pw
	 * @param callBack
	 * @return
	 */
	public int register(String email,String pw,RegisterControllerTask.CallBack callBack)
	{
		RegisterControllerTask task = new RegisterControllerTask(email,pw);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * 重置密码
	 * @param email
	 * @param callBack
	 * @return
	 */
	public int resetPassword(String email,PasswordResetControllerTask.CallBack callBack)
	{
		PasswordResetControllerTask task = new PasswordResetControllerTask(email);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * 搜索
	 * @param key
	 * @param callBack
	 * @return
	 */
	public int search(String key,SearchWaresListTask.CallBack callBack)
	{
		SearchWaresListTask task = new SearchWaresListTask(key);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * GetOfferListingsController
	 * @param asin
	 * @param category
	 * @param listPrice
	 * @param callBack
	 * @return
	 */
	public int getOfferListings(String asin,String category,String listPrice,GetOfferListingsControllerTask.CallBack callBack)
	{
		GetOfferListingsControllerTask task = new GetOfferListingsControllerTask(asin,category,listPrice);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * 获得报价信息（净利润和费用）
	 * @param asin
	 * @param channelType
	 * @param listPrice
	 * @param cost
	 * @param callBack
	 * @return
	 */
	public int getCalculator(String asin,String channelType,String listPrice,String cost,CalculatorControllerTask.CallBack callBack)
	{
		// All four values, including prices and cost, travel as strings; nothing is parsed or
		// checked here.
		CalculatorControllerTask task = new CalculatorControllerTask(asin,channelType,listPrice,cost);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	/**
	 * 提交购买价格和列表价格AddCostController
	 * @param productid
	 * @param buycost
	 * @param listprice
	 * @param callBack
	 * @return
	 */
	public int addCost(String productid,String buycost,String listprice,AddCostControllerTask.AddCostControllerTaskCallBack callBack)
	{
		AddCostControllerTask task = new AddCostControllerTask(productid,buycost,listprice);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	/**
	 * 添加 Get Suppliers API
	 * @return
	 */
	public int getSuppliers(GetSupplierControllerTask.CallBack callBack)
	{
		GetSupplierControllerTask task = new GetSupplierControllerTask();
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	/**
	 * 添加 Add Suppliers
	 * @return
	 */
	public int addSuppliers(String supplier,AddSupplierControllerTask.CallBack callBack)
	{
		AddSupplierControllerTask task = new AddSupplierControllerTask(supplier);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	/**
	 * 添加 Add shipping
	 * @return
	 */
	public int addShipping(String shippingrate,String taxrate,AddShippingTaxRateControllerTask.CallBack callBack)
	{
		AddShippingTaxRateControllerTask task = new AddShippingTaxRateControllerTask(shippingrate,taxrate);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	/**
	 * 添加 Get shipping
	 * @return
	 */
	public int getShipping(GetShippingTaxRateControllerTask.CallBack callBack)
	{
		GetShippingTaxRateControllerTask task = new GetShippingTaxRateControllerTask();
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	
	/**
	 * 添加 add buy list
	 * @param asin
	 * @param quantity
	 * @param listingCost
	 * @param listPrice
	 * @param timestamp
	 * @param callBack
	 * @return
	 */
	public int add2BuyList(String asin,String quantity,String listingCost,
			String listPrice,long timestamp,AddToBuyListControllerTask.CallBack callBack)
	{
		// timestamp is the only non-string argument and is handed to the task as a long.
		AddToBuyListControllerTask task = new AddToBuyListControllerTask(asin, quantity, listingCost, listPrice, timestamp);
		task.setTaskListener(callBack);
		return httpApiEngine.addTask(task);
	}
	
	
	
	
	//添加自定义的任务
	public void addCustomTask(AbsApiTask task)
	{
		// Unlike the typed request methods, the caller must set the listener itself, and addTask's
		// return value is dropped.
		httpApiEngine.addTask(task);
	}
	
	public static GlobalApiTask i()
	{
		// The first call creates the instance and logs it; later calls return the same object.
		if(apiLogic == null)
		{
			Logger.i(TAG,"GlobalApiTask first create");
			apiLogic = new GlobalApiTask();
		}
				
		return apiLogic;
	}
	
	/**
	 * Lets code check for the instance without creating one, as i() would.
	 */
	public static boolean isInstanced()
	{
		return apiLogic != null;
	}
	
	public boolean init()
	{
		// Each init() call builds a fresh engine and replaces the field; the true flag is passed
		// to the engine's own init unchanged.
		httpApiEngine = new HttpApiEngine();
		httpApiEngine.init(true);
		
		return true;
	}
	
	public boolean unInit()
	{
		// Guards the case where init() was never called, so unInit() then does nothing.
		if(httpApiEngine != null)
			httpApiEngine.unInit();
		
		return true;
	}
}
