package telvebex.model.system;

/**
 * Result of an operation or of a SaaS call: success, a business code, a message and the data.
 * A success carries the default business code unless the caller sets another one.
 */
public class Rslt<T> {

    public static final int DefaultBizCode = 200;
    public static final int ErrorBizCode = 500;

    private boolean Success;
    private int BizCode;
    private String Message;
    private T Data;

    public Rslt<T> bizSuccessRslt(String message) {
        return bizSuccessRslt(message, null);
    }

    public Rslt<T> bizSuccessRslt(String message, T data) {
        Success = true;
        BizCode = DefaultBizCode;
        Message = message;
        Data = data;
        return this;
    }

    public Rslt<T> bizErrorRslt(String message) {
        return bizErrorRslt(message, null);
    }

    public Rslt<T> bizErrorRslt(String message, T data) {
        Success = false;
        BizCode = ErrorBizCode;
        Message = message;
        Data = data;
        return this;
    }

    public boolean isSuccess() {
        return Success;
    }

    public boolean isDefaultBizSuccess() {
        return Success && BizCode == DefaultBizCode;
    }

    public int getBizCode() {
        return BizCode;
    }

    public void setBizCode(int bizCode) {
        BizCode = bizCode;
    }

    public String getMessage() {
        return Message;
    }

    public T getData() {
        return Data;
    }
}
