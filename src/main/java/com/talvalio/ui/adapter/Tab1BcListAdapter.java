/*
 * Shows a paged list of goods in a RecyclerView, with one footer row after the goods that reads
 * either as loading-more or as the end of the list. Each page arrives as a GoodsDataHelper passed
 * to setData, which appends its goods (or replaces everything on page 1) and rebuilds the footer.
 * setLoading flips a shared flag and refreshes that footer. Rows are held as GoodsInnerBean
 * entries whose view type picks the holder: NormalVh fills goods fields and, on tap, records a
 * statistics event and opens the goods detail, while FooterVh is visible only while loading or
 * once no more data remains.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.R;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.manager.GoodsManager;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class Tab1BcListAdapter extends RecyclerView.Adapter {
    /**
     * Row view types stored in each GoodsInnerBean and returned by getItemViewType; only NORMAL
     * rows carry a Goods, and the other two mark the trailing footer.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_MORE = 2;
    private static final int VIEW_TYPE_END = 3;

    private Tab1Fragment tab1;
    private Activity activity;

    /**
     * Backing rows: goods rows in load order, and after any setData call exactly one footer row at
     * the end.
     */
    private List<GoodsInnerBean> innerBeen = new ArrayList<>();

    /**
     * Read by onBindViewHolder to decide footer visibility; changed only through setLoading.
     */
    private boolean isLoading = false;

    /**
     * Last helper passed to setData; onBindViewHolder reads its isNoMore when binding a footer,
     * and no footer row exists before the first setData.
     */
    private GoodsDataHelper curGoodsDataHelper;

    public Tab1BcListAdapter(Tab1Fragment tab1) {
        this.tab1 = tab1;
        this.activity = tab1.getActivity();
    }

    public void setData(GoodsDataHelper goodsDataHelper) {
        this.curGoodsDataHelper = goodsDataHelper;

        int posStart = 0;
        final int curSize = innerBeen.size();
        // For later pages only the old footer (the last row) is dropped, and new rows go in from
        // its index; page 1 clears everything. Example: 10 goods plus footer (size 11) and page 2
        // with 10 goods gives posStart 10, the footer removed at 10, then 11 rows inserted at
        // 10..20.
        if (curSize > 0) {
            if (goodsDataHelper.curPage != 1) {
                posStart = curSize - 1;
                innerBeen.remove(posStart);
                notifyItemRemoved(posStart);
            }else {
                innerBeen.clear();
                notifyItemRangeRemoved(0, curSize);
            }
        }

        // A null or empty list adds no goods, yet a footer is still appended below.
        if (goodsDataHelper.goodsList != null && goodsDataHelper.goodsList.size() > 0) {
            for (Goods goods : goodsDataHelper.goodsList) {
                innerBeen.add(new GoodsInnerBean(VIEW_TYPE_NORMAL, goods));
            }
        }

        GoodsInnerBean footerDataBean;
        if (goodsDataHelper.isNoMore) {
            footerDataBean = new GoodsInnerBean(VIEW_TYPE_END, null);
        }else {
            footerDataBean = new GoodsInnerBean(VIEW_TYPE_MORE, null);
        }
        innerBeen.add(footerDataBean);
        // Covers the new goods plus the new footer; when the list was empty or was cleared,
        // posStart stays 0 and every row is reported as inserted.
        notifyItemRangeInserted(posStart, innerBeen.size() - posStart);
    }

    /**
     * Stores the flag and, when asked, rebinds the last row if it is a footer, so its visibility
     * matches the new state.
     */
    public void setLoading(boolean isLoading, boolean refreshFooter) {
        this.isLoading = isLoading;
        if (refreshFooter && innerBeen.size() > 0) {
            GoodsInnerBean footerDataBean = innerBeen.get(innerBeen.size() - 1);
            if (VIEW_TYPE_END == footerDataBean.getViewType() || VIEW_TYPE_MORE == footerDataBean.getViewType()) {
                notifyItemChanged(innerBeen.size() - 1);
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public GoodsDataHelper getCurGoodsDataHelper() {
        return curGoodsDataHelper;
    }

    /**
     * Copies out the goods of NORMAL rows in display order, skipping the footer whose goods is
     * null.
     */
    public List<Goods> getGoods() {
        List<Goods> goodsList = new ArrayList<>();
        if (innerBeen != null && innerBeen.size() > 0) {
            for (GoodsInnerBean bean : innerBeen) {
                if (bean.getViewType() == VIEW_TYPE_NORMAL) {
                    goodsList.add(bean.getGoods());
                }
            }
        }
        return goodsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // END gets the end-of-list layout; the only other non-NORMAL type, MORE, gets the loading
        // layout.
        if (viewType != VIEW_TYPE_NORMAL) {
            if (viewType == VIEW_TYPE_END) {
                return new FooterVh(LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_end, parent, false));
            }else {
                return new FooterVh(LayoutInflater.from(activity).inflate(R.layout.vg_common_list_footer_loading, parent, false));
            }
        }else {
            return new NormalVh(LayoutInflater.from(activity).inflate(R.layout.item_tab1_goods_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalVh) {
            ((NormalVh) holder).setupViews(innerBeen.get(position).getGoods());
        }else {
            // Either footer kind shows when there is no more data or a load is running and is GONE
            // otherwise, so a MORE footer stays invisible between loads.
            if (curGoodsDataHelper.isNoMore || isLoading) {
                ((FooterVh) holder).footerV.setVisibility(View.VISIBLE);
            }else {
                ((FooterVh) holder).footerV.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return innerBeen.size();
    }

    @Override
    public int getItemViewType(int position) {
        return innerBeen.get(position).getViewType();
    }

    private class NormalVh extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvFreePost;
        private TextView tvDesc;
        private TextView tvFinalPrice;
        private TextView tvReservePrice;
        private TextView tvOtherInfo;

        private ImageView iv;

        NormalVh(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
            tvFreePost = (TextView) itemView.findViewById(R.id.tv_free_post);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_goods_desc);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_final_price);
            tvReservePrice = (TextView) itemView.findViewById(R.id.tv_reserve_price);
            tvOtherInfo = (TextView) itemView.findViewById(R.id.tv_other_info);
            iv = (ImageView) itemView.findViewById(R.id.iv_goods_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be negative when the holder has no position, so
                    // out-of-range taps are ignored.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= innerBeen.size()) {
                        return;
                    }

                    Goods goods = innerBeen.get(position).getGoods();
                    if (goods != null) {

                        // The statistics value is the goods eventId when set, else the first 8
                        // characters of a title at least 8 long, else empty; the row position is
                        // sent in all three cases.
                        if (!TextUtils.isEmpty(goods.getEventId())) {
                            StatisticsUtil.recordEventWithValue(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list),
                                    position, goods.getEventId());
                        }else if (!TextUtils.isEmpty(goods.getTitle()) && goods.getTitle().length() >= 8) {
                            StatisticsUtil.recordEventWithValue(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list),
                                    position, goods.getTitle().substring(0, 8));
                        }else {
                            StatisticsUtil.recordEventWithValue(activity.getString(R.string.dynamics_event_homepage_vehicle_products_discount_list),
                                    position, "");
                        }

                        // The detail page opens only for rows that have goods, after the event is
                        // recorded.
                        GoodsManager.showGoodsDtl(activity, goods);
                    }
                }
            });
        }

        private void setupViews(Goods goods) {
            if (goods == null) {
                return;
            }

            String customTitle = goods.getCustomTitle();
            // A non-empty custom title takes priority over the plain title.
            String title =  TextUtils.isEmpty(customTitle) ? goods.getTitle() : customTitle;
            tvTitle.setText(title);

            // The free-post tag shows only when isPost is exactly "1".
            tvFreePost.setVisibility("1".equals(goods.getIsPost()) ? View.VISIBLE : View.GONE);

            tvDesc.setText(goods.getDescribe());

            tvFinalPrice.setText(activity.getString(R.string.money_symbol_format, CastUtils.formatNumber((Object) goods.getFinalPrice())));

            // The reserve price is drawn with a strikethrough over its whole formatted text, and
            // the view is hidden when the price is empty.
            if (!TextUtils.isEmpty(goods.getReservePrice())) {
                String originPriceStr = activity.getString(R.string.money_symbol_format, CastUtils.formatNumber((Object) goods.getReservePrice()));
                SpannableString originPriceSpannable = new SpannableString(originPriceStr);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                originPriceSpannable.setSpan(strikethroughSpan, 0, originPriceStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tvReservePrice.setText(originPriceSpannable);
                tvReservePrice.setVisibility(View.VISIBLE);
            }else {
                tvReservePrice.setVisibility(View.GONE);
            }

            // Volume is parsed to a float with 0 as fallback; the info line shows when sales are
            // positive or a category exists. Example: a category and volume 1200 give the second
            // argument " | 月销" plus formatVolume(1200); with no category the separator is dropped;
            // zero sales leave it empty.
            float month_sales = CastUtils.castToFloat(goods.getVolume(), 0.0F);
            if (month_sales > 0 ||
                    !TextUtils.isEmpty(goods.getCategoryName())) {
                final StringBuilder messageSB = new StringBuilder()
                        .append(month_sales > 0 ?
                                (TextUtils.isEmpty(goods.getCategoryName()) ? "月销" : " | 月销") + GoodsManager.formatVolume(month_sales) :
                                "");
                tvOtherInfo.setText(activity.getString(R.string.goods_other_info,
                        goods.getCategoryName() == null ? "" : goods.getCategoryName(), messageSB.toString()));
                tvOtherInfo.setVisibility(View.VISIBLE);
            }else {
                tvOtherInfo.setVisibility(View.GONE);
            }

            // Loads the picture tied to the fragment's lifecycle, with a placeholder and a
            // 10%-size thumbnail shown first.
            Glide.with(tab1)
                    .load(goods.getPictUrl())
                    .placeholder(R.drawable.img_common_load_failed)
                    .thumbnail(0.1f)
                    .into(iv);

        }
    }

    private class FooterVh extends RecyclerView.ViewHolder {
        private View footerV;
        FooterVh(View itemView) {
            super(itemView);
            footerV = itemView;
            // A footer layout may or may not contain a divider; when present it is hidden.
            View _divider = (itemView.findViewById(R.id.v_divider));
            if (null != _divider) {
                _divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row: its view type plus the goods for NORMAL rows, or null for footers.
     */
    private class GoodsInnerBean {
        private int viewType;
        private Goods goods;

        GoodsInnerBean(int viewType, Goods goods) {
            this.viewType = viewType;
            this.goods = goods;
        }

        int getViewType() {
            return viewType;
        }

        Goods getGoods() {
            return goods;
        }

        @Override
        public String toString() {
            return "GoodsInnerBean{" +
                    "viewType=" + viewType +
                    ", goods=" + goods +
                    '}';
        }
    }

    /**
     * Result of one page load handed to setData; curPage 1 means the list is replaced rather than
     * extended.
     */
    public static class GoodsDataHelper {
        // 可展示的
        public List<Goods> goodsList;
        // 当前分页
        public int curPage = 1;

        // 是否没有更多数据
        public boolean isNoMore = false;
    }
}
