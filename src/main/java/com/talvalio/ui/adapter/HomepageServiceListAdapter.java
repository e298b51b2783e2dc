/*
 * Shows homepage service tiles in a RecyclerView with a narrow blank spacer before and after them,
 * so adapter position p maps to list index p - 1. Each tile is one fifth of the screen width less
 * 42 px, with an image 62 or 48 dp tall chosen at construction. The violation-check service, found
 * by its event id, gets a background task that adds up pending violations over all cars and writes
 * the total into its badge. Other services show their fixed badge text. Badges are created lazily
 * and kept in the name view's tag so that recycled holders reuse them.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.GlideRequestListener;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.model.HomePageService;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomepageServiceListAdapter
        extends
        RecyclerView.Adapter<HomepageServiceListAdapter.ServiceListViewHolder> {
    private Context mContext;
    private List<HomePageService> mSrvList;
    private CheckViolationItemClickListener mCheckViolationItemClickListener;
    /**
     * View-type codes for real tiles and for the leading and trailing spacers.
     */
    private static final int ITEM_TYPE_STANDARD = 1000;
    private static final int ITEM_TYPE_HEADER = 1001;
    private static final int ITEM_TYPE_FOOTER = 1002;
    /**
     * Heights in dp, converted to pixels at bind time.
     */
    private final int BIG_IMG_HEIGHT = 62, SMALL_IMG_HEIGHT = 48;
    private int CURRENT_IMG_HEIGHT = BIG_IMG_HEIGHT;
    private final LayoutInflater layoutInflater;
    private boolean mIsBig;

    public HomepageServiceListAdapter(Context context,
                                      List<HomePageService> srvList, boolean isBig) {
        mContext = context;
        mSrvList = srvList;
        mIsBig = isBig;
        if (isBig) {
            CURRENT_IMG_HEIGHT = BIG_IMG_HEIGHT;
        } else {
            CURRENT_IMG_HEIGHT = SMALL_IMG_HEIGHT;
        }
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and the last position is the footer. With 3 services the count
        // is 5, so positions 1 to 3 are tiles. With no services the count is 2: just the two
        // spacers.
        int cnt = getItemCount();
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }
        if (position == cnt - 1) {
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_STANDARD;
    }

    @NonNull
    @Override
    public ServiceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_HEADER || viewType == ITEM_TYPE_FOOTER) {
            TextView tv = new TextView(mContext);
            // Spacers are plain TextViews 21 px wide, and their holders leave the tile fields
            // null.
            tv.setWidth(21);
            return new ServiceListViewHolder(tv);
        }

        View itemView = layoutInflater.inflate(
                R.layout.item_homepage_service_list, parent, false);
        return new ServiceListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServiceListViewHolder holder,
                                 int position) {
        // Spacer positions are not bound, since they have no logo or name views.
        if (position == 0) {
            return;
        }

        int cnt = getItemCount();
        if (position == cnt - 1) {
            return;
        }

        // Maps the adapter position to a list index. Position 1 is service 0, and the click
        // listener receives this index.
        final int positionStandard = position - 1;
        final HomePageService srv = mSrvList.get(positionStandard);
        // Records which service this holder shows, so a late violation count for an older service
        // can be dropped.
        holder.boundSrv = srv;

        ViewGroup.LayoutParams layoutParams = holder.ivItemLogo
                .getLayoutParams();
        int window_width = DisplayUtils.getScreenWidth(mContext);
        // For a 1080 px screen: (1080 - 42) / 5 = 207 px per tile.
        layoutParams.width = (window_width - 42) / 5;
        int img_height = DisplayUtils.dpToPx(mContext, CURRENT_IMG_HEIGHT);

        layoutParams.height = img_height;
        holder.ivItemLogo.setLayoutParams(layoutParams);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckViolationItemClickListener != null) {
                    mCheckViolationItemClickListener.itemClick(v, positionStandard);
                }
            }
        });

        holder.tvItemName.setText(srv.getTitle());

        // Glide loads only icons that contain "http". Anything else shows the loading placeholder
        // drawable.
        if (!TextUtils.isEmpty(srv.getIcon()) && srv.getIcon().contains("http")) {
            Glide.with(mContext).load(srv.getIcon())
                    .listener(new GlideRequestListener())
                    .placeholder(R.drawable.img_tab1_fragment_home_page_list_loading)
                    .dontAnimate().into(holder.ivItemLogo);
        } else {
            holder.ivItemLogo
                    .setImageResource(R.drawable.img_tab1_fragment_home_page_list_loading);
        }

        String umengEventId = srv.getUmengEventId();
        String str1 = MainApplication.loadString(R.string.umeng_config_sy_chabanweizhang);
        // The violation-check tile is matched by its event id against a string resource.
        if (!TextUtils.isEmpty(umengEventId) && str1.equals(umengEventId)) {
            // This branch needs the context to be a MainActivity, whose fragment at index 1 is a
            // Tab1Fragment.
            MainActivity mAcvity = (MainActivity) mContext;
            Tab1Fragment mFragment = (Tab1Fragment) mAcvity.getFragmentAt(1);
            if (mFragment != null) {
                // The count task starts only when that fragment exists and is not already querying
                // violations; otherwise the badge stays as it was.
                if (!mFragment.isViolationQuerying()) {
                    (new GetViolationCountsTask((Activity) mContext, holder, srv))
                            .executeOnExecutor(Constants.TASK_EXECUTOR);
                }
            }
        } else {
            if (!str1.equals(umengEventId)) {
                // Other services reuse the holder's badge, showing their badge text.
                // getBadgeText must not be null because of trim.
                BadgeView badgeView;
                // The badge stored in the tag is reused, so a recycled holder never gets a second
                // badge on its logo.
                if (holder.tvItemName.getTag() instanceof BadgeView) {
                    badgeView = (BadgeView) holder.tvItemName.getTag();
                } else {
                    badgeView = getBadgeView((Activity) mContext);
                    holder.tvItemName.setTag(badgeView);
                    setBadgeTargetView(badgeView, holder.ivItemLogo);
                }
                badgeView.setText(srv.getBadgeText().trim());
            }
        }

    }

    public void setmCheckViolationItemClickListener(CheckViolationItemClickListener mCheckViolationItemClickListener) {
        this.mCheckViolationItemClickListener = mCheckViolationItemClickListener;
    }

    public interface CheckViolationItemClickListener {
        void itemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        // Adds the two spacer items to the service count.
        return mSrvList.size() + 2;
    }


    class ServiceListViewHolder extends RecyclerView.ViewHolder {
        ImageView ivItemLogo;
        TextView tvItemName;
        /**
         * Hides the base class's itemView field and is set only for tile holders.
         */
        View itemView;
        HomePageService boundSrv;

        public ServiceListViewHolder(@NonNull View itemView) {
            super(itemView);
            // Spacer holders stop here, leaving ivItemLogo, tvItemName and this itemView null.
            if (itemView instanceof TextView) {
                return;
            }
            itemView.setOnTouchListener(AppUtils.createScaleTouchListener(0.8f));
            this.itemView = itemView;
            ivItemLogo = (ImageView) itemView.findViewById(R.id.iv_itemLogo);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_itemName);
        }
    }

    /**
     * Static and holding weak references, so a pending task does not keep the activity or a holder
     * alive.
     */
    private static class GetViolationCountsTask extends
            AsyncTask<Void, Void, Integer> {
        private WeakReference<Activity> mActivityWeakReference;
        private WeakReference<ServiceListViewHolder> mHolderWeakReference;
        private BadgeView cbwzBadgeView;
        private HomePageService srv;

        public GetViolationCountsTask(Activity mActivity,
                                      ServiceListViewHolder holder, HomePageService srv) {
            mActivityWeakReference = new WeakReference<>(mActivity);
            mHolderWeakReference = new WeakReference<>(holder);
            this.srv = srv;
            // Runs on the UI thread at bind time and shows the fixed badge text right away.
            // onPostExecute may later replace it with the count.
            if (holder.tvItemName.getTag() != null && holder.tvItemName.getTag() instanceof BadgeView) {
                cbwzBadgeView = (BadgeView) holder.tvItemName.getTag();
            } else {
                cbwzBadgeView = getBadgeView(mActivity);
                holder.tvItemName.setTag(cbwzBadgeView);
                setBadgeTargetView(cbwzBadgeView, holder.ivItemLogo);
            }

            cbwzBadgeView.setText(srv.getBadgeText().trim());
        }


        @Override
        protected void onPostExecute(Integer violationsCnt) {
            super.onPostExecute(violationsCnt);
            // The result is dropped if the activity has been collected or is finishing.
            if (mActivityWeakReference.get() == null || mActivityWeakReference.get().isFinishing()) {
                return;
            }
            // The result is also dropped once the holder is bound to another service.
            ServiceListViewHolder holder = mHolderWeakReference.get();
            if (holder == null || holder.boundSrv != srv) {
                return;
            }
            // Over 99 shows "...", zero restores the fixed badge text, and 1 to 99 shows the
            // number. For example, 3 shows a count of 3.
            if (violationsCnt > 99) {
                cbwzBadgeView.setText("...");
            } else if (violationsCnt == 0) {
                cbwzBadgeView.setText(srv.getBadgeText().trim());
            } else {
                cbwzBadgeView.setBadgeCount(violationsCnt);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // For each car, only the first outline with a matching car id is counted; its pending
            // count is parsed with 0 as the default. Cars A and B with outlines "2" and an
            // unparsable value give 2.
            int c = 0;
            List<Car> cars = CarManager.getCars();
            if (cars.size() > 0) {
                List<ViolationOutline> outlineList = ViolationOutlineManager
                        .getAll();

                for (Car car : cars) {
                    for (ViolationOutline ol : outlineList) {
                        // Null outlines are skipped, and the break stops a car from being counted
                        // twice.
                        if (ol == null || !ol.getCarId().equals(car.getCarId()))
                            continue;
                        c += CastUtils.castToInt(ol.getWaitHandleCount(), 0);
                        break;
                    }

                }
            }
            return c;
        }
    }


    /**
     * Builds a badge pinned to the top-left of the logo and shifted right by half a tile plus 3
     * dp. On a 1080 px screen that is 207 / 2 = 103 px plus 3 dp, and 4 px down.
     */
    private static BadgeView getBadgeView(Activity activity) {
        BadgeView cbwzBadgeView = new BadgeView(activity);
        CommonUtil.toTrimmedString(cbwzBadgeView);
        CommonUtil.styleBadge(cbwzBadgeView);
        cbwzBadgeView.setBadgeGravity(Gravity.TOP | Gravity.START);
        cbwzBadgeView.setBadgePosition(
                (DisplayUtils.getScreenWidth(activity) - 42) / 5 / 2
                        + DisplayUtils.dpToPx(activity, 3), 4, 0, 0);
        return cbwzBadgeView;
    }

    private static void setBadgeTargetView(BadgeView badgeView, View targetView) {
        badgeView.setTargetView(targetView);
    }


}
