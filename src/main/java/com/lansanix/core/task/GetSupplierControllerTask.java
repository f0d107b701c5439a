/*
 * Fetches the supplier list and delivers it as a page whose payload is a List<String>. It sends
 * only the access key and tag in the query, with no form. It uses the same path constant and task
 * name as AddSupplierControllerTask, which posts a new supplier there.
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

public class GetSupplierControllerTask extends AbsMainApiTask {

    public GetSupplierControllerTask() {
        // 0 here against 1 in AddSupplierControllerTask is one of the two differences between the
        // requests they build to HOST_DIR_GET_SUPPLIER.
        setRequestMethod(0);
    }


    @Override
    public List<NameValuePair> getPostForm() {
        // There is no form, because the request is query-only.
        return null;
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        // The access key is read when getUrl runs, so the value held at that moment is the one
        // sent.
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
            // The GET_SUPPLIER parser has to yield a page whose payload is a List<String>. The
            // type is not checked, so a mismatch fails in the listener.
            PageBean<List<String>> result = ParserFactory.getParser(
                    ParserFactory.PARSER_STYLE.JSON, ParserFactory.PARSER_CLAZZ.GET_SUPPLIER)
                    .parser(rep
                    .getContents());
            // A null parse result becomes a parse error, so onSuccess is never handed a null page.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * Listeners receive the supplier names as a PageBean<List<String>>.
     */
    public interface CallBack extends TaskCallBack<PageBean<List<String>>> {
    }
}
