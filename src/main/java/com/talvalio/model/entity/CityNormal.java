/*
 * Maps reference data for one city to the ORMLite table "CityNormal": its city and province ids,
 * name, plate prefix, rank, status, pinyin name, phone area code and a hot-city flag. Rows have a
 * generated surrogate id separate from cityId. The class holds no logic beyond getters, setters
 * and toString; the column-name constants let queries name columns without writing literals.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @类名：CityNormal 
 * @功能：CityNormal城市常规信息
 */
@DatabaseTable(tableName = "CityNormal")
public class CityNormal {
    /**
     * Column names mix camelCase and snake_case; each must match the stored table exactly, so
     * change none of them without also changing the table.
     */
    public static final String COLUMN_CITY_ID = "cityId";
    public static final String COLUMN_CITY_NAME = "city_name";
    /**
     * The area code column holds an int, so a code written with a leading zero, such as 021, is
     * stored and returned as 21.
     */
    public static final String COLUMN_AREA_CODE = "areaCode";
    public static final String COLUMN_CAR_PREFIX = "carPrefix";
    public static final String COLUMN_RANK = "rank";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_PROVINCE_ID = "provinceId";
    public static final String COLUMN_CITY_ENAME = "cityEname";
    public static final String COLUMN_IS_HOT = "isHot";


    /**
     * id
     */
    @DatabaseField(generatedId = true)
    private int id;


    /**
     * 城市id
     */
    @DatabaseField(columnName = COLUMN_CITY_ID)
    private int cityId;
    /**
     * 城市
     */
    @DatabaseField(columnName = COLUMN_CITY_NAME)
    private String cityName;

    /**
     * 省份id
     */
    @DatabaseField(columnName = COLUMN_PROVINCE_ID)
    private int provinceId;

    /**
     * 车牌前缀
     */
    @DatabaseField(columnName = COLUMN_CAR_PREFIX)
    private String carPrefix;

    /**
     * 优先级
     */
    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    /**
     * 状态
     */
    @DatabaseField(columnName = COLUMN_STATUS)
    private int status;

    /**
     * 城市拼音
     */
    @DatabaseField(columnName = COLUMN_CITY_ENAME)
    private String cityEname;
    
    /**
     *  电话区号
     */
    @DatabaseField(columnName = COLUMN_AREA_CODE)
    private int areaCode;

    /**
     * 是否为热门城市
     */
    @DatabaseField(columnName = COLUMN_IS_HOT)
    private String isHot;
    
    /**
     * cityId is an ordinary column with no unique constraint in its mapping, so nothing here stops
     * two rows from sharing one cityId; the generated id is the only key.
     */
    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getCarPrefix() {
        return carPrefix;
    }

    public void setCarPrefix(String carPrefix) {
        this.carPrefix = carPrefix;
    }

    /**
     * Primitive int: an unset rank or status reads 0, so 0 cannot be told apart from a value that
     * was never set.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCityEname() {
        return cityEname;
    }

    public void setCityEname(String cityEname) {
        this.cityEname = cityEname;
    }

	public int getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	/**
	 * The hot flag is kept as text, not boolean; the getter returns it unchanged, so callers
	 * compare it against whatever text the data supplies.
	 */
	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	/**
	 * Lists every mapped column except the generated id, so two rows with identical data print the
	 * same text.
	 */
	@Override
	public String toString() {
		return "CityNormal{" +
				"cityId=" + cityId +
				", cityName='" + cityName + '\'' +
				", provinceId=" + provinceId +
				", carPrefix='" + carPrefix + '\'' +
				", rank=" + rank +
				", status=" + status +
				", cityEname='" + cityEname + '\'' +
				", areaCode=" + areaCode +
				", isHot='" + isHot + '\'' +
				'}';
	}
}
