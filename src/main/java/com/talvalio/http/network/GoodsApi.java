/*
 * Fetches one page of goods from the server, turns each returned item map into a Goods through
 * parseGoods, and wraps the list in a Tab1BcListAdapter.GoodsDataHelper with the page number and a
 * no-more flag. A first-page result is also handed to GoodsManager.reset. A reply code other than
 * "1000" becomes a NormalException carrying the server's message and code, and any error while
 * reading the reply data is wrapped in a NormalException too.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.ui.adapter.Tab1BcListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页活动
 */
public class GoodsApi extends BaseApi {
    /**
     * Highest page number the list may reach: any page at or past this value is reported as the
     * last, whatever the server's endFlag says.
     */
    public static final int PAGE_LIMIT = 4;

    /**
     * 获取商品列表
     */
    public static Tab1BcListAdapter.GoodsDataHelper getGoodsPage(int page) throws NormalException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        // The page size goes out as the string "5", while paging stops at PAGE_LIMIT, so with
        // pages counted from 1 the list ends after page 4.
        map.put("pageSize", "5");
        BaseResponse response = request(map, "appgw.service.appService.getGoodsList");
        if (!response.getCode().equals("1000")) {
            throw new NormalException(response.getMsg(), response.getCode());
        } else {
            Map<String, Object> dataMap = response.getData();
            try {
                List<Goods> goodsList = new ArrayList<Goods>();
                String endFlag = FormatUtils.toSafeString(dataMap.get("endFlag"));
                // An unchecked cast: a goodsList value of another type, or a null entry inside it,
                // throws inside the try and comes back as the parse-error NormalException.
                List<Map<String, Object>> goods = (List<Map<String, Object>>) dataMap.get("goodsList");
                if (goods != null && goods.size() > 0) {
                    for (Map<String, Object> goodsMap : goods) {
                        if (goodsMap.size() > 0) {
                            Goods goodModel = parseGoods(goodsMap);
                            goodsList.add(goodModel);
                        }
                    }
                }
                // Only page 1 replaces GoodsManager's list; later pages go to the caller without
                // touching it.
                if (page == 1) {
                    GoodsManager.reset(goodsList);
                }
                Tab1BcListAdapter.GoodsDataHelper goodsDataHelper = new Tab1BcListAdapter.GoodsDataHelper();
                goodsDataHelper.goodsList = goodsList;
                // Example: page 4 with five items and endFlag "0" gives isNoMore true from the
                // limit; page 2 with no items gives true; page 2 with items gives true only when
                // endFlag is "1".
                if (page >= PAGE_LIMIT) {
                    goodsDataHelper.isNoMore = true;
                } else if(goodsList.size() <= 0){
                    goodsDataHelper.isNoMore = true;
                } else {
                    goodsDataHelper.isNoMore = "1".equals(endFlag);
                }
                goodsDataHelper.curPage = page;
                return goodsDataHelper;
            } catch (Exception e) {
                throw new NormalException("解释首页车主特惠数据出错", e);
            }
        }
    }

    /**
     * Copies thirteen keys of one item map into a new Goods, each through
     * FormatUtils.toSafeString, and stores the server key umengId as the event id; a null or empty
     * map yields null.
     */
    private static Goods parseGoods(Map<String, Object> dataMap) {
        Goods model = null;
        if (dataMap != null&&dataMap.size()!=0) {
            Object numIid = dataMap.get("numIid");
            Object title = dataMap.get("title");
            Object reservePrice = dataMap.get("reservePrice");//原价
            Object finalPrice = dataMap.get("finalPrice");
            Object pictUrl = dataMap.get("pictUrl");
            Object itemUrl = dataMap.get("itemUrl");
            Object volume = dataMap.get("volume");
            Object category = dataMap.get("category");
            Object categoryName = dataMap.get("categoryName");
            Object customTitle = dataMap.get("customTitle");
            Object describe = dataMap.get("describe");
            Object isPost = dataMap.get("isPost");
            Object umengId = dataMap.get("umengId");
            model = new Goods();
            model.setNumIid(FormatUtils.toSafeString(numIid));
            model.setTitle(FormatUtils.toSafeString(title));
            model.setReservePrice(FormatUtils.toSafeString(reservePrice));
            model.setFinalPrice(FormatUtils.toSafeString(finalPrice));
            model.setPictUrl(FormatUtils.toSafeString(pictUrl));
            model.setItemUrl(FormatUtils.toSafeString(itemUrl));
            model.setVolume(FormatUtils.toSafeString(volume));
            model.setCategory(FormatUtils.toSafeString(category));
            model.setCategoryName(FormatUtils.toSafeString(categoryName));
            model.setCustomTitle(FormatUtils.toSafeString(customTitle));
            model.setDescribe(FormatUtils.toSafeString(describe));
            model.setIsPost(FormatUtils.toSafeString(isPost));
            model.setEventId(FormatUtils.toSafeString(umengId));
        }
        return model;
    }
}
