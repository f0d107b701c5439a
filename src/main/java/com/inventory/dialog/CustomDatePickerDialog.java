/*
 * Builds a DatePickerDialog preset to the given calendar's date and passes the picked date to an
 * OnEventListener as epoch milliseconds. The constructor creates the dialog, show() displays it
 * stretched across the bottom of the screen, and the listener may be set at any time before the
 * user confirms.
 */
package com.inventory.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Wraps DatePickerDialog, shown full width at the bottom of the screen, and reports the chosen
 * date as epoch milliseconds.
 */
public class CustomDatePickerDialog {
	
	private OnEventListener mOnEventListener;
	/**
	 * Only the date fields of the calendar are read; the calendar itself is not kept.
	 */
	private DatePickerDialog datePicker;
	
	public CustomDatePickerDialog(Context context, Calendar calendar) {
		// The themed constructor is used only from Honeycomb on. Older versions get the default
		// theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			datePicker = new DatePickerDialog(
					//style
					context, DatePickerDialog.THEME_HOLO_LIGHT, 
					//callback
					mDateSetListener,
					//year
					calendar.get(Calendar.YEAR),
					//month
					calendar.get(Calendar.MONTH),
					//day
					calendar.get(Calendar.DAY_OF_MONTH));
		}else{
				datePicker = new DatePickerDialog(
					context,  
					//callback
					mDateSetListener,
					//year
					calendar.get(Calendar.YEAR),
					//month
					calendar.get(Calendar.MONTH), 
					//day
					calendar.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		// Width and bottom placement are applied to the window after show(), each time the dialog
		// is shown.
		if (datePicker != null) {
			datePicker.show();
			datePicker.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			datePicker.getWindow().setGravity(Gravity.BOTTOM);
		}
	}
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
	
	/**
	 * Instance initializers run before the constructor body, so this listener is already set when
	 * the constructor hands it to DatePickerDialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// set() changes only year, month and day, so the returned millis keep the
					// current time of day. monthOfYear is 0-based, as Calendar expects.
					Calendar c = Calendar.getInstance();
					c.set(year, monthOfYear, dayOfMonth);
					 long date = c.getTime().getTime();
					 // A picked date is dropped when no listener has been set.
					 if (mOnEventListener != null) {
						 mOnEventListener.save(date);
					 }
				}
			};
			
	public interface OnEventListener {
		public void save(long date);
	}
}
