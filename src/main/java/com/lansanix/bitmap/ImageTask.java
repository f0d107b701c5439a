/*
 * Describes one image load: a source uri, a listener for the loaded Bitmap, an optional tag, and a
 * bit mask in process that says which post-processing steps apply. Setting a scaled size or an
 * output pixel format also turns on the matching flag, so the mask follows the setters.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;

public class ImageTask extends AbsImageTask {
	public static final int PROCESS_ROUNDED = 1; 
	public static final int PROCESS_SCALE = 1<<1;
	public static final int PROCESS_RESAMPLE_PIXEL = 1<<2;  
	protected int scaledWidth;
	protected int scaledHeight;
	protected String uri;
	/**
	 * Bit mask of the PROCESS_ constants; for example, calling setScaledWidth and then
	 * setOutPixelFormat gives 2 | 4 = 6.
	 */
	protected int process;
	protected ImageLoaderEngine.LoadImageSuccess listener;
	private Bitmap.Config outPixelFormat;
	private Object tag;
	
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public ImageLoaderEngine.LoadImageSuccess getListener() {
		return listener;
	}

	public void setListener(ImageLoaderEngine.LoadImageSuccess listener) {
		this.listener = listener;
	}

	public int getProcess() {
		return process;
	}

	/**
	 * Replaces the whole mask, so calling it after the size or format setters clears the flags
	 * they set; PROCESS_ROUNDED can only be turned on here.
	 */
	public void setProcess(int process) {
		this.process = process;
	}

	public String getUrl() {
		return uri;
	}

	public void setUrl(String url) {
		this.uri = url;
	}
	
	public Bitmap.Config getOutPixelFormat() {
		return outPixelFormat;
	}
	
	public void setOutPixelFormat(Bitmap.Config fmt) {
		process|=PROCESS_RESAMPLE_PIXEL; 
		this.outPixelFormat = fmt;
	}
	
	public int getScaledHeight() {
		return scaledHeight;
	}
	
	public void setScaledHeight(int h) {
		process|=PROCESS_SCALE;
		this.scaledHeight = h;
	}
	
	public int getScaledWidth() {
		return scaledWidth;
	}
	
	public void setScaledWidth(int w) {
		process|=PROCESS_SCALE;
		this.scaledWidth = w;
	}
	
	public ImageTask(){
		
	}
}
