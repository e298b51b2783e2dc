/*
 * Holds one shared string key constant under the name activityPositionKey.
 */
package com.talvalio.common.manager;

public class ActivityKeys {

    public static final String activityPositionKey = "activityPosition";


}
