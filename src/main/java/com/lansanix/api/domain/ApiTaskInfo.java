/*
 * Small value passed to task callbacks so a handler can tell which request answered.
 */
package com.lansanix.api.domain;

/**
 * Identifies the task a callback belongs to, with the response it got.
 */
public class ApiTaskInfo {

    private int taskId;
    private ApiResponse rep;

    public ApiTaskInfo(int taskId, ApiResponse rep) {
        this.taskId = taskId;
        this.rep = rep;
    }

    @Override
    public String toString() {
        // Handles the null response case so this toString never throws.
        if (rep == null) {
            return "ApiTaskInfo [taskId=" + taskId + ", response=null]";
        }
        return "ApiTaskInfo [taskId=" + taskId + ", runState=" + rep.getRunState() + ", httpCode="
                + rep.getHttpCode() + "]";
    }

}
