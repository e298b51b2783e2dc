/*
 * Wraps an AMap Marker together with its PoiItem, category, a bitmask of violation flags and its
 * normal and selected icon resources. Selecting or unselecting it swaps the icon and anchor, and
 * selection also runs a drop-and-bounce animation. Static helpers translate between string codes,
 * single-bit flags, icon pairs and description text. parseFlags builds both the bitmask and a
 * per-type count list from a code-to-count map. The lookup helpers scan a list of wrappers
 * linearly, matching by marker id or POI id.
 */
package com.talvalio.widget.amap;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 用于记录Marker、PoiItem以及icon的对应关系，随时获取Marker的状态
 */
public class MyMarker {
    public static enum MarkerType {
        HOT_POINT,      // 曝光点
        PARK,          //停车场
        GAS_STATION,   //加油站
        CAR_SERVICE    //车辆服务点

    }

    /**
     * Each flag is a distinct bit, so several can be OR-ed into one flags value; FLAG_NONE means
     * no bit is set.
     */
    public static final int FLAG_OVERSPEED = 1;          //超速
    public static final int FLAG_ILLEGAL_PARK = 1 << 1;  //乱停车
    public static final int FLAG_INFRACT = 1 << 2;       //违章
    public static final int FLAG_RED_LIGHT = 1 << 3;     //闯红灯
    public static final int FLAG_SEATBELT = 1 << 4;      //未系安全带
    public static final int FLAG_OTHER = 1 << 5;     	 //其他情况
    public static final int FLAG_EXTRA = 1 << 6;
    public static final int FLAG_NONE = 0;

    /**
     * String codes that flagFromCode maps to flags and flagSummary maps back; any code not listed
     * here, including CODE_NONE, becomes FLAG_OTHER.
     */
    public static final String CODE_OVERSPEED = "1";          //超速
    public static final String CODE_ILLEGAL_PARK = "2";  //乱停车
    public static final String CODE_INFRACT = "3";       //违章
    public static final String CODE_RED_LIGHT = "4";     //闯红灯
    public static final String CODE_SEATBELT = "5";      //未系安全带
    public static final String CODE_NONE = "0";



    public static final String EMPTY = "";


    private Marker marker;
    private PoiItem poiItem;
    private MarkerType type;
    private int flags = FLAG_NONE;
    /**
     * -1 marks an unset icon; setIconRes ignores it, leaving the marker's current icon.
     */
    private int normalIconRes = -1;
    private int pressedIconRes = -1;

    public MyMarker(Marker marker, PoiItem poiItem, MarkerType type, int mkDetailType, int normalIconRes, int pressedIconRes) {
        this.marker = marker;
        this.poiItem = poiItem;
        this.type = type;
        // The mkDetailType argument is stored as the flag bitmask that the is... checks test.
        this.flags = mkDetailType;
        this.normalIconRes = normalIconRes;
        this.pressedIconRes = pressedIconRes;
    }

