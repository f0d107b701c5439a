/*
 * Sends a registration request carrying an email and password to the register endpoint and turns
 * the reply into a callback. The constructor fixes the request method and stores the credentials.
 * getPostForm packs them with a fixed "android" tag, and getUrl joins the host with the register
 * directory. perform then checks the raw response, parses its contents as JSON into a PageBean of
 * Register, and reports either onError or onSuccess through the inherited mTaskCallBack.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Register;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactory;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RegisterControllerTask extends AbsMainApiTask {

    private String email;
    private String password;

    public RegisterControllerTask(String email, String password) {
        super();
        setRequestMethod(1);
        this.email = email;
        this.password = password;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("email", email));
        params.add(new NameValue("password", password));
        params.add(new NameValue("tag", "android"));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_REGISTER;
    }

    @Override
    public String getTaskName() {
        return "register";
    }

    @Override
    public void perform(ApiResponse rep) {
        // A failed response goes straight to onError, built from the response, and is never
        // parsed.
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            PageBean<Register> bean = ParserFactory
                    .getParser(ParserFactory.PARSER_STYLE.JSON, ParserFactory.PARSER_CLAZZ.REGISTER)
                    .parser(rep.getContents());
            // A null parse result is reported as a parse error; the early return keeps onSuccess
            // from also firing.
            if (null == bean) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
                return;
            }

            mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);

        }

    }


    /**
     * Callers implement this to receive the parsed PageBean of Register on success.
     */
    public static interface CallBack extends
            TaskCallBack<PageBean<Register>> {

    }
}
