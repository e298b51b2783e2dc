/*
 * Holds two static in-memory lists of app setting models. readCacheData rebuilds the full channel
 * list from AppSettingModelManager and derives the shortcut subset from it, and the getters hand
 * out those same list objects. Because callers get the live lists, a later readCacheData or clear
 * changes what they hold.
 */
package com.talvalio.model.manager;

import com.talvalio.model.AppSettingModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelShortcutItemManager {

    private static List<AppSettingModel> shortcutChannelItems = new ArrayList<>();
    private static List<AppSettingModel> channelsModel = new ArrayList<>();
    
    public static List<AppSettingModel> getChannelsModel(){
        return channelsModel;
    }
	
	public static List<AppSettingModel>getShortcutChannelItems(){
        return shortcutChannelItems;
    }
    
    public static void readCacheData() {
        // Rebuild order is the models for id "32" first, then "31", so the channel list keeps that
        // order.
        channelsModel.clear();
        List<AppSettingModel> shortcutChannelModels = AppSettingModelManager.getModelByModelId("31");
        List<AppSettingModel> cacheShowUrlModels = AppSettingModelManager.getModelByModelId("32");

        if (cacheShowUrlModels != null && cacheShowUrlModels.size() > 0) {
            for (AppSettingModel appSettingModel : cacheShowUrlModels) {
                channelsModel.add(appSettingModel);
            }
        }

        if (shortcutChannelModels != null && shortcutChannelModels.size() > 0) {
            for (AppSettingModel appSettingModel : shortcutChannelModels) {
                channelsModel.add(appSettingModel);
            }
        }
        
        // The shortcut list is rebuilt from the fresh channel list, keeping only entries whose
        // isShortcut is true, in the same order.
        shortcutChannelItems.clear();
        
        if(channelsModel!=null && channelsModel.size()>0){
            for (AppSettingModel appSettingModel : channelsModel) {
                if (appSettingModel.isShortcut()) {
                    shortcutChannelItems.add(appSettingModel);
                }
            }
        }
   }
    
    public static void clear(){
    	if (channelsModel != null) {
			channelsModel.clear();
		}
    	if (shortcutChannelItems != null) {
        	shortcutChannelItems.clear();
		}
    }
    
	
}
