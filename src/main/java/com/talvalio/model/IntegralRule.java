/*
 * Maps one points task to a row of the IntegralRule table through ORMLite annotations, keeping
 * every value as a string. Its getters turn the two sort keys into integers and the stored action
 * string into the ActionType enum. The isNeedJumpTo* predicates compare pointsCode with the TASK_*
 * constants, so a caller can pick which page a task opens without parsing codes itself. isComplete
 * reduces the stored completion text to a boolean.
 */
package com.talvalio.model;

import com.drarinor.applib.utils.CastUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "IntegralRule")
public class IntegralRule {
    /**
     * The TASK_* values are what pointsCode is compared against; TASK_SIGN is matched by none of
     * the isNeedJumpTo* predicates, so a sign-in rule returns false from all five.
     */
    public static final String TASK_SIGN = "taskSign";//每日签到
    public static final String TASK_ADD_CAR = "taskAddCar";//绑定车辆
    public static final String TASK_EDIT_CAR_MODEL = "taskEditCarModel";//完善车型信息
    public static final String TASK_EDIT_CAR_REGISTER = "taskEditCarRegister";//完善注册信息
    public static final String TASK_ME_AREA = "taskMeArea";//完善地址信息
    public static final String TASK_ME_SEX = "taskMeSex";//完善性别信息
    public static final String TASK_ME_UPLOAD_HEAD_IMAGE = "taskMeUploadHeadImage";//完善头像信息
    public static final String TASK_ME_NICK_NAME = "taskMeNickName";//完善昵称信息
    public static final String TASK_TRANSACT_VIOLATION = "taskTransactViolation";//处理违章记录
    public static final String TASK_DRIVING_LICENSE_QUERY_SCORE = "taskDrivingLicenseQueryScore";//驾驶证记分查询
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TASK_TYPE = "tas_type";
    public static final String COLUMN_TASK_TYPE_NAME = "task_type_name";
    public static final String COLUMN_TASK_TYPE_SORT = "task_type_sort";
    public static final String COLUMN_POINTS_SORT = "points_sort";
    public static final String COLUMN_POINTS_CODE = "points_code";
    public static final String COLUMN_POINTS_NAME = "points_name";
    public static final String COLUMN_POINTS_TIP = "points_tip";
    public static final String COLUMN_ACTION_TYPE = "action_type";
    public static final String COLUMN_ACTION_HTML = "action_html";
    public static final String COLUMN_IS_COMPLETE = "is_complete";
    /**
     * generatedId makes the database assign this key on insert; there is no getter or setter, so
     * outside persistence it appears only in toString.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;
    /**
     * 任务类型
     */
    @DatabaseField(columnName = COLUMN_TASK_TYPE)
    private String taskType = "";//任务类型
    /**
     * 任务类型名称
     */
    @DatabaseField(columnName = COLUMN_TASK_TYPE_NAME)
    private String taskTypeName = "";//任务类型名称
    /**
     * 任务类型排序
     */
    @DatabaseField(columnName = COLUMN_TASK_TYPE_SORT)
    private String taskTypeSort = "";
    /**
     * 积分项排序
     */
    @DatabaseField(columnName = COLUMN_POINTS_SORT)
    private String pointsSort = "";//pointsSort 积分项排序
    /**
     * 积分代码，取值见 TASK_* 常量
     */
    @DatabaseField(columnName = COLUMN_POINTS_CODE)
    private String pointsCode = "";//pointsCode 积分代码
    /**
     * 积分项名称
     */
    @DatabaseField(columnName = COLUMN_POINTS_NAME)
    private String pointsName = "";//pointsName 积分项名称
    /**
     * 积分说明提示
     */
    @DatabaseField(columnName = COLUMN_POINTS_TIP)
    private String pointsTip = "";//pointsTip 积分说明
    /**
     * 行为类型 [跳转本地："jumpLocal"]
     * [跳转H5:"jumpWeb"]
     * [展示提示："showTip"]
     */
    @DatabaseField(columnName = COLUMN_ACTION_TYPE)
    private String actionType = "";//行为类型
    /**
     * 行为类型是"jumpWeb"时，这里存储H5地址
     * 行为类型是"jumpLocal"时，这里存储本地页面标识
     */
    @DatabaseField(columnName = COLUMN_ACTION_HTML)
    private String actionHtml = "";
    /**
     * 是否已完成任务 ["true","false"]
     */
    @DatabaseField(columnName = COLUMN_IS_COMPLETE)
    private String isComplete = "";
    /**
     * 任务类型代号
     */
    @DatabaseField(columnName = "taskTypeCode")
    private String taskTypeCode;
    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    /**
     * The sort key is stored as text and converted here by CastUtils.castToInt with 0 as its
     * second argument, so callers can order numerically: "10" sorts after "9", where a string
     * comparison would put it first.
     */
    public Integer getTaskTypeSort() {
        return CastUtils.castToInt(taskTypeSort, 0);
    }

    public void setTaskTypeSort(String taskTypeSort) {
        this.taskTypeSort = taskTypeSort;
    }

    /**
     * Same text-to-int conversion as getTaskTypeSort, with 0 passed as the default, so rules
     * inside one task type can be ordered numerically.
     */
    public Integer getPointsSort() {
        return CastUtils.castToInt(pointsSort, 0);
    }

