package com.talvalio.model.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.LicenceRecord;

import java.util.Collections;
import java.util.List;

/**
 * Licence photos kept on the device, looked up by their key.
 */
public class LicenceDao {

    /** The record stored under key, or null. */
    public static LicenceRecord findRecord(String key) {
        try {
            List<LicenceRecord> records = OrmHelper.getInstance().queryForFieldValues(
                    Collections.<String, Object>singletonMap("licence_key", key), LicenceRecord.class);
            return records.isEmpty() ? null : records.get(0);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("LicenceDao", e);
            return null;
        }
    }
}
