/*
 * Uploads images taken from the bitmap cache directory and sends driving-license commands for a
 * car to the app gateway. The two upload methods join the cache directory with the given file name
 * and pass that path to HttpClientManager.uploadImage. The two command methods build an envelope
 * from addCommonParams plus "command" and "params" entries, serialize it with JsonUtil, post it to
 * getServerUrl through requestPlain and parse the reply text into a BaseResponse.
 */
package com.talvalio.http.network;

import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.http.HttpClientManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.util.BitmapCache2;
import com.talvalio.util.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/***
 * 车辆相关API
 */
public class CarApi2 extends BaseApi {

    /**
     * Key under which the car id is sent inside a command's params map.
     */
    public static final String CAR_ID_KEY = "carId";


    /**
     * 上传图片文件
     * regNo
     */
    public static BaseResponse uploadPictureFile(String imgURLS, HttpClientManager.PictureType type, String imageRegNo) {
        // imgURLS is a file name relative to the cache directory, not a URL: "a.jpg" becomes the
        // cache directory path, the platform separator, then "a.jpg".
        String imsUrl = BitmapCache2.getCacheDir() + File.separator + imgURLS;
        String parse = HttpClientManager.uploadImage(imsUrl, type);
        return HttpUtil.ProtocolUtil.parseBaseResponse(parse);
    }

    public static String uploadPictureToUrl(String imgURLS, HttpClientManager.PictureType type) {
        String imsUrl = BitmapCache2.getCacheDir() + File.separator + imgURLS;
        // The upload reply is returned as text without parsing, unlike uploadPictureFile, which
        // turns the same reply into a BaseResponse.
        String newUrl = FormatUtils.toSafeString((Object) HttpClientManager.uploadImage(imsUrl, type));
        return newUrl;
    }


    /***
     * 删除行驶证
     * @param carId
     * @return
     */
    public static BaseResponse deleteDrivingLicense(String carId) {
        Map returnValue = new HashMap<>();
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(CAR_ID_KEY, carId);
        // The envelope is whatever addCommonParams returns, so command and params must be put in
        // after this call.
        returnValue = addCommonParams(returnValue);
        returnValue.put("command", "appgw.service.car.deleteXingshizheng");
        returnValue.put("params", parameterMap);
        String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
        //json解析成BaseResponse
        return HttpUtil.ProtocolUtil.parseBaseResponse(strResult);
    }


    /****
     * 行驶证imgURL
     * @param carId
     * @param vehicleLicenseFirstImgURL
     * @param vehicleLicenseSecondImgURL
     * @return
     */
    public static BaseResponse updateDrivingLicenseUrls(String carId, String vehicleLicenseFirstImgURL, String vehicleLicenseSecondImgURL) {
        Map returnValue = new HashMap<>();
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(CAR_ID_KEY, carId);
        // Both image URL fields are sent on every call, so a caller that updates one side must
        // still pass the current value of the other.
        parameterMap.put("vehicleLicenseFirstImgURL", vehicleLicenseFirstImgURL);
        parameterMap.put("vehicleLicenseSecondImgURL", vehicleLicenseSecondImgURL);
        returnValue = addCommonParams(returnValue);
        returnValue.put("command", "appgw.service.car.updateXingshizhengUrl");
        returnValue.put("params", parameterMap);
        String strResult = HttpUtil.ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(returnValue));
        //json解析成BaseResponse
        return HttpUtil.ProtocolUtil.parseBaseResponse(strResult);
    }

}
