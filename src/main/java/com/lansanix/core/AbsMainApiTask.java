/*
 * Adds a listener slot to the API task base. A caller stores a TaskCallBack with setTaskListener,
 * and subclasses report each parsed result through onSuccess or each failure through onError.
 */
package com.lansanix.core;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;

/**
 * Base of the app's API tasks: perform reports each result to the listener set here.
 */
public abstract class AbsMainApiTask extends AbsApiTask
{
	/**
	 * Raw, so each task can hand over its own page type. GlobalApiTask sets it before queueing.
	 */
	@SuppressWarnings("rawtypes")
	protected TaskCallBack mTaskCallBack;
	
	@SuppressWarnings("rawtypes")
	public void setTaskListener(TaskCallBack l)
	{
		// A later call replaces the earlier listener.
		mTaskCallBack = l;
	}
	
	/**
	 * Exactly one of the two methods is called for each response.
	 */
	public interface TaskCallBack<T>
	{
		void onSuccess(ApiTaskInfo taskInfo, T t);
		
		void onError(ApiTaskInfo taskInfo, CommonError error);
	}
}
