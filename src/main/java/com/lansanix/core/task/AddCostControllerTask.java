/*
 * Sends a product's buy cost and list price to the add-cost path and hands the parsed reply to a
 * listener. The constructor fixes the request method and the three values. getUrl and getPostForm
 * are read when the request is built, and perform later routes the ApiResponse to one of the
 * callback's onError or onSuccess.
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

public class AddCostControllerTask extends AbsMainApiTask {
    /**
     * Held as given, with no parsing or check, and sent as the form values of the same names, so
     * an empty or null string reaches the form builder unchanged.
     */
    private String productid;
    private String buycost;
    private String listprice;

    public AddCostControllerTask(String productid, String buycost, String listprice) {
        // Every task here that supplies a post form sets 1. The tasks whose getPostForm returns
        // null set 0, so this value and getPostForm have to change together.
        setRequestMethod(1);
        this.productid = productid;
        this.buycost = buycost;
        this.listprice = listprice;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("productid", productid));
        nameValues.add(new NameValue("buycost", buycost));
        nameValues.add(new NameValue("listprice", listprice));
        return GeneralUtils.buildHttpPostParams(nameValues);
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        // The access key is read from the GlobalLogic singleton each time getUrl runs, not in the
        // constructor. The key held when the request is built is the one sent.
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_ADD_COST + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "add cost";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            // A response flagged as an error is reported without parsing, so neither the parser
            // nor onSuccess runs.
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // With PARSER_CLAZZ.NULL the result is taken as the wildcard PageBean<?>, which
            // matches the callback's type.
            PageBean<?> result = ParserFactory.getParser(ParserFactory.PARSER_STYLE.JSON,
                    ParserFactory.PARSER_CLAZZ.NULL).parser(rep
                    .getContents());
            if (result == null) {
                // A null from the parser means the body gave no page. It goes to onError as a
                // parse error, with null as the second argument.
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * Callers implement this to receive the untyped page, because the NULL parser class gives no
     * concrete payload type.
     */
    public interface AddCostControllerTaskCallBack extends TaskCallBack<PageBean<?>> {
    }
}
