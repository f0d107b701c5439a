/*
 * Stateless static helpers the API tasks share: wrapping header pairs, deciding whether a response
 * failed, and turning a failed or unparsable response into a CommonError.
 */
package com.lansanix.api.tools;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.CommonError;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Helpers shared by the API tasks: request headers, the response error check and the errors
 * handed to TaskCallBack.onError.
 */
public class ApiTools {

    public static Header buildHttpHeader(String name, String value) {
        return new BasicHeader(name, value);
    }

    /**
     * Only a finished run (state 1) with HTTP 200 counts as success; a null response is an error.
     */
    public static boolean isResponseError(ApiResponse rep) {
        // e.g. a finished run with 404 is an error, and so is a finished 204.
        return rep == null || rep.getRunState() != 1 || rep.getHttpCode() != 200;
    }

    /**
     * The reason is the run reason when the request did not finish, otherwise the HTTP reason
     * phrase.
     */
    public static CommonError buildCommonError(ApiResponse rep) {
        if (rep == null) {
            // With no response both codes are 0.
            return new CommonError(0, 0, "no response");
        }
        // e.g. state 1 with code 500 reports the HTTP reason phrase, while any other state reports
        // the run reason.
        String reason = rep.getRunState() != 1 ? rep.getRunReason() : rep.getHttpReason();
        return new CommonError(rep.getRunState(), rep.getHttpCode(), reason);
    }

    /**
     * For a response that arrived but whose body could not be parsed. e may be null.
     */
    public static CommonError buildParseError(ApiResponse rep, Exception e) {
        // The exception's toString adds its class name and message to the text.
        String reason = e == null ? "parse error" : "parse error: " + e;
        if (rep == null) {
            return new CommonError(0, 0, reason);
        }
        return new CommonError(rep.getRunState(), rep.getHttpCode(), reason);
    }

}
