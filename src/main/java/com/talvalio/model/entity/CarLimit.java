/*
 * Maps one traffic-restriction lookup for a car in a city on a query date to the ORMLite table
 * "CarLimit", with a generated id. Restriction rules are stored as JSON text: setLimitComment
 * turns a list of CarLimitComment into a list of string maps before writing it, and
 * getLimitComment parses that text back into maps rather than CarLimitComment objects. One static
 * Gson instance does both conversions for all instances.
 */
package com.talvalio.model.entity;

import com.drarinor.applib.utils.AppUtils;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.model.CarLimitComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @类名：CarLimit 
 * @功能：车辆限行信息
 */
@DatabaseTable(tableName = "CarLimit")
public class CarLimit implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized CarLimit objects compatible across class changes
	 * while this value stays the same.
	 */
	private static final long serialVersionUID = 7482114552355301783L;

	//列名
	public static final String COLUMN_CARNUMBER = "car_number";
	public static final String COLUMN_LIMIT_CITY = "limit_city";
	public static final String COLUMN_QUERY_DATE = "query_date";
	public static final String COLUMN_LIMIT_RESULLT = "limit_result";
	public static final String COLUMN_LIMIT_COMMENT = "limit_comment";
	
	/**
	 * id
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * 车辆限行所在城市
	 */
	@DatabaseField(columnName=COLUMN_LIMIT_CITY)
	private String limitCity;
	
	/**
	 * 查询日期
	 */
	@DatabaseField(columnName=COLUMN_QUERY_DATE)
	private String queryDate;
	
	/**
	 * 所在车辆
	 */
	@DatabaseField(columnName=COLUMN_CARNUMBER)
	private String carNumber;
	
	/**
	 * 车辆限行的实时结果
	 */
	@DatabaseField(columnName=COLUMN_LIMIT_RESULLT)
	private String limitResult;
	
	/**
	 * 车辆的限行规则
	 */
	@DatabaseField(columnName=COLUMN_LIMIT_COMMENT)
	private String limitComment;
	
	/**
	 * Static, so it is shared by every instance and is neither a table column nor part of Java
	 * serialization.
	 */
	private static Gson gson = AppUtils.createGson();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLimitCity() {
		return limitCity;
	}

	public void setLimitCity(String limitCity) {
		this.limitCity = limitCity;
	}

	public String getQueryDate() {
		return queryDate;
	}

	public void setQueryDate(String queryDate) {
		this.queryDate = queryDate;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getLimitResult() {
		return limitResult;
	}

	public void setLimitResult(String limitResult) {
		this.limitResult = limitResult;
	}

	/**
	 * The type passed to Gson is the raw ArrayList class, so JSON objects are built into Gson's
	 * default maps; string values come back as strings because the setter writes only maps from
	 * getMapInfo. Null stored text makes Gson return null, which is replaced by an empty list, so
	 * callers never receive null.
	 */
	public List<Map<String, String>> getLimitComment() {
		Class<?> type = new ArrayList<Map<String, String>>().getClass();
		List<Map<String, String>> result = (List<Map<String, String>>) gson.fromJson(limitComment, type);
		return result == null ? new ArrayList<Map<String, String>>() : result;
	}

    /**
     * A null list is replaced by an empty one, so the stored text becomes an empty JSON array
     * rather than null. Example: two comments become a JSON array of two objects, each holding the
     * entries from getMapInfo.
     */
    public void setLimitComment(List<CarLimitComment> list) {
        if(list == null) {
            list = new ArrayList<CarLimitComment>();
        }
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for(CarLimitComment carLimitComment : list) {
            result.add(carLimitComment.getMapInfo());
        }
        limitComment = gson.toJson(result);
    }
    
}
