/*
 * Persists drag-grid channel items keyed by resource id through ChannelItemDao and wraps each
 * multi-step change in runInTransaction. Save inserts a record only when its resource id is new.
 * Reset clears the table and inserts a whole list. Delete removes one match. getAllRecords reads
 * everything and returns an empty list rather than null.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.db.dao2.ChannelItemDao;
import com.talvalio.widget.draggrid.ChannelItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 通道Manager
 */
public class ChannelItemManager {
	public static final String TAG = "ChannelItemManager";

	public static boolean saveChanelItem(final ChannelItem record) {
		
		if (record == null) {
			return false;
		}
		
		try {
			// The lookup and the write share one transaction. When a row with the same resource_id
			// exists, the stored row is passed to update and record itself is not inserted;
			// otherwise record is created.
			ChannelItemDao.getInstance().runInTransaction(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("resource_id", record.getResourceId());
					ChannelItem cacheRecord = null;
					List<ChannelItem> records = ChannelItemDao.getInstance().queryForFieldValues(map, ChannelItem.class);
					if (records != null && records.size() > 0) {
						cacheRecord = records.get(0);
						if (cacheRecord != null) {
							ChannelItemDao.getInstance().update(cacheRecord);
							return null;
						}
					}
					ChannelItemDao.getInstance().create(record);
					return null;
				}
			});
			 
		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when saveChanelItem by ormlite",e);
			return false;
		}
		
		return true;
	}

	public static boolean resetChannelItems(final List<ChannelItem> channelItems) {
		// False for a null list or any exception; in the null case the table is left untouched.
		boolean ret = false;

		if (channelItems != null) {
			try {
				// The clear and the bulk insert run in one transaction, so they succeed or fail as
				// one.
				ChannelItemDao.getInstance().runInTransaction(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						ChannelItemDao.getInstance().clearTable(ChannelItem.class);
						ChannelItemDao.getInstance().createAll(channelItems);
						return null;
					}
				});
				ret = true;

			} catch (Exception e) {
				LogUtils.logErrorTagged(TAG, "A Exception accur when resetChannelItems by ormlite", e);
			}

		}
		return ret;
	}

	public static boolean deleteChannelItemByResourceId(final int resourceId){
		try {
			ChannelItemDao.getInstance().runInTransaction(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("resource_id", resourceId);
					ChannelItem channelItem = null;
					// Only the first matching row is deleted; no match is not treated as an error.
					List<ChannelItem> records = ChannelItemDao.getInstance().queryForFieldValues(map, ChannelItem.class);
					if (records != null && records.size() > 0) {
						channelItem = records.get(0);
						if(channelItem!=null) {
							ChannelItemDao.getInstance().delete(channelItem);
						}
					}
					return null;
				}
			});

		} catch (SQLException e) {
			LogUtils.logErrorTagged(TAG, "A Exception accur when deleteChannelItemByResourceId by ormlite",e);
			return false;
		}
		return true;
	}
	
	public static List<ChannelItem> getAllRecords() {
		
		List<ChannelItem> records = null;
		try {
			
			records = ChannelItemDao.getInstance().queryAll(ChannelItem.class);
		} catch (SQLException e) {
			
			LogUtils.logErrorTagged(TAG, "A Exception accur when getAllRecords in ChannelItemManager by ormlite",e);
		}
		
		// A null from the DAO and a caught SQLException both give an empty list.
		if(records == null){
			records = new ArrayList<ChannelItem>();
		}
		
		return records;
	}


}
