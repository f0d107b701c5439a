/*
 * A lazily created singleton whose only state is the Context passed to init; until init runs,
 * mContext stays null.
 */
package com.lansanix.utils;

import android.content.Context;

/**
 * Keeps the application context for preference access.
 */
public class PreferenceTools {

	private static PreferenceTools mPreferenceTools;

	private Context mContext;

	public static PreferenceTools getInstance() {
		if (mPreferenceTools == null) {
			mPreferenceTools = new PreferenceTools();
		}
		return mPreferenceTools;
	}

	public void init(Context context) {
		mContext = context;
	}
}
