/*
 * Posts one supplier name and passes the server's parsed reply to the registered callback. The
 * request goes to HOST_DIR_GET_SUPPLIER under the task name "GetSupplier", the same path and name
 * GetSupplierControllerTask uses. Only the request method value and the form tell the two apart.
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
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AddSupplierControllerTask extends AbsMainApiTask {
    private String supplier;

    public AddSupplierControllerTask(String supplier) {
        setRequestMethod(1);
        this.supplier = supplier;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        // This is the only form field, and the supplier string is sent as given.
        nameValues.add(new NameValue("supplier", supplier));
        return GeneralUtils.buildHttpPostParams(nameValues);
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_GET_SUPPLIER + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "GetSupplier";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The reply is parsed with the NULL parser class, so a successful add yields an
            // untyped page. The reading task gets a List<String> page from GET_SUPPLIER instead.
            PageBean<?> result = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.NULL).parser(rep
                    .getContents());
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * Implementers receive PageBean<?>, so the listener has to cast any payload it reads.
     */
    public interface CallBack extends TaskCallBack<PageBean<?>> {
    }
}
