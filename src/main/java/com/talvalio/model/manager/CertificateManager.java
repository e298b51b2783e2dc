/*
 * Stores certificates in the database while keeping their image outside it. saveCertificate
 * decodes the Base64 image into a bitmap file cache keyed by certificate code and blanks the image
 * string before inserting the row. getCertificate reads that cached string back into the returned
 * object. updateCertificateStatusIfExsist goes through getCertificate and blanks the image again
 * before updating, so these paths keep the image text out of the row.
 */
package com.talvalio.model.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.db.dao2.CertificateDao;
import com.talvalio.model.CertificatePo;
import com.talvalio.util.BitmapCache2;
import com.talvalio.util.ImageUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CertificateManager {
	public static final String TAG = "CertificateManager";

	public static boolean saveCertificate(final CertificatePo certificate){
		if (certificate == null) {
			return false;
		}
		try {
            // Replaces by code: every row with the same certificate_code is deleted before the new
            // one is created, all within one transaction.
            CertificateDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("certificate_code", certificate.getCertificateCode());
					List<CertificatePo> list = CertificateDao.getInstance().queryForFieldValues(map, CertificatePo.class);
					if(list!=null){
						for (CertificatePo certificatePo : list) {
							CertificateDao.getInstance().delete(certificatePo);
						}
					}
					// An empty image is only logged; the certificate is still inserted.
					if(TextUtils.isEmpty(certificate.getImageString())){
                        LogUtils.logErrorNamed(TAG,"return null");
                    }else{
						Bitmap bitmap = null;
						// Decode and file errors are caught here so they don't abort the database
						// write. The bitmap is recycled right after saving to release its pixels.
						try {
                            bitmap = ImageUtils.base64ToBitmap(certificate.getImageString());
							if(bitmap!=null) {
                                BitmapCache2.saveBitmap(bitmap, certificate.getCertificateCode());
                                bitmap.recycle();
                            }
						}catch(Exception e) {
                            LogUtils.logErrorTagged(TAG, "An error occur when decodeBase64BmpString or savaBitmap", e);
						}
						// Cleared even when decoding failed, so the Base64 text isn't stored in
						// the row.
						certificate.setImageString("");
					}
					CertificateDao.getInstance().create(certificate);
						return null;
					}
                });
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "Fail to add certificate by ormlite",e);
			return false;
		}
		return true;
	}

	/**
	 * 根据证书编号获取证书
	 * @param certificateCode
	 * @return
	 */
	public static CertificatePo getCertificate(String certificateCode){
		CertificatePo certificate = null;
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("certificate_code", certificateCode);
			List<CertificatePo> list = CertificateDao.getInstance().queryForFieldValues(map, CertificatePo.class);
			if (list != null && list.size() > 0)  {
				certificate = list.get(0);
				// Fills the image back from the file cache; an empty read leaves the value the row
				// held.
				String imageBase64String = BitmapCache2.readStringFromFile(certificate.getCertificateCode());
				if(!TextUtils.isEmpty(imageBase64String)){
					certificate.setImageString(imageBase64String);
				}
			}
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "Fail to get certificate with "+certificateCode+"by use ormlite",e);
		} catch (Exception e) {
			LogUtils.logErrorTagged(TAG,"An error occur in getCertificate(String certificateCode)",e);
		}
		// Null when no row matches or when any exception was caught.
		return certificate;
	}

	/**
	 * 证书存在时更新其状态
	 * @param certificateCode
	 * @return
	 */
	public static boolean updateCertificateStatusIfExsist(final String certificateCode,final VerifyStatus status){
		try {
            CertificateDao.getInstance().runInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // getCertificate attaches the cached image, which is why the image string is
                    // blanked below before the update.
                    CertificatePo certificate = getCertificate(certificateCode);
					if(certificate!=null){
						certificate.setStatus(status);
						certificate.setImageString("");
						CertificateDao.getInstance().update(certificate);
					}
					return null;
				}
            });
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "An error occur when updateCertificateStatusIfExsist by ormlite",e);
			// Only a SQLException reports false; a missing certificate still returns true.
			return false;
		}
		return true;
	}


}
