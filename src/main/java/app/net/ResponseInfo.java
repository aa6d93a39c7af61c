/*
 * Holds a response body that is passed along with the ResponseCallback results.
 */
package app.net;

public class ResponseInfo {
    public String body;
}
