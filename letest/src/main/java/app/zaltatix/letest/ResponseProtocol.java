package app.zaltatix.letest;

/**
 * The device agent's reply: code 0 acknowledges and carries uiObject, code 2 ends the request,
 * any other code is a failure described by message.
 */
public class ResponseProtocol {
    private int code;
    private String message;
    private UiObject uiObject;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UiObject getUiObject() {
        return uiObject;
    }

    public void setUiObject(UiObject uiObject) {
        this.uiObject = uiObject;
    }
}
