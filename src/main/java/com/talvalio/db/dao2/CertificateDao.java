package com.talvalio.db.dao2;

import com.talvalio.dao2.BaseDao;
import com.talvalio.model.CertificatePo;

/**
 * Table access for CertificatePo rows.
 */
public class CertificateDao extends BaseDao<CertificatePo> {

    private static final CertificateDao INSTANCE = new CertificateDao();

    public static CertificateDao getInstance() {
        return INSTANCE;
    }
}
