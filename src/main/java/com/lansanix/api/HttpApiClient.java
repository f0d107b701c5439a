/*
 * Runs one API task as a blocking HTTP call and packs the outcome into an ApiResponse. doRequest
 * builds a request from the task's method code and, for POST, adds the body or form. It then adds
 * the task's headers and an Accept-Encoding gzip header, and executes the request on the client
 * from HttpClientManagerEx with the given timeouts. The task is stamped at connect start, connect
 * done, headers received and body read. The run state records how far it got: 1 on success, 2 when
 * no request could be built, 3 on a transport failure or null response, 4 on a protocol error,
 * missing status line or body read failure.
 */
package com.lansanix.api;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.http.HttpClientManagerEx;
import com.lansanix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpApiClient {
    private static final String TAG = "HttpEngine";

    /**
     * 通过API对象创建HTTP请求对象
     * 
     * @param apiTask
     * @return
     */
    private static HttpUriRequest createHttpRequest(AbsApiTask apiTask) {
        // Maps the task's method code to a request: 0 is GET, 1 is POST, 2 is PUT and 3 is DELETE.
        // Any other code leaves the result null, which doRequest reports as run state 2.
        HttpUriRequest httpUriRequest = null;
        switch (apiTask.getRequestMethod()) {
            case 0:
                httpUriRequest = new HttpGet(apiTask.getUrl());
                break;
            case 1:
                httpUriRequest = new HttpPost(apiTask.getUrl());
                break;
            case 2:
                httpUriRequest = new HttpPut(apiTask.getUrl());
                break;
            case 3:
                httpUriRequest = new HttpDelete(apiTask.getUrl());
                break;
        }
        return httpUriRequest;
    }

    /**
     * Replaces the returned client's parameters with a fresh set holding these timeouts, a
     * 16384-byte socket buffer and the task's redirect choice. setParams swaps the whole parameter
     * set, so anything set on that client before is not kept.
     */
    private static DefaultHttpClient getHttpClient(final AbsApiTask apiTask, final int connTimeout,
            final int readTimeout) {
        final HttpParams localHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(localHttpParams, connTimeout);
        HttpConnectionParams.setSoTimeout(localHttpParams, readTimeout);
        HttpConnectionParams.setSocketBufferSize(localHttpParams, 16384);
        HttpClientParams.setRedirecting(localHttpParams, apiTask.isAutoRedirect());

        // The cast expects HttpClientManagerEx to hand back a DefaultHttpClient; any other type
        // throws ClassCastException here.
        final DefaultHttpClient client =
                (DefaultHttpClient) HttpClientManagerEx.getHttpClient();
        client.setParams(localHttpParams);

        return client;
    }

    /**
     * 执行Api请求的起点入口，主要用于生成请求对象
     * 
     * @return
     */
    public static ApiResponse doRequest(final AbsApiTask apiTask, final int connTimeout,
            final int readTimeout) {

        // 1.创建一个返回对象
        ApiResponse rep = new ApiResponse();

        // 1.创建一个请求
        final HttpUriRequest httpUriRequest = createHttpRequest(apiTask);

        // 2.无法创建请求时直接返回失败
        if (httpUriRequest == null) {
            // With no request there is nothing to send, so the response carries only run state 2
            // and reaches the final return with no HTTP code or body.
            rep.setRunState(2);
            rep.setRunReason("httpUriRequest == null");
        }
        else {

            // 3.设置请求的各个相关的参数

            // 3.1设置请求URL
            Logger.d("Request url:" + apiTask.getUrl());

            // 3.2 设置Post数据
            if (apiTask.getRequestMethod() == 1) {
                // A prebuilt body takes precedence over the form: the form is used only when
                // getPostBody returns null, and a POST with neither goes out with no entity.
                final HttpEntity requestBody = apiTask.getPostBody();
                List<NameValuePair> _postForm = apiTask.getPostForm();
                if (requestBody != null) {
                    try {
                        Logger.i("Post Body:" + EntityUtils.toString(requestBody));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    ((HttpPost) httpUriRequest).setEntity(requestBody);

                }
                else if (_postForm != null) {
                    try {
                        // The form is URL-encoded with the task's post encoding; if building the
                        // entity throws, the error is only printed and the POST is sent without a
                        // body.
                        UrlEncodedFormEntity urlEncodedFormEntity =
                                new UrlEncodedFormEntity(_postForm, apiTask.getPostEncoding());
                        ((HttpPost) httpUriRequest).setEntity(urlEncodedFormEntity);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 3.4 加入用户设置请求头
            List<Header> reqHeaders = apiTask.getReqHeaders();
            // Task headers are added in list order; a null or empty list adds none.
            if (reqHeaders != null && reqHeaders.size() > 0) {

                for (int j = 0; j < reqHeaders.size(); j++) {
                    // 2.加入用户新设置的request Header
                    httpUriRequest.addHeader(reqHeaders.get(j));
                }

            }

            // 3.5 必备的请求头,GZIP请求头
            httpUriRequest
                    .addHeader(ApiTools.buildHttpHeader("Accept-Encoding", "gzip"));

            // The timeouts are also written into the request's own parameters, not only the
            // client's.
            HttpParams httpParams = httpUriRequest.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

            // 4. 执行HTTP请求
            DefaultHttpClient httpClient = getHttpClient(apiTask, connTimeout, readTimeout);
            // Connect start is stamped just before execute, and connect-ok only if execute returns
            // without throwing.
            apiTask.markConnectStartTime();
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpUriRequest);
                apiTask.markConnectOkTime();
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                // A protocol error gives state 4 and returns at once; any other exception from
                // execute, such as a timeout or an I/O failure, gives state 3.
                rep.setRunState(4);
                rep.setRunReason(e.toString());
                return rep;
            }
            catch (Exception e) {
                e.printStackTrace();
                rep.setRunState(3);
                rep.setRunReason(e.toString());
                return rep;
            }

            // 5.进行连接失败处理
            if (httpResponse == null) {
                // A null response counts as a connection failure, state 3, with no HTTP code set.
                rep.setRunState(3);
                rep.setRunReason("httpResponse == null");

            }
            else {

                // 6.设置状态码及记录执行状态
                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine == null) {
                    rep.setRunState(4);
                    rep.setRunReason("statusLine == null");
                }
                else {

                    // Header time is stamped once a status line exists. The code and reason are
                    // stored whatever their value, so a 404 or 500 still ends with run state 1 if
                    // its body reads without error.
                    apiTask.markHeadOkTime();

                    // 7.服务器返回，需要保存状态值与状态信息
                    rep.setHttpCode(statusLine.getStatusCode());
                    rep.setHttpReason(statusLine.getReasonPhrase());

                    rep.setHeaders(httpResponse.getAllHeaders());

                    // 8.如果请求成功，提取返回结果
                    byte[] contents;

                    try {

                        // gzip 接收，返回资源解码
                        Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                        // The body is gunzipped when Content-Encoding contains gzip in any letter
                        // case; for example, a value of x-gzip lowercases to a string containing
                        // gzip and matches.
                        if (contentEncoding != null
                                && contentEncoding.getValue().toLowerCase().indexOf("gzip") >= 0) {
                            GZIPInputStream gzin;
                            gzin = new GZIPInputStream(httpResponse.getEntity().getContent());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buf = new byte[8192];
                            while (true) {
                                // Copies at most 8192 bytes per pass and stops when available()
                                // reports 0 or read returns -1.
                                if (gzin.available() == 0)
                                    break;
                                int byteCount = gzin.read(buf);
                                if (byteCount < 0)
                                    break;
                                baos.write(buf, 0, byteCount);
                            }
                            // Closing hands the connection back to the shared client's pool.
                            gzin.close();
                            contents = baos.toByteArray();
                        }
                        else {
                            final HttpEntity entity = httpResponse.getEntity();
                            // Without gzip, the whole entity is read into memory in one call. A
                            // reply with no entity (e.g. 204) gives an empty body.
                            contents = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                        }

                        Logger.i(TAG, "getEntity size:" + contents.length);
                        rep.setContents(contents);

                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A failed read still hands the connection back to the shared pool.
                        EntityUtils.consumeQuietly(httpResponse.getEntity());
                        rep.setRunState(4);
                        rep.setRunReason(e.toString());
                        return rep;
                    }
                    // Body time is stamped only after the body has been read without error; every
                    // failure before this point has already returned.
                    apiTask.markBodyOkTime();

                    // 标记为执行成功
                    rep.setRunState(1);
                    rep.setRunReason("OK");

                }

            }

        }

        // Reached on success and on the request-null, null-response and null-status-line cases;
        // the catch blocks return earlier.
        return rep;

    }

}
