/*
 * Runs a keyword search over wares, with the query carried in the URL rather than in a form body.
 * getPostForm returns null. getUrl builds the query string on each call from the keyword, the
 * access key that GlobalLogic currently holds and a fixed "android" tag. perform follows the
 * register task: a failed response goes to onError. Otherwise the contents are parsed as JSON into
 * a PageBean holding a list of WaresItem, and a null parse result becomes a parse error.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactory;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SearchWaresListTask extends AbsMainApiTask {

    private String search;

    public SearchWaresListTask(String search) {
        super();
        setRequestMethod(0);
        this.search = search;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        // No body is sent; every parameter travels in the URL that getUrl builds.
        return null;
    }

    @Override
    public String getUrl() {
        // The list is rebuilt on each call, so a login or logout between calls changes the access
        // key that is sent.
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("keyword", search));
        // With no user, or a user without a key, getAccessKey returns an empty value, so the
        // parameter is still sent, just blank.
        params.add(new NameValue("accesskey", GlobalLogic.getInstance().getAccessKey()));
        params.add(new NameValue("tag", "android"));
        return ApiConstant.HOST_URI + ApiConstant.HOST_DIR_SEARCH
                + GeneralUtils.buildHttpGetParams(params);

    }

    @Override
    public String getTaskName() {
        return "login";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            PageBean<List<WaresItem>> bean = ParserFactory
                    .getParser(ParserFactory.PARSER_STYLE.JSON, ParserFactory.PARSER_CLAZZ.SEARCH)
                    .parser(rep.getContents());
            // A null result from the parser is reported as a parse error, and the return skips
            // onSuccess.
            if (null == bean) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
                return;
            }

            mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);

        }

    }


    /**
     * Callers implement this to receive the list of found wares wrapped in a PageBean.
     */
    public static interface CallBack extends
            TaskCallBack<PageBean<List<WaresItem>>> {

    }
}
