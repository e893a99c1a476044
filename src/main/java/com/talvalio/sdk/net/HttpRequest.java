package com.talvalio.sdk.net;

/**
 * One HTTP call. A GET sends sign as its query; a POST sends body, or sign when there is no body.
 * headers goes out as the Client-Info header.
 */
public class HttpRequest<T> {
    public String url;
    public String method;
    public String contentType;
    public int timeout;
    public String headers;
    public String sign;
    public T body;
}
