package com.talvalio.util;

/**
 * Older name of the gateway helpers: HttpUtil.ProtocolUtil is util.protocol.ProtocolUtil.
 */
public class HttpUtil {
    public static class ProtocolUtil extends com.talvalio.util.protocol.ProtocolUtil {
    }
}
