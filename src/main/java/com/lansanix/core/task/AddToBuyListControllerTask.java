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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

/**
 * Records a purchase by posting product, quantity, cost, list price and purchase time to the
 * AddToBuyList path.
 */
public class AddToBuyListControllerTask extends AbsMainApiTask {
    private String productid;
    private String quantity;
    private String buycost;
    private String listprice;
    /**
     * Purchase time in epoch milliseconds, as taken by java.util.Date.
     */
    private long date;

    public AddToBuyListControllerTask(String productid, String quantity, String buycost, String listprice, long
            date) {
        setRequestMethod(1);
        this.productid = productid;
        this.quantity = quantity;
        this.buycost = buycost;
        this.listprice = listprice;
        this.date = date;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        ArrayList<NameValuePair> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("productid", productid));
        nameValues.add(new NameValue("quantity", quantity));
        nameValues.add(new NameValue("buycost", buycost));
        nameValues.add(new NameValue("listprice", listprice));
        // The 'Z' is a quoted literal, not an offset, so the formatter is set to UTC and the text
        // is UTC time followed by a Z: 1500 ms past the epoch gives "1970-01-01T00:00:01.500Z" in
        // any device time zone. A new SimpleDateFormat is made on each call, so no instance is
        // shared across threads.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatDate = utc.format(new Date(date));
        nameValues.add(new NameValue("datepurchased", formatDate));
        return GeneralUtils.buildHttpPostParams(nameValues);
    }

    @Override
    public String getUrl() {
        ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        nameValues.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_ADD_BUY_LIST + GeneralUtils.buildHttpGetParams(nameValues);
    }

    @Override
    public String getTaskName() {
        return "add buy list";
    }

    @Override
    public void perform(ApiResponse rep) {
        // The error check runs before parsing, and a null parse result becomes a parse error, so
        // one callback fires per response.
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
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

    public interface CallBack extends TaskCallBack<PageBean<?>> {
    }
}
