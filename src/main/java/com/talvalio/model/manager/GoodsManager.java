/*
 * Keeps the local goods list in GoodsDao and turns goods into UI actions. reset replaces the list
 * and getAll reads it. showGoodsDtl picks how to open a good by its category code, and
 * formatVolume shortens large sales counts.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.AppManager;
import com.talvalio.db.dao2.GoodsDao;
import com.talvalio.model.entity.Goods;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoodsManager {

    private final static String TAG = GoodsManager.class.getSimpleName();



    private final static String CATEGORY_TAOBAO = "0";
    private final static String CATEGORY_TMALL = "1";
    private final static String CATEGORY_JD = "2";
    private final static String CATEGORY_YOUZAN = "3";


    public static boolean reset(List<Goods> list) {
        boolean result = true;
        try {
            GoodsDao.getInstance().replaceTable(Goods.class,list);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite重置本地商品列表信息时出错", e);
            result = false;
        }
        return result;
    }

    public static List<Goods> getAll() {
        List<Goods> results = null;
        try {
            results = GoodsDao.getInstance().queryAll(Goods.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite查询本地商品列表信息时出错", e);
        }
        if (results == null) {
            results = new ArrayList<Goods>();
        }
        return results;
    }

    /**
     * Categories "0" and "1" only check that numIid is non-empty and log the goods; they open
     * nothing here. Any other category needs a non-empty item URL: "3" opens it through
     * AppManager.openUrl, and the rest open in BaseWebViewManager. Returns true only when that key
     * was present, and false for null goods.
     */
    public static boolean showGoodsDtl(Activity ctx, Goods goods) {
        if (goods == null)
            return false;
        boolean result = false;
        String category = goods.getCategory();
        String key = "";
        if (!CATEGORY_TAOBAO.equals(category) && !CATEGORY_TMALL.equals(category)) {
            key = goods.getItemUrl();
            if (!TextUtils.isEmpty(key)) {
                if (CATEGORY_YOUZAN.equals(category)) {
                    AppManager.openUrl(ctx, key);
                } else {
                    BaseWebViewManager.openPage(ctx, key);
                }
                result = true;
            }

        } else {
            // 淘宝、天猫：只检查商品ID是否存在
            String taobaoUrl = goods.getNumIid();
            if (!TextUtils.isEmpty(taobaoUrl)) {
                result = true;
            }

            LogUtils.logHeader("showGoodsDtl", "goods:" + goods.toString());
        }
        return result;
    }

    /**
     * Only all-digit strings are converted, so "12345" becomes "1.2万". A string such as "1.5k", an
     * empty string or null comes back as given.
     */
    public static String formatVolume(String valume) {
        String result = valume;
        if (!TextUtils.isEmpty(valume)) {
            if (TextUtils.isDigitsOnly(valume)) {
                result = formatVolume(CastUtils.castToFloat(valume, 0.0F));
            }
        }
        return result;
    }

    public static String formatVolume(float valume) {
        String result = "";
        // Below 10000 the value is truncated to an integer, so 9999.9 gives "9999". Otherwise it
        // is divided by 10000 and shown with one decimal and the 万 suffix, so 25600 gives "2.6万".
        // The decimal separator follows the default locale.
        if (valume < 10000) {
            result = String.valueOf((int) valume);
        } else {
            result = String.format(Locale.getDefault(), "%.1f", valume / 10000) + "万";
        }
        return result;
    }

}
