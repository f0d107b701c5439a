/*
 * Plain holder that the request engine fills in and tasks read: the run outcome first, then the
 * status line, headers and raw body bytes when the server answered.
 */
package com.lansanix.api.domain;

import org.apache.http.Header;

/**
 * Outcome of one request. Run state 1 means the request finished; any other state means it
 * failed before a full response was read, and runReason tells why. The HTTP fields are set only
 * once the server answered.
 */
public class ApiResponse {

    /**
     * Only 1 means finished; ApiTools.isResponseError also requires HTTP code 200.
     */
    private int runState;
    private String runReason;

    /**
     * Stays 0 when the run failed before a status line arrived.
     */
    private int httpCode;
    private String httpReason;

    private Header[] headers;

    /**
     * Raw body bytes, undecoded; parsing and charset are left to the task.
     */
    private byte[] contents;

    public int getRunState() {
        return runState;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public String getRunReason() {
        return runReason;
    }

    public void setRunReason(String runReason) {
        this.runReason = runReason;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getHttpReason() {
        return httpReason;
    }

    public void setHttpReason(String httpReason) {
        this.httpReason = httpReason;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public byte[] getContents() {
        return contents;
    }

    public void setContents(byte[] contents) {
        this.contents = contents;
    }

}
