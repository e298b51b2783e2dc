/*
 * Stores one JSON text of blocks per position, in the ORMLite table "Blocks", keyed by a generated
 * id. getColumnPositionNameByEnum turns a PositionName constant into the text stored in
 * position_name, so callers can query rows by that column without writing the literal.
 */
package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @类名：Blocks
 */
@DatabaseTable(tableName = "Blocks")
public class Blocks {

    //列名
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BLOCKS_JSON = "blocks_json";//所有blocks的json对象
    public static final String COLUMN_POSITION_NAME = "position_name";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_POSITION_NAME)
    private String positionName;

    @DatabaseField(columnName = COLUMN_BLOCKS_JSON)
    private String blocksJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBlocksJson() {
        return blocksJson;
    }

    public void setBlocksJson(String blocksJson) {
        this.blocksJson = blocksJson;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    /**
     * 获取位置名称
     */
    public static String getColumnPositionNameByEnum(PositionName name) {
        // The initial value is what any enum constant without its own case returns, since default
        // leaves it untouched; a null argument throws NullPointerException at the switch.
        String positionName = "";
        switch (name) {
            case MINE:
                positionName = "mine";
                break;
            default:
                break;
        }
        return positionName;
    }

    @Override
    public String toString() {
        return "Blocks{" +
                "id='" + id + '\'' +
                ", positionName='" + positionName + '\'' +
                ", blocksJson='" + blocksJson + '\'' +
                '}';
    }

    public void Blocks() {
    }

    /**
     * Only MINE exists, so the switch above has exactly one mapping, MINE to "mine".
     */
    public enum PositionName {
        MINE
    }
}
