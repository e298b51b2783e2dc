/*
 * Thin static wrapper that saves a list of Activities and looks one up by position, both delegated
 * to ActivitiesDao.
 */
package com.talvalio.model.manager;

import com.talvalio.dao2.ActivitiesDao;
import com.talvalio.model.entity.Activities;

import java.util.List;

public class ActivitesManager {
    public static void addActivites(List<Activities> list){
        ActivitiesDao.saveAll(list);
    }

    public static Activities getActivites(String position){
        return ActivitiesDao.findByPosition(position);
    }
}
