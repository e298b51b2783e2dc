/*
 * Supplies the car-form length limits. Each limit is parsed from an app string resource through
 * MainApplication.loadString on every call, so a limit changes only by changing its resource. A
 * resource that is not a plain integer makes Integer.parseInt throw NumberFormatException.
 * isValidProvincePrefix checks the first character of an input.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class CarConfig {

    public static int carNumberLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_principle_car_number));
    }

    public static int carCodeLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_principle_car_code));
    }

    public static int minCarCodeLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_min_car_code));
    }

    public static int principleEngineLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_principle_engine_number));
    }

    public static int minEngineLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_min_engine_number));
    }

    public static int cellphoneLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_principle_cellphone));
    }

    public static int remarksLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.add_car_principle_remarks));
    }

    /**
     * Trims the input, then tests only its first character against one uppercase ASCII letter: "
     * AB123" gives "A" and true, while "ab123" or "1AB" give false. A null input throws, and an
     * empty or all-space string makes substring throw StringIndexOutOfBoundsException.
     */
    public static boolean isValidProvincePrefix(String s) {
        if (s.trim().substring(0, 1).matches("[A-Z]"))
            return true;
        return false;
    }

    public static int drivingLicenseLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.jiashizheng_length));
    }

    public static int archiveLength() {
        return Integer.parseInt(MainApplication.loadString(R.string.dangan_length));
    }

}
