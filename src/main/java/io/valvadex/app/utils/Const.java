/*
 * Holds shared constants for service endpoints, the database name, account types, server status
 * and OS values, event paging, alert setting keys and alert states. CommonUtils compares the
 * status and OS strings ignoring case to pick colors and icons.
 */
package io.valvadex.app.utils;

public class Const {
    public static String CHART_BASE_URL = "http://mobile.monitoring.example/php";
    public static final String[] SUPPORT_MAIL = {"support@monitoring.example"};

    public static final String PASSWORD_DES_KEY = "CHANGEME";
    public static final String PASSWORD_DATE_FORMAT = "yyyyMMddHHmmss";

    public static final String API_URL = "http://api.monitoring.example";
    public static final String HELP_SITE = "http://help.monitoring.example";
    public static final String WEB_SITE = "http://www.monitoring.example/";

    public static final String DB_NAME = "monitoring.db";

    public static final String ACCOUNT_TYPE_SUPER_ADMIN = "super_admin";
    public static final String ACCOUNT_TYPE_ADMIN = "admin";
    public static final String ACCOUNT_TYPE_USER = "user";

    /**
     * getColorFromStatus matches these ignoring case, so a server value that differs only in
     * letter case still maps to its color.
     */
    public static final String STATUS_CRITICAL = "critical";
    public static final String STATUS_WARNING = "warning";
    public static final String STATUS_NORMAL = "normal";
    public static final String STATUS_PAUSED = "paused";

    public static final String OS_WINDOW = "windows";
    public static final String OS_LINUX = "linux";

    public static final int EVENT_LIST_PAGE_SIZE = 20;

    public static final String ALERT_SETTING_CPU = "cpu_idle";
    public static final String ALERT_SETTING_MEMORY = "memory_pused";
    public static final String ALERT_SETTING_DISK = "disk_pused";
    public static final String ALERT_SETTING_PING = "agent_ping";

    public static final String ALERT_STATUS_OPEN = "open";
    public static final String ALERT_STATUS_CLOSE = "close_pending";
}
