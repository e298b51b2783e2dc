/*
 * Static methods each return a fixed JSON string for one points screen: the balance summary, the
 * sign-in state, the task list, the rules text, the history page and the tip shown after a task.
 * Every response uses the same envelope, with code "1000", an empty msg and a data object. Numbers
 * and flags are written as JSON strings, not as JSON numbers or booleans, so a consumer reads them
 * as text and converts them itself. Nothing here parses, stores or shares state, and the methods
 * can be called in any order.
 */
package com.talvalio.mock;

public class PointsJson extends BaseMockJson {


    /**
     * totalIntegral is the string "1234". totalIntegralTip holds an HTML font tag, so it is markup
     * rather than plain text.
     */
    public static String getPointsSummary(){
        return "{" +
                "    \"code\": \"1000\"," +
                "    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"totalIntegral\": \"1234\"," +
                "    \"totalIntegralTip\": \"<font color='red'>您的积分可以兑换10元现金哦</font>\"" +
                "    }" +
                "}";
    }

    /**
     * isSignIn is the string "false", not a boolean. currentSignInPoints "6" is the same number
     * that appears in currentSignInTip, and nextSignInTip shows the next day's amount of 7.
     */
    public static String getSignInStatus(){
        return "{" +
                "    \"code\": \"1000\"," +
                "    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"currentSignInTip\": \"签到+6\"," +
                "    \"nextSignInTip\": \"连续签到+7\"," +
                "    \"currentSignInPoints\": \"6\"," +
                "    \"isSignIn\": \"false\"" +
                "    }" +
                "}";
    }

    /**
     * Returns six tasks. Five have taskType "1" and pointsSort 1 to 5, and one has taskType "2"
     * and pointsSort 1, so pointsSort is only unique within a taskType. The actionType values are
     * jumpLocal, jumpWeb and showTip, and only the single jumpWeb entry has a non-empty
     * actionHtml.
     */
    public static String getPointsTaskList(){
        // The \n escapes and the spaces only lay out the text; JSON ignores whitespace between
        // tokens, so this parses the same as the unformatted responses.
        return "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\"pointsTaskList\":[\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"1\",\n" +
                "            \"pointsCode\": \"taskMeSex\",\n" +
                "            \"pointsName\": \"完善个人信息\",\n" +
                "            \"pointsTip\": \"任务奖励50分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"2\",\n" +
                "            \"pointsCode\": \"taskEditCarModel\",\n" +
                "            \"pointsName\": \"完善车型\",\n" +
                "            \"pointsTip\": \"任务奖励60分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"3\",\n" +
                "            \"pointsCode\": \"taskWebRefuel\",\n" +
                "            \"pointsName\": \"首次办理加油\",\n" +
                "            \"pointsTip\": \"任务奖励200分\",\n" +
                "            \"actionType\": \"jumpWeb\",\n" +
                "            \"actionHtml\": \"http://m.example\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"4\",\n" +
                "            \"pointsCode\": \"taskAddCar\",\n" +
                "            \"pointsName\": \"添加车辆\",\n" +
                "            \"pointsTip\": \"任务奖励100分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"1\",\n" +
                "            \"taskTypeName\": \"新手任务\",\n" +
                "            \"taskTypeSort\": \"1\",\n" +
                "            \"pointsSort\": \"5\",\n" +
                "            \"pointsCode\": \"taskDrivingLicenseQueryScore\",\n" +
                "            \"pointsName\": \"驾照查分\",\n" +
                "            \"pointsTip\": \"任务奖励110分\",\n" +
                "            \"actionType\": \"jumpLocal\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"taskType\": \"2\",\n" +
                "            \"taskTypeName\": \"日常任务\",\n" +
                "            \"taskTypeSort\": \"2\",\n" +
                "            \"pointsSort\": \"1\",\n" +
                "            \"pointsCode\": \"taskSign\",\n" +
                "            \"pointsName\": \"签到\",\n" +
                "            \"pointsTip\": \"\",\n" +
                "            \"actionType\": \"showTip\",\n" +
                "            \"actionHtml\": \"\"\n" +
                "        }\n" +
                "    ]}\n" +
                "}";
    }

    /**
     * pointsDesc is an HTML fragment with an h1 heading and br line ends. The Java \n escapes
     * place line-break characters inside that JSON string value.
     */
    public static String getPointsRules(){
        return "{" +
                "    \"code\": \"1000\"," +
                "    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"pointsDesc\": \"<h1>积分奖励规则</h1>\n" +
                "-   用户第一天登录，可以获取5个积分，之后连续每天登录可以获得每天+1的积分奖励；<br>\n" +
                "-   累计达到10个积分以后，每10天增长1个积分；<br>\n" +
                "-   累计达到25个分后保持；<br>\n" +
                "-   如果连续时间被中断，则重新从5开始计算；<br>\n" +
                "-   日期时间按自然日算。\"" +
                "    }" +
                "}";
    }

    /**
     * hasMore is the string "true", which marks this as one page of a longer list. The two entries
     * carry pointsTip texts with a plus and a minus amount.
     */
    public static String getPointsHistory(){
        return "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"hasMore\": \"true\",\n" +
                "        \"pointsHistoryList\": [\n" +
                "            {\n" +
                "                \"pointsContent\": \"完善个人信息（头像）\",\n" +
                "                \"pointsTime\": \"2016-11-21 18：29\",\n" +
                "                \"pointsTip\": \"积分  +50分\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"pointsContent\": \"兑换违章优惠券\",\n" +
                "                \"pointsTime\": \"2016-11-21 18：29\",\n" +
                "                \"pointsTip\": \"积分  -50分\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
    }

    /**
     * data holds a single tip string and no other fields.
     */
    public static String getCompleteTaskTip(){
        return "{" +
                "    \"code\": \"1000\"," +
                "    \"msg\": \"\"," +
                "\"data\": {" +
                "    \"tip\": \"完成任务）+5\"\n" +
                "    }" +
                "}";
    }
}
