/*
 * Holds the status code, method and URL of one configuration request; they stay zero and null
 * until setResponseInfo sets all three together.
 */
package app.config.signing.model;

/**
 * The HTTP outcome of a configuration request.
 */
public class ApiResponse {

    protected int statusCode;
    protected String url;
    protected HttpMethod method;

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setResponseInfo(int statusCode, HttpMethod method, String url) {
        this.statusCode = statusCode;
        this.method = method;
        this.url = url;
    }
}
