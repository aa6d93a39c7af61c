/*
 * Receives the outcome of a DomainRouter lookup: a host string on success, or a code and a
 * readable message on failure.
 */
package app.node;

public abstract class DomainCallback {

    public abstract void onSuccess(String data);

    public abstract void onFailure(String code, String message);
}
