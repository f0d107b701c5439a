/*
 * Loads an image sized to a View and sets the result as that view's background.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ImageTask2ViewBkg extends ImageTask{
	private View view=null;
	
	/**
	 * This private field hides the inherited listener; field initializers run before the
	 * constructor body, so it is already non-null when it is passed to setListener.
	 */
	private ImageLoaderEngine.LoadImageSuccess listener=new ImageLoaderEngine.LoadImageSuccess() {
		@Override
		public void loadSuccess(Bitmap bit, ImageTask task) {
			if(view!=null){
				view.setBackground(new BitmapDrawable(bit));
			}
		}
	};
	
	public ImageTask2ViewBkg(View v,String uri){
		this.view=v;
		this.uri=uri;
		// Uses the view's current size, so a view that is not yet laid out reports 0, yet
		// PROCESS_SCALE is still set.
		this.setScaledWidth(v.getWidth());
		this.setScaledHeight(v.getHeight());
		this.setListener(listener);
	}
}
