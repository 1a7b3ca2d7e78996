/*
 * Holds the server addresses the app calls: BASE and MQTT are resolved from system properties with
 * fallbacks, and every other constant is BASE's value plus a script name, read through getValue.
 */
package com.drabenix.msaber.mghatAdmin.global;

public enum URLs {
    // Settings "msaber.base" and "msaber.mqtt" (system properties) point these at another server.
    BASE(System.getProperty("msaber.base", "http://api.server.example:8086/api/")),
    MQTT(System.getProperty("msaber.mqtt", "tcp://203.0.113.10:1883")),
    /**
     * Enum constants are built in declaration order, so BASE must stay above every constant that
     * reads it; all values are fixed at class load, so later property changes are not seen.
     */
    USER_VALIDATION(BASE.getValue() + "getUserValidation_admin.php"),
    SITE_INFO(BASE.getValue() + "getSiteInfo.php"),
    VERSION_INFO(BASE.getValue() + "getVersion.php"),
    LOG_INFO(BASE.getValue() + "getLog.php"),
    LOG_DETAIL_INFO(BASE.getValue() + "getLogDetail.php"),
    SITE_DATA(BASE.getValue() + "getSiteData.php"),
    SITE_DETAIL(BASE.getValue() + "getSiteDetail.php"),
    REG_AUTH(BASE.getValue() + "setAuth.php"),
    REG_UUID(BASE.getValue() + "setUUID.php"),
    REG_TOKEN(BASE.getValue() + "setToken.php"),
    REG_INDEX(BASE.getValue() + "getLogIndex.php")
            ;

    private String value;

    URLs(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
