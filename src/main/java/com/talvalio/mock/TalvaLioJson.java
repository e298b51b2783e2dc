/*
 * Supplies one canned JSON response in the same code/msg/data envelope. It describes the fees for
 * a single traffic violation, with sections for urgent handling, discounts, a coupon, a membership
 * card, the violation list and an activity. Most values are strings, but the violation's fine and
 * cooperPoundage are JSON numbers, so both kinds appear in one response.
 */
package com.talvalio.mock;

public class TalvaLioJson extends BaseMockJson{

    /**
     * The urgent block and its one urgentInfos entry both give canUrgent as "false" with the same
     * error message. That entry's violationId equals the one in violations, so the two lists can
     * be matched by id.
     */
    public static String getTalvaLioJson(){
        // totalFee 118.0 is fine 100 plus cooperPoundage 18, the same split that the second
        // violationInners line spells out. discountAmount is 0.0, while couponCanDiscountFee and
        // vipDiscountTotalFee are both 18.0, equal to the service fee. In discountAmountText the
        // Java sequence \\\" produces \" in the JSON text, which parses to a plain quote around
        // the colour value.
        return "{\n" +
                "    \"code\": \"1000\",\n" +
                "    \"msg\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"urgent\": {\n" +
                "            \"carNumber\": \"鄂A00000\",\n" +
                "            \"showUrgent\": \"2\",\n" +
                "            \"leftText\": \"加急（快至2小时）\",\n" +
                "            \"urgentFee\": \"0\",\n" +
                "            \"urgentErrorMsg\": \"此违章地暂没开放加急办理\",\n" +
                "            \"canUrgent\": \"false\",\n" +
                "            \"urgentInfos\": [\n" +
                "                {\n" +
                "                    \"violationId\": \"9519A2C2CF88429F8296C775567D9115\",\n" +
                "                    \"backendId\": \"19623\",\n" +
                "                    \"canUrgent\": \"false\",\n" +
                "                    \"urgentErrorMsg\": \"此违章地暂没开放加急办理\"\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        \"totalFee\": \"118.0\",\n" +
                "        \"discountAmount\": \"0.0\",\n" +
                "        \"discountAmountText\": \"<font  color=\\\"#FFABAB\\\">（已减免￥0）<font/>\",\n" +
                "        \"coupon\": {\n" +
                "            \"showCoupon\": \"1\",\n" +
                "            \"couponCount\": \"1\",\n" +
                "            \"couponCanDiscountFee\": \"18.0\",\n" +
                "            \"couponDisCountFee\": \"0.0\",\n" +
                "            \"couponSubTitle\": \"不能与车务卡同时使用\",\n" +
                "            \"couponCannotwithChewuTip\": \"不能与车务卡同时使用\"\n" +
                "        },\n" +
                "        \"vip\": {\n" +
                "            \"title\": \"开通车务卡\",\n" +
                "            \"subTitle\": \"购买车务卡立享5折优惠\",\n" +
                "            \"describe\": \"http://www.baidu.com\",\n" +
                "            \"isSwitchStatus\": \"1\",\n" +
                "            \"showVip\": \"1\",\n" +
                "            \"isCheWuUser\": \"1\",\n" +
                "            \"vipCardAmount\": \"168\",\n" +
                "            \"vipDiscountTotalFee\": \"18.0\"\n" +
                "        },\n" +
                "        \"violations\": [\n" +
                "            {\n" +
                "                \"processMsg\": \"\",\n" +
                "                \"violationId\": \"9519A2C2CF88429F8296C775567D9115\",\n" +
                "                \"fine\": 100,\n" +
                "                \"cooperPoundage\": 18,\n" +
                "                \"violationInners\": [\n" +
                "                    {\n" +
                "                        \"textLeft\": \"鄂A00000,湖北武汉违章\",\n" +
                "                        \"textRight\": \"违章时间:2016-09-09\",\n" +
                "                        \"leftTextHighlight\": \"1\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"textLeft\": \"罚款本金￥100, 办理服务费￥18\",\n" +
                "                        \"leftTextHighlight\": \"2\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        ],\n" +
                "        \"activity\": {\n" +
                "            \"activityId\": \"\",\n" +
                "            \"textLeft\": \"活动\",\n" +
                "            \"textRight\": \"目前无活动\",\n" +
                "            \"url\": \"\"\n" +
                "        }\n" +
                "    }\n" +
                "}";
    }
}
