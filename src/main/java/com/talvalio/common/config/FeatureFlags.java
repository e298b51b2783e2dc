/*
 * Holds a feature switch whose isFeatureEnabled always returns false.
 */
package com.talvalio.common.config;

public class FeatureFlags {

    public static boolean isFeatureEnabled(){
        return false;
    }
}
