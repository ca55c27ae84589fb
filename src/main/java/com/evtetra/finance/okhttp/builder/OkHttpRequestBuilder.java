/*
 * Abstract fluent builder: subclasses collect a URL, tag, header map and parameter map into the
 * shared protected fields, then build turns them into a RequestCall. Each setter returns a builder
 * so calls can be chained.
 */
package com.evtetra.finance.okhttp.builder;

import com.evtetra.finance.okhttp.request.RequestCall;

import java.util.Map;

/**
 * request构造的接口
 */
public abstract class OkHttpRequestBuilder {
        protected String url;
        protected Object tag;
        protected Map<String, String> headers;
        protected Map<String, String> params;
        public abstract OkHttpRequestBuilder url(String url);
        public abstract OkHttpRequestBuilder tag(Object tag);
        public abstract OkHttpRequestBuilder headers(Map<String, String> headers);
        public abstract OkHttpRequestBuilder addHeader(String key, String val);
        public abstract RequestCall build();
        public abstract OkHttpRequestBuilder params(Map<String, String> params);
        public abstract OkHttpRequestBuilder addParams(String key, String val);
}
