/*
 * Holds endpoint addresses as mutable static strings. The login, order and realname addresses
 * embed the SDK channel read from Configurationer when this class is first initialised, so that
 * channel has to be set before then; later changes are not picked up.
 */
package com.talvalio.sdk.url;

import com.talvalio.sdk.config.Configurationer;

public final class ApiUrls {
    public static String userLoginUrl = "https://userapi.platform.example/" + Configurationer.getInstance().getSdkchannel() + "/v2/user/login";
    public static String createOrderUrl = "https://papi.platform.example/" + Configurationer.getInstance().getSdkchannel() + "/v2/game/create_order";
    public static String realnameUrl = "https://userapi.platform.example/" + Configurationer.getInstance().getSdkchannel() + "/v2/other/realname";
    public static String redPointUrl = "https://api-bbs.forum.example/v1/notice/gameRedPointStatus";
    public static String buriedPointUrl = "http://sdk-test.cn-hangzhou.log.aliyuncs.com/logstores/buried-point/track";
    public static String sensitiveWordUrl = "https://safe.dev.service.example/sensitive_word";
    public static String activationUrl = "http://game-log.cn-hangzhou.log.aliyuncs.com/logstores/activation/track";
    public static String roleInfoUrl = "http://game-log.cn-hangzhou.log.aliyuncs.com/logstores/role-info/track";
    /**
     * Crash reports from CrashHandler are posted here.
     */
    public static String httpCodeUrl = "http://game-log.cn-hangzhou.log.aliyuncs.com/logstores/http-code/track";
}
