/*
 * Holds the two plain properties every image task carries, an id and a name, each with a getter
 * and setter; no other logic runs here.
 */
package com.lansanix.bitmap;

/**
 * Base of the image loading tasks: an id, given by ImageLoaderEngine when the task is queued, and
 * a name used in its logs.
 */
public abstract class AbsImageTask {
	private int taskId;
	private String name;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
