package com.talvalio.common.range;

import java.util.Locale;

/**
 * Vehicle types by their index in the traffic authority's plate type list, where 0 is "01" 大型汽车
 * and 1 is "02" 小型汽车.
 */
public class CarTypeUtil {

    public static String getCarType(int index) {
        return String.format(Locale.US, "%02d", index + 1);
    }
}
