/*
 * Keeps key/value H5StorageBean records in two separate stores: database rows reached through the
 * DatabaseManager singleton, and text cache files written through FileUtils under each bean's
 * h5Key. A lookup by key never returns null: a miss or a query error gives a fresh empty bean, and
 * the list readers drop such beans by checking for an empty key. Each write runs in its own
 * transaction, and a list write stops at the first failure. The database methods and the file
 * methods share no state, so callers keep the two stores in step.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao.DatabaseManager;
import com.talvalio.model.entity.H5StorageBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class H5StorageManager {

    private static final String TAG = H5StorageManager.class.getSimpleName();


    /**
     * A SQLException is logged and, like a null result, turns into an empty list, so callers never
     * receive null.
     */
    public List<H5StorageBean> getAll(){
        List<H5StorageBean> h5StorageBeans = null;
        try {
            h5StorageBeans = DatabaseManager.getInstance().queryForAll(H5StorageBean.class);
        } catch (SQLException e) {
            LogUtils.logErrorTagged(TAG, "ormLite查询本地商品列表信息时出错", e);
        }
        if(h5StorageBeans == null) {
            h5StorageBeans = new ArrayList<>();
        }
        return h5StorageBeans;
    }

    public List<H5StorageBean> getH5StorageBeans(List<H5StorageBean> h5StorageBeans){
        List<H5StorageBean> h5StorageBeansInDB = new ArrayList<>();
        for (H5StorageBean h5StorageBeansInBean: h5StorageBeans){
            // Each input key is looked up again in the database. A miss comes back as an empty
            // bean with an empty key, which the check below drops, so the result holds only stored
            // rows with their database values.
            H5StorageBean h5StorageBean =  getH5StorageBeanByKey(h5StorageBeansInBean.getH5Key());
            if (!TextUtils.isEmpty(h5StorageBean.getH5Key())){
                h5StorageBeansInDB.add(h5StorageBean);
            }
        }
        return h5StorageBeansInDB;
    }

    /**
     * Builds a one-entry filter on the h5Key column and returns the first match. With no match or
     * a SQLException it returns a new, empty H5StorageBean.
     */
    public H5StorageBean getH5StorageBeanByKey(String h5Key){
        Map<String,Object> voucherLikMap = new HashMap<>();
        voucherLikMap.put("h5Key", h5Key);
        H5StorageBean h5StorageBean = null;
        try {
            List<H5StorageBean> h5StorageBeans = DatabaseManager.getInstance().queryForFieldValues(voucherLikMap, H5StorageBean.class);
            if(h5StorageBeans != null && h5StorageBeans.size() > 0) {
                h5StorageBean =  h5StorageBeans.get(0);
            }
        } catch (SQLException e1) {
            LogUtils.logErrorTagged(TAG, "A Exception occur when getH5StorageBeanByKey by ormlite",e1);
        }
        if(h5StorageBean == null) {
            h5StorageBean = new H5StorageBean();
        }
        return h5StorageBean;
    }



    /**
     * Beans are saved one by one. On the first false it stops, leaving earlier beans saved and
     * later ones unsaved. An empty list returns true.
     */
    public boolean setH5torageBeans(List<H5StorageBean> webStorageBeans){
        boolean resultDb = true;
        for (H5StorageBean webStorageBean : webStorageBeans){
            resultDb = setH5torageBean(webStorageBean);
            if (!resultDb){
                break;
            }
        }
        return resultDb;
    }

    public boolean setH5torageBean(H5StorageBean webStorageBean){
        boolean resultDb = false;
        final H5StorageBean h5StorageBean = webStorageBean;
        try {
            // createOrUpdate runs in its own transaction. Any exception it throws is caught below
            // and makes the result false.
            DatabaseManager.getInstance().runInTransaction(new Callable<Integer>() {
                @Override public Integer call() throws Exception {
                    DatabaseManager.getInstance().createOrUpdate(h5StorageBean);
                    return 1;
                }
            });
            resultDb = true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable("A Exception accur when setH5torageBean by ormlite", e);
        }
        return resultDb;
    }

    public void deleteH5StorageBeans(List<H5StorageBean> webStorageBeans) {
        for (H5StorageBean webStorageBean : webStorageBeans){
            try {
                // The row is fetched by key first, so the delete targets the stored copy rather
                // than the caller's object. An error on one bean is printed and the loop moves on.
                H5StorageBean webStorageBeanDb = getH5StorageBeanByKey(webStorageBean.getH5Key());
                DatabaseManager.getInstance().delete(webStorageBeanDb);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void setH5torageBeans2File (List<H5StorageBean> webStorageBeans) {
        for (H5StorageBean webStorageBean : webStorageBeans) {
            FileUtils.writeTxtCacheFile(webStorageBean.getH5Key(), webStorageBean.getH5Value());
        }
    }

    public void deleteH5StorageBeans4File (List<H5StorageBean> webStorageBeans){
        for (H5StorageBean webStorageBean : webStorageBeans) {
            FileUtils.deleteTxtCacheFile(webStorageBean.getH5Key());
        }
    }

    public List<H5StorageBean> getH5StorageBeansFromFile (List<H5StorageBean> h5StorageBeansInBean) {
        List<H5StorageBean> h5StorageBeansInFile = new ArrayList<> ();
        for (H5StorageBean h5StorageBeanInFile : h5StorageBeansInBean) {
            // A new bean is built for each key, so the input beans stay unchanged. Its value is
            // whatever readTxtCacheFile returns for that key.
            H5StorageBean h5StorageBean = new H5StorageBean();
            h5StorageBean.setH5Key(h5StorageBeanInFile.getH5Key());
            h5StorageBean.setH5Value(FileUtils.readTxtCacheFile(h5StorageBeanInFile.getH5Key()));
            if (!TextUtils.isEmpty(h5StorageBean.getH5Key())){
                h5StorageBeansInFile.add(h5StorageBean);
            }
        }
        return h5StorageBeansInFile;
    }

}
