/* Stand-in for the xUtils HTTP library: the request method. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST, GET
    }
}
