package com.talvalio.ui.carmodel;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;

/**
 * 品牌列表中的一项，按品牌拼音分组排序；fullBrand 不显示，不保存
 */
public class CarBrandItem implements ContactItem {
    private final String brandId;
    private final String brandName;
    private final String pinyin;
    private final String logoUrl;

    public CarBrandItem(String brandId, String brandName, String pinyin, String fullBrand, String logoUrl) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.pinyin = pinyin;
        this.logoUrl = logoUrl;
    }

    @Override
    public String getIndexKey() {
        return pinyin;
    }

    @Override
    public String getDisplayName() {
        return brandName;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
