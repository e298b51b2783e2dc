package com.talvalio.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.config.CouponConfig;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.carmodel.CarModelSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Choosing the brand and model of a car. */
@RunWith(RobolectricTestRunner.class)
public class CarModelSelectTest {

    @Test
    public void aBrandThenOneOfItsModelsIsReturnedForTheCar() {
        AppHarness.useGateway();
        CarModelSelectActivity page = open("car-1");
        ListView brands = page.findViewById(R.id.listview);
        AppHarness.waitFor(() -> brands.getAdapter().getCount() > 0);
        // the brands in letter order with their index letters, "other" last
        assertEquals("[比亚迪 B, 大众 D, 丰田 F, 其他 #]", rows(brands));

        tapBrand(brands, "丰田");
        AppHarness.waitFor(() -> page.findViewById(R.id.rl_car_model).getVisibility() == View.VISIBLE);
        ExpandableListView models = page.findViewById(R.id.elv_car_model);
        ExpandableListAdapter series = models.getExpandableListAdapter();
        assertEquals(1, series.getGroupCount());
        assertEquals("卡罗拉 2023款 1.2T 先锋版", ((CarModel) series.getChild(0, 0)).getFullModel());
        models.performItemClick(series.getChildView(0, 0, true, null, models), 1, 0);

        assertEquals(1000, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("201", result.getStringExtra("modelId"));
        assertEquals("卡罗拉 2023款 1.2T 先锋版", result.getStringExtra("fullModel"));
        assertEquals("car-1", result.getStringExtra("carId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreachableServerOffersARetryAndOtherNeedsNoModel() {
        AppHarness.useGateway();
        CarModelSelectManager.resetCarBrands(new ArrayList<>()); // nothing cached yet, as on a first run
        String server = CouponConfig.cachedValue;
        CouponConfig.cachedValue = "http://127.0.0.1:9/appgw";
        CarModelSelectActivity page = open(null);
        // an empty page with a retry, which loads the brands once the server is back
        AppHarness.waitFor(() -> withText(page.getWindow().getDecorView(), page.getString(R.string.retry)) != null);
        CouponConfig.cachedValue = server;
        withText(page.getWindow().getDecorView(), page.getString(R.string.retry)).performClick();
        ListView brands = page.findViewById(R.id.listview);
        AppHarness.waitFor(() -> brands.getAdapter().getCount() == 4);

        // "other" returns the unknown model at once, without the car id it was not given
        tapBrand(brands, "其他");
        assertEquals(1000, shadowOf(page).getResultCode());
        assertEquals("-1", shadowOf(page).getResultIntent().getStringExtra("modelId"));
        assertEquals(null, shadowOf(page).getResultIntent().getStringExtra("carId"));
    }

    /** Offline, a brand whose saved models are out of date still shows them. */
    @Test
    public void offlineABrandShowsItsSavedModels() {
        AppHarness.useGateway();
        ListView brands = open(null).findViewById(R.id.listview); // the first visit saves brands and models
        AppHarness.waitFor(() -> brands.getAdapter().getCount() > 0);
        tapBrand(brands, "丰田");
        AppHarness.waitFor(() -> CarModelSelectManager.getCarModelsByBrand("丰田").size() > 0);
        CarModelSelectManager.getCarModelsByBrand("丰田").forEach(m -> { // saved long ago
            m.setTimeStampLocal("2020-01-01 00:00:00");
            CarModelSelectManager.updateCarModel(m);
        });
        String server = CouponConfig.cachedValue;
        CouponConfig.cachedValue = "http://127.0.0.1:9/appgw";
        CarModelSelectActivity page = open(null);
        ListView offline = page.findViewById(R.id.listview);
        AppHarness.waitFor(() -> offline.getAdapter().getCount() > 0);
        tapBrand(offline, "丰田");
        AppHarness.waitFor(() -> page.findViewById(R.id.rl_car_model).getVisibility() == View.VISIBLE);
        CouponConfig.cachedValue = server;
        assertEquals("卡罗拉 2023款 1.2T 先锋版", ((CarModel) page.<ExpandableListView>findViewById(R.id.elv_car_model)
                .getExpandableListAdapter().getChild(0, 0)).getFullModel());
    }

    private static CarModelSelectActivity open(String carId) {
        Intent intent = new Intent(MainApplication.getInstance(), CarModelSelectActivity.class);
        if (carId != null) {
            intent.putExtra("carId", carId);
        }
        return Robolectric.buildActivity(CarModelSelectActivity.class, intent).setup().get();
    }

    /** Each brand row as "name letter", the letter of its index section. */
    private static String rows(ListView brands) {
        ContactListAdapter adapter = (ContactListAdapter) brands.getAdapter();
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, brands);
            sb.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.tv_brand)).getText()).append(' ')
                    .append(adapter.getIndexer().getSections()[adapter.getIndexer().getSectionForPosition(i)]);
        }
        return sb.append(']').toString();
    }

    private static void tapBrand(ListView brands, String name) {
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            View row = brands.getAdapter().getView(i, null, brands);
            if (name.equals(((TextView) row.findViewById(R.id.tv_brand)).getText().toString())) {
                brands.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no brand " + name);
    }

    /** The shown text view with that text under root. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
