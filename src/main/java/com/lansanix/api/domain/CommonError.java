/*
 * Immutable error value built by ApiTools and passed to onError; with no getters, its only output
 * is the text from toString.
 */
package com.lansanix.api.domain;

/**
 * What went wrong with a request: the run state and HTTP code of the response (0 when there was
 * none) and a reason text.
 */
public class CommonError {

    private int runState;
    private int httpCode;
    private String reason;

    /**
     * No setters exist, so the values never change after construction.
     */
    public CommonError(int runState, int httpCode, String reason) {
        this.runState = runState;
        this.httpCode = httpCode;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "CommonError [runState=" + runState + ", httpCode=" + httpCode + ", reason=" + reason
                + "]";
    }

}