    public Marker getMarker() {
        return marker;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public String getMarkerId() {
        if(marker != null) {
            return marker.getId();
        } else {
            return EMPTY;
        }
    }

    public MarkerType getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isOverspeed(){
        // Each check tests one bit, so a marker with flags 9 (overspeed plus red light) answers
        // true to both isOverspeed and isRedLight.
        return (flags & FLAG_OVERSPEED) == FLAG_OVERSPEED;
    }
    public boolean isIllegalParked(){
        return (flags & FLAG_ILLEGAL_PARK) == FLAG_ILLEGAL_PARK;
    }
    public boolean isInfract(){
        return (flags & FLAG_INFRACT) == FLAG_INFRACT;
    }
    public boolean isRedLight(){
        return (flags & FLAG_RED_LIGHT) == FLAG_RED_LIGHT;
    }
    public boolean isSeatbelt(){
        return (flags & FLAG_SEATBELT) == FLAG_SEATBELT;
    }
    public boolean isOther() {
        return (flags & FLAG_OTHER) == FLAG_OTHER;

    }

    public boolean isNone() {
        // True only when no bit at all is set.
        return flags == FLAG_NONE;
    }

    public String getViolationText(){
        StringBuffer sb = new StringBuffer();
        sb.append(EMPTY);
        // Requires the PoiItem to be a ViolationPoiItem. Descriptions of its illegal types are
        // joined with "/", for example overspeed then red light gives "<overspeed text>/<red light
        // text>". A slash is added only once the buffer already holds text, so a leading entry
        // whose flag has no description adds nothing.
        List<ViolationPoiItem.PoiIllegalType> list = ((ViolationPoiItem)getPoiItem()).getIllegalTypes();
        if(list != null && list.size() > 0) {
            for(ViolationPoiItem.PoiIllegalType pit : list) {
                if (!EMPTY.equals(sb.toString())) {
                    sb.append("/");
                }
                sb.append(describeFlag(pit.flag));
            }
        }

        if(EMPTY.equals(sb.toString())) {
            return EMPTY;
        } else {
            return sb.toString();
        }

    }

    /**
     * Maps exactly one flag bit to its string resource. Combined values, FLAG_EXTRA and FLAG_NONE
     * match no case and yield the empty string.
     */
    private String describeFlag(int flag) {
        String desc = EMPTY;
        int strResId = -1;
        switch (flag){
            case FLAG_OVERSPEED:
                strResId = R.string.hot_point_overspeed;
                break;
            case FLAG_ILLEGAL_PARK:
                strResId = R.string.hot_point_illegally_parked;
                break;
            case FLAG_INFRACT:
                strResId = R.string.hot_point_infract;
                break;
            case FLAG_RED_LIGHT:
                strResId = R.string.hot_point_red_light;
                break;
            case FLAG_SEATBELT:
                strResId = R.string.hot_point_seatbelt;
                break;
            case FLAG_OTHER:
                strResId = R.string.hot_point_other;
                break;
            default:     //无描述字段
                break;
        }

        if(strResId != -1) {
            desc = MainApplication.loadString(strResId);
        }

        return desc;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public int getPressedIconRes() {
        return pressedIconRes;
    }

    public String getPoiId(){
        if(poiItem != null) {
            return poiItem.getPoiId();
        }else {
            return EMPTY;
        }
    }

    /**
     * Returns {normal, selected}. The selected icon is always the same, and the normal icon
     * matches only a single-bit flag. A combined value such as 3 (overspeed plus illegal park), or
     * FLAG_NONE, falls to the default multi icon.
     */
    public static int[] getIconResIds(int mkDetailType) {
        int[] iconIds = new int[2];
        iconIds[1] = R.drawable.img_lbs_map_mark_selected;
        switch (mkDetailType){
            case FLAG_OVERSPEED:
                iconIds[0] = R.drawable.img_lbs_map_mark_overspeed;
                break;
            case FLAG_ILLEGAL_PARK:
                iconIds[0] = R.drawable.img_lbs_map_mark_illegally_parked;
                break;
            case FLAG_INFRACT:
                iconIds[0] = R.drawable.img_lbs_map_mark_infract;
                break;
            case FLAG_RED_LIGHT:
                iconIds[0] = R.drawable.img_lbs_map_mark_red_light;
                break;
            case FLAG_OTHER:
                iconIds[0] = R.drawable.img_lbs_map_mark_other;
                break;
            case FLAG_SEATBELT:
                iconIds[0] = R.drawable.img_lbs_map_mark_seatbelt;
                break;
            default:
                iconIds[0] = R.drawable.img_lbs_map_mark_multi;
                break;
        }
        return iconIds;
    }

    public void removeMarker(){
        if(marker != null){
            marker.remove();
        }
    }

    public void setIconRes(int resIconId) {
        if(marker != null && resIconId != -1) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(resIconId));
        }
    }

    public void setAnchor(float v, float v1) {
        if(marker != null) {
            marker.setAnchor(v, v1);
        }
    }

