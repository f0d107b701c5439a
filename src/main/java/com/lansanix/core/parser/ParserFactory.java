/*
 * Maps a data kind and a wire format to a new parser. getParser(clazz) fills in the app-wide
 * style, and getParser(style, clazz) walks one branch per PARSER_CLAZZ value, building the JSON
 * implementation for that kind. Callers must check for null, which comes back for XML and for a
 * null clazz.
 */
package com.lansanix.core.parser;

import com.lansanix.core.parser.json.DefaultListStringJsonParserImp;
import com.lansanix.core.parser.json.GetCalculatorControllerParserImp;
import com.lansanix.core.parser.json.GetOfferListingsControllerParserImp;
import com.lansanix.core.parser.json.GetShippingTaxRateJsonParserImp;
import com.lansanix.core.parser.json.NoneJsonParserImp;
import com.lansanix.core.parser.json.RegisterJsonParserImp;
import com.lansanix.core.parser.json.ResetPasswordJsonParserImp;
import com.lansanix.core.parser.json.SearchWaresListJsonParserImp;
import com.lansanix.core.parser.json.UserLoginJsonParserImp;
import com.lansanix.utils.Logger;

/**
 * 解析工厂
 *
 */
public class ParserFactory
{
	
	//支持的数据类型
	public static enum PARSER_STYLE
	{
		/**
		 * Only JSON has parsers below; with XML every lookup returns null.
		 */
		XML,
		/**
		 * Every branch in getParser tests for this style.
		 */
		JSON,
	}
	
	//支持的数据类
	public static enum PARSER_CLAZZ
	{
		//用户登录
		LOGIN,
		//用户注册
		REGISTER,
		//密码重置
		RESET_PASSWORD,
		//搜索
		SEARCH,
		//报价列表
		OFFERS,
		//费用计算器
		CALCULATOR,
		//NULL
		NULL,
		//Get Supplier
		GET_SUPPLIER,
		//Get shipping/tax
		SHIPPING_TAX_RATE,
	}
	
	/**
	 * App-wide default used by getParser(clazz); starts as JSON.
	 */
	private static PARSER_STYLE parserStyle = PARSER_STYLE.JSON;
	
	/**
	 * 设置使用的数据解析风格(XML, JSON)
	 * 
	 * @param style
	 */
	public static void setParserStyle(PARSER_STYLE style)
	{
		// Changes the style for every later getParser(clazz) call in the app.
		parserStyle = style; 
	}

	/**
	 * 获得预定数据类型的数据解析器
	 * 
	 * @param clazz
	 * @return
	 */
	public static IParser getParser(PARSER_CLAZZ clazz)
	{
		// parserStyle is read at the time of the call, so after setParserStyle(XML),
		// getParser(LOGIN) returns null.
		return getParser(parserStyle, clazz);
	}

	
	/**
	 * 获得指定数据类型的数据解析器
	 * 
	 * @param style
	 * @param clazz
	 * @return
	 */
	public static IParser getParser(PARSER_STYLE style, PARSER_CLAZZ clazz)
	{
		// Each call builds a new parser, and none are cached. Any style other than JSON leaves
		// this null.
		IParser parser = null;
		
		
		// Enum values are compared by identity, so a null clazz fails every test without throwing
		// an exception.
		if (clazz == PARSER_CLAZZ.NULL)
		{
			if (style == PARSER_STYLE.JSON)
			{
				// NULL gets a parser that reads only status and errormsg.
				parser = new NoneJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.LOGIN)
		{
			if (style == PARSER_STYLE.JSON)
			{
				// A new parser is built for each call, so no state carries over from one response
				// to the next.
				parser = new UserLoginJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.SEARCH)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new SearchWaresListJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.REGISTER)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new RegisterJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.RESET_PASSWORD)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new ResetPasswordJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.OFFERS)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new GetOfferListingsControllerParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.CALCULATOR)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new GetCalculatorControllerParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.GET_SUPPLIER)
		{
			if (style == PARSER_STYLE.JSON)
			{
				// Supplier replies are a plain list of strings, so the generic list parser handles
				// them.
				parser = new DefaultListStringJsonParserImp();
			}
		}
		else if (clazz == PARSER_CLAZZ.SHIPPING_TAX_RATE)
		{
			if (style == PARSER_STYLE.JSON)
			{
				parser = new GetShippingTaxRateJsonParserImp();
			}
		}
		else
		{
			// Every enum value has its own branch, so only a null clazz reaches here.
			Logger.e("ParserFactory.getParser; 未找到有效的解析器！");
		}
		
		// A null here means the style and kind pair has no implementation.
		return parser;
	}
}
