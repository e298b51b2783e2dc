package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's PoiSearch (a remote search server). It searches the POIs in
 * pois.csv next to this class on the class path (id,title,snippet,typeDes,tel,lat,lng,cityCode,city):
 * the keyword must be in the title or type, the category (if any) in the type, the city (if any)
 * must match the city code or name, and with a bound the POI must lie within its radius (distance
 * set on each item, nearest first when asked). The asked-for page is delivered on the main thread
 * with code 1000, or with 1900 when the data file can't be read.
 */
public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NO_DATA = 1900;

    private static List<String[]> rows;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> page = new ArrayList<>();
        int code = CODE_SUCCESS;
        try {
            List<PoiItem> found = search(query, bound);
            int from = query.pageNum * query.pageSize;
            for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
                page.add(found.get(i));
            }
        } catch (IOException e) {
            code = CODE_NO_DATA;
        }
        final int resultCode = code;
        final Query asked = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(asked, page), resultCode);
                }
            }
        });
    }

    private static List<PoiItem> search(Query query, final SearchBound bound) throws IOException {
        List<PoiItem> found = new ArrayList<>();
        for (String[] r : loadRows()) {
            String title = r[1], typeDes = r[3];
            boolean keywordOk = TextUtils.isEmpty(query.keyword) || title.contains(query.keyword)
                    || typeDes.contains(query.keyword);
            boolean categoryOk = TextUtils.isEmpty(query.category) || typeDes.contains(query.category);
            boolean cityOk = TextUtils.isEmpty(query.city) || query.city.equals(r[7]) || r[8].startsWith(query.city);
            if (!keywordOk || !categoryOk || !cityOk) {
                continue;
            }
            double lat = Double.parseDouble(r[5]), lng = Double.parseDouble(r[6]);
            PoiItem item = new PoiItem(r[0], new LatLonPoint(lat, lng), title, r[2]);
            item.setTypeDes(typeDes);
            item.setTel(r[4]);
            if (bound != null) {
                float d = AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(),
                        bound.center.getLongitude()), new LatLng(lat, lng));
                if (d > bound.radius) {
                    continue;
                }
                item.setDistance((int) d);
            }
            found.add(item);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        return found;
    }

    private static synchronized List<String[]> loadRows() throws IOException {
        if (rows == null) {
            InputStream in = PoiSearch.class.getResourceAsStream("pois.csv");
            if (in == null) {
                throw new IOException("pois.csv is not on the class path");
            }
            List<String[]> list = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                reader.readLine(); // header
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        list.add(line.split(",", -1));
                    }
                }
            } finally {
                reader.close();
            }
            rows = list;
        }
        return rows;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /** Same search (keyword, category, city, page size), whatever the page. */
        public boolean queryEquals(Query other) {
            return other != null && TextUtils.equals(keyword, other.keyword)
                    && TextUtils.equals(category, other.category) && TextUtils.equals(city, other.city)
                    && pageSize == other.pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }
}
