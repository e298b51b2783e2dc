/*
 * Binds city rows for the contact-style list and gives it a CityIndexer over the same items, so
 * each row's section follows its index key.
 */
package com.talvalio.ui.city;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;
import com.talvalio.R;

import java.util.List;

/**
 * 城市列表Adapter
 */
public class CityListAdapter extends ContactListAdapter {
    @SuppressWarnings("unchecked")
    public CityListAdapter(Context context, int resourceId, List<ContactItem> objList) {
        super(context, resourceId, objList);
        // The indexer builds its index from the list as it is at construction; the activity passes
        // its shared filteredCities here.
        setSectionIndexer(new CityIndexer(objList));
    }

    @Override
    public void bindItemView(View convertView, ContactItem object, int position) {
        View infoRow = convertView.findViewById(R.id.infoRowContainer);
        final TextView name = (TextView) infoRow.findViewById(R.id.cityName);
        name.setText(object.getDisplayName());

        // The GPS marker shows only for a CityItem whose flag is set.
        if (object instanceof CityItem) {
            CityItem cityItem = (CityItem) object;
            infoRow.findViewById(R.id.tv_gps_flag).setVisibility(cityItem.isFlag() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public TextView getSectionTextView(View v) {
        return (TextView) v.findViewById(R.id.sectionTextView);
    }
}
