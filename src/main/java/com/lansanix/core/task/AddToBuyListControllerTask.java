package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        // The 'Z' is a quoted literal, not an offset, and the formatter uses the device's default
        // time zone. So the text is local time followed by a Z. In a whole-hour zone, 1500 ms past
        // the epoch ends in ":01.500Z". A new SimpleDateFormat is made on each call, so no
        // instance is shared across threads.
        String formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(date));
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
            PageBean<?> result = (PageBean<?>) ParserFactroy.getParser(ParserFactroy.PARSER_STYLE.JSON,
                    ParserFactroy.PARSER_CLAZZ.NULL).parser(rep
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
