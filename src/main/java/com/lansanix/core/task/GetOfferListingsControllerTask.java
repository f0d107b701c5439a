/*
 * Fetches the offer listings for one product, along with a category and a list price, and hands
 * them to the listener as a PageBean<OfferListings>. The request carries only a query string.
 * perform reports a response error, or reports a parse failure when the OFFERS parser returns
 * null, or passes the page to onSuccess.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.OfferListings;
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

public class GetOfferListingsControllerTask extends AbsMainApiTask {
    private String asin;
    private String category;
    private String listPrice;

    public GetOfferListingsControllerTask(String asin, String category, String listPrice) {
        // 0 pairs with the null form below, as in the other query-only tasks.
        setRequestMethod(0);
        this.asin = asin;
        this.category = category;
        this.listPrice = listPrice;
    }


    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        // The key is spelled Asin here and ASIN in CalculatorControllerTask, and each is sent
        // exactly as written. The names are listed in ascending character-code order.
        nameValues.add(new NameValue("Asin", asin));
        // The access key is read from GlobalLogic when the URL is built, so the value held at that
        // moment is sent, not the one held when the task was made.
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("category", category));
        nameValues.add(new NameValue("listPrice", listPrice));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_GET_OFFER + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public List<NameValuePair> getPostForm() {
        // Returns null because every input is in the URL.
        return null;
    }

    @Override
    public String getTaskName() {
        return "GetOfferListings";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The OFFERS parser has to yield PageBean<OfferListings>. The type is not checked, so a
            // wrong parser class fails only where the payload is used.
            PageBean<OfferListings> result = ParserFactory.getParser(
                    ParserFactory.PARSER_STYLE.JSON, ParserFactory.PARSER_CLAZZ.OFFERS).parser
                    (rep
                    .getContents());
            // Only a non-null page reaches onSuccess.
            if (result == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), result);
            }
        }
    }

    /**
     * The callback type matches the PageBean<OfferListings> built in perform.
     */
    public interface CallBack extends TaskCallBack<PageBean<OfferListings>> {
    }
}
