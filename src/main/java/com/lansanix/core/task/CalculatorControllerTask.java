/*
 * Asks the calculator path for fee figures on one product and delivers them as a PageBean<Fees>.
 * Every input travels in the query string and getPostForm gives null. perform parses the body with
 * the CALCULATOR parser before calling back.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.Fees;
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

public class CalculatorControllerTask extends AbsMainApiTask {
    private String asin;
    private String channelType;
    private String listPrice;
    private String purchasedPrice;

    public CalculatorControllerTask(String asin, String channelType, String listPrice, String purchasedPrice) {
        // Every task here whose getPostForm returns null sets 0, and a task that sends a form sets
        // 1.
        setRequestMethod(0);
        this.asin = asin;
        this.channelType = channelType;
        this.listPrice = listPrice;
        this.purchasedPrice = purchasedPrice;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        // No body is sent, because every value is in the URL built by getUrl.
        return null;
    }

    @Override
    public String getUrl() {
        // Parameter names are added in ascending character-code order, with uppercase ASIN before
        // the lowercase names. Each value is passed as given, so a null or empty price string goes
        // straight to buildHttpGetParams.
        ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("ASIN", asin));
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("channelType", channelType));
        nameValues.add(new NameValue("listPrice", listPrice));
        nameValues.add(new NameValue("purchasedPrice", purchasedPrice));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_CALCULATOR + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "Calculator";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            // An error response skips parsing entirely.
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The CALCULATOR parser has to produce PageBean<Fees>. The type is not checked, so a
            // mismatch only shows up when a listener reads the payload.
            PageBean<Fees> result = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.CALCULATOR).parser(rep
                    .getContents());
            // A null page, whatever the cause inside the parser, is reported as a parse error
            // rather than as a success with no fees.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * Listeners get the page typed with Fees, matching the generic type assigned in perform.
     */
    public interface CallBack extends TaskCallBack<PageBean<Fees>> {
    }
}
