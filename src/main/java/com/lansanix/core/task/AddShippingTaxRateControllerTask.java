/*
 * Posts a shipping rate and a tax rate as form fields and reports the parsed reply through the
 * task callback. It uses the same path constant as GetShippingTaxRateControllerTask. The two
 * differ in the request method value and in whether they send a form, so changing
 * HOST_DIR_SHIPPING_TAX_RATE affects both.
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

public class AddShippingTaxRateControllerTask extends AbsMainApiTask {
    private String shippingrate;
    private String taxrate;

    public AddShippingTaxRateControllerTask(String shippingrate, String taxrate) {
        // This is the same value the other form-posting tasks set.
        // GetShippingTaxRateControllerTask reaches the same path with 0 and no form.
        setRequestMethod(1);
        this.shippingrate = shippingrate;
        this.taxrate = taxrate;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        // Both rates are passed as strings with no parsing or range check, so empty or null values
        // go into the form as they are.
        nameValues.add(new NameValue("shippingrate", shippingrate));
        nameValues.add(new NameValue("taxrate", taxrate));
        return GeneralUtils.buildHttpPostParams(nameValues);
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_SHIPPING_TAX_RATE + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "AddShippingTaxRateController";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            PageBean<?> result = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.NULL).parser(rep
                    .getContents());
            // Success needs both a non-error response and a non-null parse. The page content
            // itself is not inspected here.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * The listener for this task gets a wildcard payload type, because perform uses the NULL
     * parser class.
     */
    public interface CallBack extends TaskCallBack<PageBean<?>> {
    }
}
