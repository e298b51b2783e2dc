package com.talvalio.common.config;

import com.talvalio.common.Constants;

/**
 * Server environment of the app and the base address of its H5 pages.
 */
public class AppConfig {

    /** Switched by the debug server panel; TEST prefixes the login cookies with "test_". */
    public static Constants.Env environment = Constants.Env.PRODUCTION;

    public static String getBaseUrl() {
        return "http://www.carservice.example";
    }
}
