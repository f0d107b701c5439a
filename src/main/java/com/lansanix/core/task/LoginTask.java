/*
 * Sends an email and password to the login path and returns the parsed user as a PageBean<User>.
 * Unlike the other tasks that send a tag, it puts the tag in the form body. It adds no access key
 * and never reads GlobalLogic.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactory;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LoginTask extends AbsMainApiTask {
    private String email;
    private String password;

    public LoginTask(String email, String password) {
        // The value is 1, as in the other form-posting tasks, because the credentials go in the
        // form.
        setRequestMethod(1);
        this.email = email;
        this.password = password;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("email", email));
        nameValues.add(new NameValue("password", password));
        // The tag travels in the body here, while the tasks that build a query send it in the
        // query string.
        nameValues.add(new NameValue("tag", "android"));
        return GeneralUtils.buildHttpPostParams(nameValues);
    }

    @Override
    public String getUrl() {
        // A bare path with no query string, so everything the server gets is in the form.
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_LOGIN;
    }

    @Override
    public String getTaskName() {
        return "login";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The LOGIN parser has to yield a PageBean<User>, and this assignment does not check
            // the generic type.
            PageBean<User> user = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.LOGIN).parser(rep
                    .getContents());
            // A null page is reported as a parse error, and only a non-null page reaches
            // onSuccess.
            if (user == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), user);
            }
        }
    }

    /**
     * Listeners receive the logged-in user typed as User inside the page.
     */
    public interface CallBack extends TaskCallBack<PageBean<User>> {
    }
}
