package com.drarinor.applib.widget.thirdparty.convenientbanner.holder;

/**
 * 为每一页创建新的 {@link Holder}
 */
public interface HolderCreator<H> {
    H createHolder();
}
