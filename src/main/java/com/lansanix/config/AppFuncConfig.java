package com.lansanix.config;

//应用功能的配置文件
public class AppFuncConfig
{

	//功能 add 缓存图片
	public static boolean FUNCTION_DOWNLOAD_BITMAP = false; 
	//功能 add 使用 JNI 加载图片
	public static boolean FUNCTION_BITMAP_FROM_JNI = false ;
	
	
	/**
	 * Holds only mutable static flags, both off by default; an instance carries no state.
	 */
	public AppFuncConfig()
	{
		
	}
}
