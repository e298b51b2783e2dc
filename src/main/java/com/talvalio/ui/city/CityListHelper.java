/*
 * Turns stored city records into list items and looks cities up by area code. Both public methods
 * read every record from CityNormalDao. When the table is empty, they first seed it from the
 * CityData.json asset, filling in missing pinyin before saving. buildCityList adds one plain item
 * per city, a second "@"-keyed item for each hot city, and a copy for the current-location section
 * when the caller names a known city.
 */
package com.talvalio.ui.city;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.google.gson.reflect.TypeToken;
import com.talvalio.dao2.CityNormalDao;
import com.talvalio.model.entity.CityNormal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CityListHelper {

    /**
     * 生成附加了城市拼音的城市数据列表
     *
     * @return 城市数据列表
     */
    public static List<ContactItem> buildCityList(String originCity, String gpsCityName) {

        // getAll must return a mutable list, since seeded records are added to it below.
        List<CityNormal> cityNormalList = CityNormalDao.getAll();

        if (cityNormalList.size() == 0) {

            // 从json文件中获取cityitem数据集合
            List<CityNormal> citys = loadCitiesFromJson();
            if (citys != null && citys.size() > 0) {
                // 获取cityitem的拼音保存进数据库，启动的时候只需要取拼音就可以
                for (CityNormal cityNormal : citys) {
                    // Pinyin is generated only for records that have a name but no stored pinyin,
                    // so existing values are kept.
                    if (TextUtils.isEmpty(cityNormal.getCityEname()) && !TextUtils.isEmpty(cityNormal.getCityName())) {
                        // 地名使用PlaceName类型的拼音
                        String buf = PinYin.toPinyinWithType(cityNormal.getCityName(), PinYin.PinYinType.PLACE_NAME);
                        cityNormal.setCityEname(buf);
                    }
                }

                // save db
                CityNormalDao.replaceAll(citys);

                // Seeded records are also added to the local list, so this call uses them without
                // reading the table again.
                cityNormalList.addAll(citys);
            }
        }

        List<ContactItem> cityList = new ArrayList<ContactItem>();

        for (CityNormal cityNormal : cityNormalList) {
            // Below, an area code of 518 becomes "0518"; findCityByAreaCode strips that zero again
            // when matching.
            String cityName = cityNormal.getCityName();
            String cityfull = cityNormal.getCityEname();
            // 转换为带'0'的区号
            String safeAreaCode = "0" + String.valueOf(cityNormal.getAreaCode());

            String cityCode = String.valueOf(cityNormal.getCityId());
            boolean isFlag = cityName.equals(gpsCityName);

            // 热门标记
            if ("1".equals(cityNormal.getIsHot())) {
                // A hot city gets an extra row whose key starts with "@", which CityIndexer files
                // under 热门. Its hot flag lets filterCities hide it during a search.
                cityList.add(new CityItem(cityName, "@" + cityfull, safeAreaCode, cityCode, isFlag, true));
            }

            cityList.add(new CityItem(cityName, cityfull, safeAreaCode, cityCode, isFlag, false));
        }

        if (!TextUtils.isEmpty(originCity)){
            // 把当前城市插入到当前定位分组
            CityItem cityItem = findCityByName(cityList, originCity);
            if (cityItem != null) {
                // The last match is always a plain row, since each plain row follows its hot copy.
                // This copy is therefore not marked hot and stays visible in searches.
                CityItem hotCityItem = new CityItem(cityItem.getNickName(), CityIndexer.curLocate, cityItem.getAreaCode(), cityItem.getCityCode(), cityItem.isFlag(), cityItem.isHot());
                // The GPS flag is set only when the chosen city is the GPS city.
                if (originCity.equals(gpsCityName)) {
                    hotCityItem.setFlag(true);
                } else {
                    hotCityItem.setFlag(false);
                }
                cityList.add(hotCityItem);
            }
        }

        return cityList;
    }

    /**
     * Scans the whole list and keeps the last item with that display name, or null when none
     * matches.
     */
    private static CityItem findCityByName(List<ContactItem> list, String originCity) {
        CityItem result = null;
        for (ContactItem item : list) {
            CityItem cityItem = (CityItem) item;
            if (originCity.equals(cityItem.getNickName())) {
                result = cityItem;
            }
        }
        return result;
    }

    /**
     * 从资源文件CityData.json中加载城市数据
     *
     * @return
     */
    private static List<CityNormal> loadCitiesFromJson() {
        String ss = FileUtils.readAssetText("CityData.json");

        Type type = new TypeToken<List<CityNormal>>() {
        }.getType();
        // Gson parses the asset text into records; callers check the result for null and empty.
        List<CityNormal> citys = AppUtils.createGson().fromJson(ss, type);

        return citys;
    }

    /**
     * 通过区号异步获取城市对象
     *
     * @param areaCode 地区代码
     * @param callback
     */
    public static void findCityByAreaCode(final String areaCode, @NonNull final Callback<CityNormal> callback) {
        // A blank code answers null at once, on the caller's thread, without starting a task.
        if (TextUtils.isEmpty(areaCode)) {
            callback.onResult(null);
            return;
        }

        new AsyncTask<Void, Void, CityNormal>() {

            @Override
            protected CityNormal doInBackground(Void... params) {
                List<CityNormal> cityNormalList = CityNormalDao.getAll();

                if (cityNormalList.size() == 0) {
                    // 从json文件中获取cityitem数据集合
                    List<CityNormal> citys = loadCitiesFromJson();

                    if (citys != null && citys.size() > 0) {
                        // 获取cityitem的拼音保存进数据库
                        for (CityNormal cityNormal : citys) {
                            if (TextUtils.isEmpty(cityNormal.getCityEname()) && !TextUtils.isEmpty(cityNormal.getCityName())) {
                                // 地名使用PlaceName类型的拼音
                                cityNormal.setCityEname(PinYin.toPinyinWithType(cityNormal.getCityName(), PinYin.PinYinType.PLACE_NAME));
                            }
                        }
                        // save db
                        CityNormalDao.replaceAll(citys);

                        cityNormalList.addAll(citys);
                    }
                }

                // 去0
                String myAreaCode = areaCode;
                // One leading zero is dropped to match the stored form: "0518" becomes "518",
                // while "0" stays as it is.
                if (myAreaCode.startsWith("0") && myAreaCode.length() > 1) {
                    myAreaCode = myAreaCode.substring(1);
                }

                CityNormal cityOfAreaCode = null;
                // The first record with that area code wins, or null if none matches.
                for (CityNormal cn : cityNormalList) {
                    String ac = String.valueOf(cn.getAreaCode());
                    if (myAreaCode.equals(ac)) {
                        cityOfAreaCode = cn;
                        break;
                    }
                }

                return cityOfAreaCode;
            }

            @Override
            protected void onPostExecute(CityNormal cityNormal) {
                super.onPostExecute(cityNormal);
                // onPostExecute runs on the main thread, so the callback does too.
                callback.onResult(cityNormal);
            }
        }.execute();
    }
}
