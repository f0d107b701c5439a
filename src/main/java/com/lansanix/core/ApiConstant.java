package com.lansanix.core;

//网络接口和其常数表
public class ApiConstant
{
	//API 常量
	public static final String API_TAG_KEY = "tag";
	/**
	 * Forms one key/value pair with API_TAG_KEY, so change the two together.
	 */
	public static final String API_TAG_VALUE = "android";
	
	//服务器一级标示
	// The JVM system property inventory.api.host, when set, replaces this host.
	public static final String HOST_URI = System.getProperty("inventory.api.host", "https://mobile.stockhub.example/api");
	//用户登录
	public static final String HOST_DIR_LOGIN = "/login/";
	//用户注册
	public static final String HOST_DIR_REGISTER = "/Register";
	//密码重置
	public static final String HOST_DIR_RESET_PASSWORD = "/PasswordReset";
	//搜索
	public static final String HOST_DIR_SEARCH = "/Search/";
	//价格计算器
	public static final String HOST_DIR_CALCULATOR = "/Calculator/";
	//Get offer 
	public static final String HOST_DIR_GET_OFFER = "/GetOfferListings/";
	//Get Supplier
	public static final String HOST_DIR_GET_SUPPLIER = "/Supplier/";
	//Shipping / tax rate
	public static final String HOST_DIR_SHIPPING_TAX_RATE = "/ShippingTaxRate/";
	//Add Cost
	public static final String HOST_DIR_ADD_COST = "/AddCost/";
	//Add to buy list
	public static final String HOST_DIR_ADD_BUY_LIST = "/AddToBuyList/";
	
	/**
	 * Only static constants live here; an instance holds nothing.
	 */
	public ApiConstant()
	{	
	
	}
}
