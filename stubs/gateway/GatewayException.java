package gateway;

/**
 * Stand-in for the app's own gateway server (which can't be had): a refused command; the reply
 * becomes {code, msg, data:{}} and the app shows msg.
 */
public class GatewayException extends Exception {
    private final String code;

    public GatewayException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