    public void setPointsSort(String pointsSort) {
        this.pointsSort = pointsSort;
    }

    public String getPointsCode() {
        return pointsCode;
    }

    public void setPointsCode(String pointsCode) {
        this.pointsCode = pointsCode;
    }

    public String getPointsName() {
        return pointsName;
    }

    public void setPointsName(String pointsName) {
        this.pointsName = pointsName;
    }

    /**
     * Compares the stored string case-sensitively against the three known literals; null, an empty
     * string or any other spelling such as "JumpWeb" falls through to EMPTY.
     */
    public ActionType getActionType() {
        ActionType type = ActionType.EMPTY;
        if ("jumpLocal".equals(actionType)) {
            type = ActionType.JUMP_LOCAL;
        } else if ("jumpWeb".equals(actionType)) {
            type = ActionType.JUMP_WEB;
        } else if ("showTip".equals(actionType)) {
            type = ActionType.SHOW_TIP;
        }
        return type;
    }

    /**
     * True whenever getActionType falls back to EMPTY, including when the stored text is null or
     * unrecognised, not only when it is empty.
     */
    public boolean isEmptyAction() {
        return getActionType() == ActionType.EMPTY;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionHtml() {
        return actionHtml;
    }

    public void setActionHtml(String actionHtml) {
        this.actionHtml = actionHtml;
    }

    public String getPointsTip() {
        return pointsTip;
    }

    public void setPointsTip(String pointsTip) {
        this.pointsTip = pointsTip;
    }

    /**
     * 是否需要跳转到编辑个人信息页面。是则返回true
     *
     * @return boolean
     */
    public boolean isNeedJumpToPersionInfo() {
        // Calling equals on the constant keeps this null-safe: a null pointsCode gives false
        // instead of throwing. Only the four profile codes (sex, nickname, area, head image)
        // return true.
        return TASK_ME_SEX.equals(pointsCode)
                || TASK_ME_NICK_NAME.equals(pointsCode)
                || TASK_ME_AREA.equals(pointsCode)
                || TASK_ME_UPLOAD_HEAD_IMAGE.equals(pointsCode);

    }

    /**
     * 是否需要跳转到绑定新车页面。是则返回true
     *
     * @return boolean
     */
    public boolean isNeedJumpToAddCarActivity() {
        // True only for the bind-car code; the two car-editing codes are handled by
        // isNeedJumpToEditCarActivity instead.
        return TASK_ADD_CAR.equals(pointsCode);
    }

    /**
     * 是否需要跳转到编辑车辆信息页面。是则返回true
     *
     * @return boolean
     */
    public boolean isNeedJumpToEditCarActivity() {
        // Both the car-model and car-register codes lead to the same car-editing page, so either
        // one returns true.
        return TASK_EDIT_CAR_MODEL.equals(pointsCode)
                || TASK_EDIT_CAR_REGISTER.equals(pointsCode);
    }

    /**
     * 是否需要跳转到处理违章列表。是则返回true
     *
     * @return boolean
     */
    public boolean isNeedJumpToCBWZ() {
        // Exact, case-sensitive match on the violation-handling code; null pointsCode gives false.
        return TASK_TRANSACT_VIOLATION.equals(pointsCode);
    }

    public boolean isNeedJumpToJiaShiZhengListActivity() {
        // True only for the driving-licence score query code, compared the same null-safe way as
        // the other predicates.
        return TASK_DRIVING_LICENSE_QUERY_SCORE.equals(pointsCode);
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Only the exact lowercase text "true" counts as complete; "TRUE", "1", an empty string or
     * null all give false. Use getIsComplete to see the raw stored value.
     */
    public boolean isComplete() {
        return "true".equals(isComplete);
    }

    public String getTaskTypeCode() {
        return taskTypeCode;
    }

    public void setTaskTypeCode(String taskTypeCode) {
        this.taskTypeCode = taskTypeCode;
    }

    @Override
    public String toString() {
        return "IntegralRule{" +
                "id=" + id +
                ", taskType='" + taskType + '\'' +
                ", taskTypeName='" + taskTypeName + '\'' +
                ", taskTypeSort='" + taskTypeSort + '\'' +
                ", pointsSort='" + pointsSort + '\'' +
                ", pointsCode='" + pointsCode + '\'' +
                ", pointsName='" + pointsName + '\'' +
                ", pointsTip='" + pointsTip + '\'' +
                ", actionType='" + actionType + '\'' +
                ", actionHtml='" + actionHtml + '\'' +
                ", isComplete='" + isComplete + '\'' +
                ", taskTypeCode='" + taskTypeCode + '\'' +
                '}';
    }

    /**
     * 积分项行为类型
     */
    public enum ActionType {
        /**
         * getActionType returns EMPTY whenever the stored string matches none of the three
         * literals, so callers never receive null from it.
         */
        JUMP_LOCAL,//跳转到本地页面
        JUMP_WEB,//跳转到web页面
        /**
         * Produced by getActionType when the stored string is exactly "showTip".
         */
        SHOW_TIP,

        EMPTY//空
    }
}
