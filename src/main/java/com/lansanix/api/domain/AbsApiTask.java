/*
 * Base class each request type extends to tell the engine what to send and how to handle the
 * reply. Subclasses supply the URL, form, name and perform, while overridable defaults cover body,
 * charset, headers, redirects, caching and thread choice. The mark methods stamp the current time
 * for each stage: queued, connection start, connected, headers and body.
 */
package com.lansanix.api.domain;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * One API request as HttpApiEngine runs it: the task describes the request, and perform receives
 * the ApiResponse once the engine has it.
 */
public abstract class AbsApiTask {

    /**
     * Set by HttpApiEngine.addTask when the task is queued.
     */
    private int taskId;

    /**
     * 0 GET, 1 POST, 2 PUT, 3 DELETE. Each task sets it in its constructor.
     */
    private int requestMethod;

    /**
     * Holds the response last stored with setSCResponse; null until then.
     */
    private ApiResponse scResponse;

    /**
     * Timing marks in System.currentTimeMillis() milliseconds; 0 until the step is reached.
     */
    private long inQueueTime;
    private long connectStartTime;
    private long connectOkTime;
    private long headOkTime;
    private long bodyOkTime;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    /**
     * Expected values are 0 to 3 as listed above; nothing here rejects others.
     */
    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public abstract String getUrl();

    /**
     * Form pairs for a POST; null when the task sends no form.
     */
    public abstract List<NameValuePair> getPostForm();

    public abstract String getTaskName();

    /**
     * Receives the response, on the main thread when getIsUiSafe is true.
     */
    public abstract void perform(ApiResponse rep);

    /**
     * A prebuilt POST body, used instead of the form when not null. None by default.
     */
    public HttpEntity getPostBody() {
        return null;
    }

    /**
     * Charset used to encode the post form.
     */
    public String getPostEncoding() {
        return "UTF-8";
    }

    /**
     * Extra request headers; null for none.
     */
    public List<Header> getReqHeaders() {
        return null;
    }

    /**
     * Redirects are followed unless a task overrides this to return false.
     */
    public boolean isAutoRedirect() {
        return true;
    }

    /**
     * Cache life in milliseconds; 0 means the response is not cached.
     */
    public long getCacheLife() {
        return 0;
    }

    /**
     * True when perform must run on the main thread.
     */
    public boolean getIsUiSafe() {
        return true;
    }

    public void setSCResponse(ApiResponse rep) {
        // Stored as given; the object is shared, not copied.
        this.scResponse = rep;
    }

    public ApiResponse getSCResponse() {
        return scResponse;
    }

    /**
     * Each mark overwrites its field, so calling one twice keeps only the later time.
     */
    public void markInQueueTime() {
        inQueueTime = System.currentTimeMillis();
    }

    public void markConnectStartTime() {
        connectStartTime = System.currentTimeMillis();
    }

    public void markConnectOkTime() {
        connectOkTime = System.currentTimeMillis();
    }

    public void markHeadOkTime() {
        headOkTime = System.currentTimeMillis();
    }

    public void markBodyOkTime() {
        bodyOkTime = System.currentTimeMillis();
    }

}
