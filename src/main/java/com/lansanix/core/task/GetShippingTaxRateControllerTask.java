/*
 * Reads the shipping and tax rates and returns them as a PageBean<ShippingTaxRate>. It takes no
 * inputs, sends only the access key and tag in the query, and has no form. It shares its path
 * constant with AddShippingTaxRateControllerTask, which posts to that path with request method 1.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.ShippingTaxRate;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactory;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetShippingTaxRateControllerTask extends AbsMainApiTask {

    public GetShippingTaxRateControllerTask() {
        // 0 matches the null post form, while the task that writes to the same path sets 1.
        setRequestMethod(0);
    }


    @Override
    public List<NameValuePair> getPostForm() {
        return null;
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        // The URL carries only the access key and tag. It is rebuilt on each call, so a changed
        // key is picked up.
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_SHIPPING_TAX_RATE + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "GetShippingTaxRateController";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The SHIPPING_TAX_RATE parser has to yield PageBean<ShippingTaxRate>. The type is
            // not checked.
            PageBean<ShippingTaxRate> result = ParserFactory.getParser(
                    ParserFactory.PARSER_STYLE.JSON, ParserFactory.PARSER_CLAZZ
                    .SHIPPING_TAX_RATE).parser(rep
                    .getContents());
            // A parse failure is reported through onError, so onSuccess is never handed a null
            // page.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * This listener is typed to the rate page that the SHIPPING_TAX_RATE parser produces.
     */
    public interface CallBack extends TaskCallBack<PageBean<ShippingTaxRate>> {
    }
}