    /**
     * Selected markers anchor near the bottom (0.85), so the pin tip sits on the point while it
     * bounces; unselected markers are centred.
     */
    public void setSelected(boolean selected, AMap map) {
        if(selected){
            setIconRes(pressedIconRes);
            setAnchor(0.5f, 0.85f);
            animateBounce(map);
        } else {
            setIconRes(normalIconRes);
            setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Needs map to have a usable projection. The Handler binds to the calling thread's looper, so
     * this must be called on a looper thread such as the UI thread.
     */
    public void animateBounce(AMap map){
        if(marker == null) {
            return;
        }
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        //Projection ，可以在手机的物理屏幕和经纬度之间转换
        Projection proj = map.getProjection();
        final LatLng startPos = marker.getPosition();
        Point startPoint = proj.toScreenLocation(startPos);
        // The end point is 50 screen pixels above the marker, converted back to LatLng, so the
        // drop distance is constant in pixels at any zoom.
        startPoint.offset(0, -50);
        final LatLng endPos = proj.fromScreenLocation(startPoint);//end of animate
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime; //已流逝的时间
                // Progress is spread over 800 ms; at 400 ms elapsed the interpolator receives 0.5.
                float t = interpolator.getInterpolation((float) elapsed / 800);
                // Weights are reversed: t=0 puts the marker at the raised endPos and t=1 at its
                // real startPos, so it drops and bounces into place.
                double lng = t * startPos.longitude + (1 - t) * endPos.longitude;
                double lat = t * startPos.latitude + (1 - t) * endPos.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Re-posts itself about every 16 ms while the interpolated value is below 1.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Linear scan with no early exit, so when several wrappers share the marker id the last one
     * wins; null marker, null list or no match gives null.
     */
    public static PoiItem findPoiItem(Marker marker, List<MyMarker> lsm) {
        PoiItem poiItem = null;
        if(marker != null && lsm != null) {
            for(MyMarker myMarker : lsm) {
                if(marker.getId().equals(myMarker.getMarkerId())) {
                    poiItem = myMarker.getPoiItem();
                }
            }
        }
        return poiItem;
    }

    public static MyMarker findMarker(Marker marker, List<MyMarker> lsm) {
        MyMarker result = null;
        if(marker != null && lsm != null) {
            for(MyMarker myMarker : lsm) {
                if(marker.getId().equals(myMarker.getMarkerId())) {
                    result = myMarker;
                }
            }
        }
        return result;
    }


    public static MyMarker findMarkerByPoi(PoiItem poiItem, List<MyMarker> lsm) {
        MyMarker result = null;
        if(poiItem != null && lsm != null) {
            for(MyMarker myMarker : lsm) {
                // Matching is by POI id; a wrapper without a PoiItem yields EMPTY and can match
                // only a POI whose id equals that string.
                if(poiItem.getPoiId().equals(myMarker.getPoiId())) {
                    result = myMarker;
                }
            }
        }
        return result;
    }


    /**
     * Never returns null; wrappers without a PoiItem are skipped, so the result may be shorter
     * than the list.
     */
    public static List<PoiItem> extractPoiItems(List<MyMarker> lsm) {
        List<PoiItem> result = new ArrayList<>();
        if(lsm != null) {
            for(MyMarker myMarker : lsm) {
                if(myMarker.getPoiItem() != null) {
                    result.add(myMarker.getPoiItem());
                }
            }
        }
        return result;
    }

    /**
     * The output list is cleared first, then refilled from the map. For each code with a count
     * above zero, its flag is OR-ed into the result and a PoiIllegalType is added. Example:
     * {"1":"3", "4":"0", "9":"2"} gives 1|32 = 33, with entries (1,3) and (32,2); "4" is skipped
     * for its zero count. Several unknown codes each add a separate FLAG_OTHER entry, and the
     * entry order follows the map's key order.
     */
    public static int parseFlags(Map<String, String> illegalCount, @NonNull  List<ViolationPoiItem.PoiIllegalType> myMarker) {

        int result = FLAG_NONE;
        myMarker.clear();
        if(illegalCount != null && illegalCount.size() > 0) {
            for(String flagStr : illegalCount.keySet()) {
                int realFlag = flagFromCode(flagStr);
                int num = MiscUtils.CastUtils.castToInt(illegalCount.get(flagStr), 0);
                if(num > 0) {
                    result |= realFlag;
                    myMarker.add(new ViolationPoiItem.PoiIllegalType(realFlag, num));
                }
            }
        }
        return result;
    }

    private static int flagFromCode(String code) {
        // Starts as FLAG_OTHER so any unrecognised or null code counts as "other".
        int realFlag = FLAG_OTHER;
        if(CODE_OVERSPEED.equals(code)) {
            realFlag = FLAG_OVERSPEED;
        } else if(CODE_ILLEGAL_PARK.equals(code)) {
            realFlag = FLAG_ILLEGAL_PARK;
        } else if(CODE_INFRACT.equals(code)) {
            realFlag = FLAG_INFRACT;
        } else if(CODE_RED_LIGHT.equals(code)) {
            realFlag = FLAG_RED_LIGHT;
        } else if(CODE_SEATBELT.equals(code)) {
            realFlag = FLAG_SEATBELT;
        }
        return realFlag;
    }

    @Override
    public String toString() {
        return "MyMarker [" + "marker=" + marker + "" + poiItem + ", type=" + type
                + ", mkDetailType=" + flags + "" + normalIconRes + ", iconPressRsId=" + pressedIconRes
                + "]";
    }

    /**
     * Inverse of flagFromCode for single flags only. FLAG_OTHER, FLAG_EXTRA, combined values and
     * FLAG_NONE all give the empty string, so "other" cannot be turned back into a code.
     */
    public static String flagSummary(int flag) {
        String desc = EMPTY;
        switch (flag){
            case FLAG_OVERSPEED:
                desc = CODE_OVERSPEED;
                break;
            case FLAG_ILLEGAL_PARK:
                desc = CODE_ILLEGAL_PARK;
                break;
            case FLAG_INFRACT:
                desc = CODE_INFRACT;
                break;
            case FLAG_RED_LIGHT:
                desc = CODE_RED_LIGHT;
                break;
            case FLAG_SEATBELT:
                desc = CODE_SEATBELT;
                break;
            case FLAG_EXTRA:
                desc = "";
                break;
            default:     //无描述字段
                desc = "";
                break;
        }

        return desc;
    }

}
