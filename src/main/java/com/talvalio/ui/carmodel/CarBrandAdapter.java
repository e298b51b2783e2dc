/*
 * Binds car brand rows for an indexed contact-style list, where each row shows a brand name and
 * its logo. Every data refresh rebuilds the alphabet index from the same list before the view is
 * redrawn.
 */
package com.talvalio.ui.carmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;
import com.talvalio.R;

import java.util.List;

/**
 * 汽车品牌列表适配器
 */
public class CarBrandAdapter extends ContactListAdapter {
    /**
     * This is the same list reference the caller passes in. The caller refills it in place, so
     * index rebuilds in notifyDataSetChanged always see the current brands.
     */
    private List<ContactItem> brandList;
    private Context context;


    public CarBrandAdapter(Context context, int layoutResourceId,
                           List<ContactItem> brandList) {
        super(context, layoutResourceId, brandList);
        this.context = context;
        this.brandList = brandList;
    }

    @Override
    public void bindItemView(View view, ContactItem itemInterface, int position) {
        View container = view.findViewById(R.id.infoRowContainer);

        TextView brandNameTv = (TextView) container.findViewById(R.id.tv_brand);
        ImageView logoIv = (ImageView) container.findViewById(R.id.iv_brand_logo);

        String logoUrl = ((CarBrandItem) itemInterface).getLogoUrl();
        // A null or empty logo URL skips Glide and shows the default drawable directly. Otherwise
        // Glide shows that same drawable as a placeholder while a 10% size thumbnail and then the
        // full image load.
        if (TextUtils.isEmpty(logoUrl)) {
            logoIv.setImageResource(R.drawable.img_common_carmodel_other);
        } else {
            Glide.with(context)
                    .load(logoUrl)
                    .placeholder(R.drawable.img_common_carmodel_other)
                    .thumbnail(0.1F)
                    .into(logoIv);
        }

        brandNameTv.setText(((CarBrandItem) itemInterface).getBrandName());
    }

    @Override
    public void notifyDataSetChanged() {
        // The index must be rebuilt before the base notify, so section headers and the index
        // scroller match the new order and contents.
        this.getIndexer().buildIndex(this.brandList);
        super.notifyDataSetChanged();
    }

    @Override
    public TextView getSectionTextView(View view) {
        return (TextView) view.findViewById(R.id.sectionTextView);
    }
}
