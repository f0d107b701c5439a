/*
 * Asks the server to reset the password for one email address and returns the reply as a
 * PageBean<String>. The email goes in the form body, and the URL has no query string and no access
 * key. perform routes the response to onError or onSuccess.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PasswordResetControllerTask extends AbsMainApiTask {
    private String email;

    public PasswordResetControllerTask(String email) {
        // 1 pairs with the email form below.
        setRequestMethod(1);
        this.email = email;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("email", email));
        // NameValue is usable as a NameValuePair, so the list is returned as the form with no
        // further conversion.
        return nameValues;
    }

    @Override
    public String getUrl() {
        // A bare path, so the email address is the only value sent.
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_RESET_PASSWORD;
    }

    @Override
    public String getTaskName() {
        return "reset password";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The RESET_PASSWORD parser has to yield PageBean<String>. The type is not checked.
            PageBean<String> result = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.RESET_PASSWORD)
                    .parser(rep
                    .getContents());
            // A null page from the parser is reported as a parse error, so onSuccess always gets a
            // non-null page.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * The listener receives the reply payload typed as String.
     */
    public interface CallBack extends TaskCallBack<PageBean<String>> {
    }
}
