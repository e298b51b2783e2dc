package gateway;

import java.util.Map;

/**
 * Stand-in for the app's own gateway server (which can't be had): one command of the gateway.
 * Returns the reply's data object (never null); every scalar in it is a String.
 */
public interface Handler {
    Map<String, Object> handle(Call call) throws GatewayException;
}
