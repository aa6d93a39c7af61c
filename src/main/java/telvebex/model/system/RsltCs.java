package telvebex.model.system;

/**
 * Result of a menu API (FwyzlApi) call: code 1 is success, msg the server's message, val the data.
 */
public class RsltCs<T> {

    private int code;
    private String msg;
    private T val;

    public boolean isDefaultBizSuccess() {
        return code == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getVal() {
        return val;
    }
}
