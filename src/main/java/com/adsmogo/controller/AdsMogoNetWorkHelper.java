/*
 * Wraps Apache HttpClient for GET and POST requests. executeGetType and executePostType build a
 * new DefaultHttpClient per call, using the instance timeout (30 s unless set by the constructor)
 * for both connecting and reading. They store it in httpClient and return null instead of
 * throwing. The getContent methods return the body as a UTF-8 string only for status 200 and null
 * otherwise; the status methods return the code, or -1 when no response came. Each of those
 * methods shuts the stored client down afterwards and clears the field.
 */
package com.adsmogo.controller;

import com.adsmogo.util.L;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络通讯助手
 * 支持get,post请求
 */
public class AdsMogoNetWorkHelper {
    /**
     * 超时时间
     */
    private int timeoutMillis = 30 * 1000;
    /**
     * Http客户端
     */
    private HttpClient httpClient;

    public AdsMogoNetWorkHelper(){
    }

    /**
     * Timeout in milliseconds, applied to both the connection and the socket read.
     */
    public AdsMogoNetWorkHelper(int timeoutMillis){
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 执行get请求
     */
    public HttpResponse executeGetType(HttpGet httpGet) {
        // Any failure, a timeout included, is logged and yields null. The client stays in
        // httpClient for the calling method to shut down.
        HttpResponse response = null;

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
        httpClient = new DefaultHttpClient(httpParameters);

        try {
            response = httpClient.execute(httpGet);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "Exception in ExecuteGetType",e);
        }
        return response;
    }

    /**
     * Works like executeGetType for POST, including the null result on failure.
     */
    public HttpResponse executePostType(HttpPost httpost) {
        HttpResponse response = null;

        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);

        httpClient = new DefaultHttpClient(httpParameters);
        try {
            response = httpClient.execute(httpost);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "Exception in ExecuteGetType",e);
        }
        return response;
    }

    /**
     * 以get方式获得url对应的html内容
     */
    public String getContentByGetType(String url) {
        HttpGet httpGet = new HttpGet(url);
        return getContentByGetType(httpGet);
    }

    /**
     * Header keys and values are cast to String, so any other type throws ClassCastException
     * before the request is sent.
     */
    public String getContentByGetType(String url, HashMap headers){
        HttpGet httpGet = new HttpGet(url);
        if (headers != null && headers.size() > 0) {
            for (Object keyObj : headers.keySet()) {
                String key = (String) keyObj;
                httpGet.addHeader(key, (String) headers.get(key));
            }
        }
        return getContentByGetType(httpGet);
    }

    /**
     * 以get方式获得url对应的html内容
     */
    public String getContentByGetType(HttpGet httpGet) {
        String content = null;

        try {
            HttpResponse httpReponse = executeGetType(httpGet);

            if (null != httpReponse
                    && httpReponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                L.i("AdsMOGO SDK", "HttpGet StatusCode is  200 ");
                // The body is read before the shutdown below, because shutting down the connection
                // manager releases the connection the entity streams from.
                content = EntityUtils.toString(httpReponse.getEntity(), "UTF-8");
            } else {
                L.i("AdsMOGO SDK", "HttpGet StatusCode is not 200 ");
            }
        } catch (Exception exceptionGet) {
            L.i("AdsMOGO SDK", "Exception in getContentByGetType "+ exceptionGet);
        }
        // 关闭客户端
        try {
            // Runs on every path, including a non-200 status or an exception, and clears the field
            // afterwards.
            if (httpClient != null) {
                // 有可能httpClient会为空，报nullException
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception shutdownException) {
            L.e("AdsMOGO SDK","httpClient shutdown :" + shutdownException);
        }
        return content;
    }

    /**
     * 以post方式获得url对应的html内容
     */
    public String getContentByPostType(String url) {
        // Passes null for both the body and the headers.
        return getContentByPostType(url, null, null);
    }

    /**
     * 以post方式获得url对应的html内容
     */
    public String getContentByPostType(String url, String jsonString, HashMap headers){
        HttpPost httpPost = new HttpPost(url);
        if (headers != null && headers.size() > 0) {
            for (Object keyObj : headers.keySet()) {
                String key = (String) keyObj;
                httpPost.addHeader(key, (String) headers.get(key));
            }
        }
        // The EntityTemplate asks StringContentProducer to write the body as UTF-8 when the
        // request is sent.
        StringContentProducer contentProducer = new StringContentProducer(this, jsonString);
        EntityTemplate entity = new EntityTemplate(contentProducer);
        httpPost.setEntity(entity);
        return getContentByPostType(httpPost);
    }

    /**
     * 以post方式获得url对应的html内容
     */
    public String getContentByPostType(HttpPost httpPost) {
        String content = null;
        try {
            HttpResponse httpReponse = executePostType(httpPost);

            if (null != httpReponse
                    && httpReponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                L.i("AdsMOGO SDK", "HttpPost StatusCode is  200 ");
                // As with GET, the entity is consumed before the connection manager is shut down.
                content = EntityUtils.toString(httpReponse.getEntity(), "UTF-8");
            } else {
                L.i("AdsMOGO SDK", "HttpPost StatusCode is not 200 ");
            }
        } catch (Exception exceptionGet) {
            L.i("AdsMOGO SDK", "Exception in getContentByPostType(HttpPost httpPost) "+ exceptionGet);
        }
        // 关闭客户端
        if (httpClient != null) {
            // 有可能httpClient会为空，报java.lang.NullPointerException
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        return content;
    }

    /**
     * 判断URL请求的statuscode
     */
    public int getStatusCodeByGetType(String url){
        HttpGet httpGet = new HttpGet(url);
        return getStatusCodeByGetType(httpGet);
    }

    /**
     * 判断URL请求的statuscode
     */
    public int getStatusCodeByGetType(String url, HashMap headers){
        HttpGet httpGet = new HttpGet(url);
        if (headers != null && headers.size() > 0) {
            for (Object keyObj : headers.keySet()) {
                String key = (String) keyObj;
                httpGet.addHeader(key, (String) headers.get(key));
            }
        }
        return getStatusCodeByGetType(httpGet);
    }

    /**
     * 判断URL请求的statuscode
     */
    public int getStatusCodeByGetType(HttpGet httpGet) {
        // -1 means executeGetType returned no response. Otherwise any code, not only 200, is
        // returned, and the body is never read.
        int statusCode = -1;
        HttpResponse httpReponse = executeGetType(httpGet);
        if (null != httpReponse) {
            statusCode = httpReponse.getStatusLine().getStatusCode();
        }
        // 关闭客户端
        if (httpClient != null) {
            // 有可能httpClient会为空，报java.lang.NullPointerException
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        return statusCode;
    }

}
