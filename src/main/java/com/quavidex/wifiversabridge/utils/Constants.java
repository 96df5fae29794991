package com.quavidex.wifiversabridge.utils;

public class Constants {
    /**
     * Holds only the scheme, so a host or IP must be appended before any path constant, or the
     * result has no authority part.
     */
    public static final String HOST = "http://";
    public static final String HTTPS = "https://";
    /**
     * Ends with "command=", so whatever is appended becomes the query value exactly as written,
     * with no separator added.
     */
    public static final String HOST_API = "/cgi-bin/httpapi.cgi?command=";
    public static final String RETROFIT_HOST_API = "cgi-bin/httpapi.cgi?command=";
    public static final String HTTPS_PROVISION_SETWIFI = ":8443/provision/setWifi";
    /**
     * A full path that goes straight after the host, not after HOST_API: HOST + ip + this.
     */
    public static final String HOST_POST_AMAZON_LOGIN_INFO = "/cgi-bin/postloginamazoninfo";
    public static final String HOST_POST_SYNC_EX = "/cgi-bin/postsynchronousinfoex";
    public static final String RETROFIT_HOST_POST_SYNC_EX = "cgi-bin/postsynchronousinfoex.cgi";
    /**
     * Has slashes at both ends, so it can sit between a storage root and a file name with no
     * separator added.
     */
    public static final String LOAD_IMAGE_CACHE_PATH = "/cn.dossav.ds163901/userimg/";
    /**
     * Evaluates to 50000; its unit is set by whatever API it is passed to.
     */
    public static final int TIME_VIRTUAL_DISMISS = 50 * 1000;
    public static final String CMD_GET_CURRENT_HOTPOT_STATUS = "GetCurrentWirelessConnect";
    /**
     * Commands that end in ':' expect their argument right after the colon, while the others are
     * sent as they stand.
     */
    public static final String CMD_CONNECT_AP = "wlanConnectAp:";
    public static final String CMD_DISCONNECT_WIFI = "DisconnectWiFi";
    public static final String CMD_SET_NETWORK_CONFIG_STATUS = "ChangeNetworkConnect";
    public static final String CMD_GET_AMAZON_LOGIN_STATUS = "getLoginAmazonStatus";
    public static final String CMD_GET_AMAZON_DEVICE_INFO = "getLoginAmazonNeedInfo";
    public static final String CMD_SEND_AMAZON_LOGOUT_CMS = "LogoutAmazon";
    /**
     * For example, this + "Kitchen" gives "setDeviceName:Kitchen".
     */
    public static final String CMD_SET_DEVICES_NAME = "setDeviceName:";
    public static final String CMD_GET_DEVICES_INFO = "GetDeviceInfo";
    public static final String CMD_GET_DEVICES_ONLINE_STATE = "StorageDeviceOnlineState";
    public static final String CMD_GET_DOWNLOAD_PROGRESS = "GetDownloadProgress";
    public static final String CMD_UPDATE_FIRMWARE_BLUETOOTH = "UpgradeWiFiAndBluetooth:";
    public static final String CMD_GET_BLUETOOTH_DOWNLOAD_PROGRESS = "GetBluetoothDownloadProgress";
    public static final String CMD_FIRMWARE_BLUETOOTH = "UpgradeWiFiAndBluetoothState";
    public static final String CMD_GET_SYNC_INFO_EX = "getSynchronousInfoEx";
    public static final String CMD_SET_SLAVE_CHANNEL = "setSynchronousChannel:";
    public static final String CMD_REMOVE_DEVICES_SYNC_EX = "removeSynchronousEx";

    /**
     * Both volume commands end in ':' and so take a trailing value, whereas CMD_GET_MUL_CHANNEL
     * has no colon and is complete as written.
     */
    public static final String CMD_GET_MUL_VOL = "getPlayerCmd:vol:";
    public static final String CMD_SET_MUL_VOL = "setPlayerCmd:vol:";
    public static final String CMD_GET_MUL_CHANNEL = "getPlayerCmd:slave_channel";
    public static final String CMD_SET_MUL_CHANNEL = "setPlayerCmd:slave_channel:";

    public static final String CMD_GET_REMOTE_UPDATE = "getMvRemoteUpdate:URL";
    public static final String CMD_RESTORE_TO_DEFAULT = "restoreToDefault";
    public static final String CMD_SET_SLAVE_DEVICE_VOL_EX = "setSynchronousEx:vol:";

    /**
     * Despite the CMD_ prefix this is a path, used as HOST + ip + this rather than after HOST_API.
     */
    public static final String CMD_REMOTE_BLUETOOTH_UPDATE = "/cgi-bin/RemoteBluetoothUpdate.cgi";
    public static final String CMD_GET_DEVICE_LANGUAGE = "getLanguage";
    public static final String CMD_SET_DEVICE_LANGUAGE = "SelectLanguage:";
    public static final String CMD_GET_DEVICE_ALEXA_LANGUAGE = "GetAlexaLanguage";
    public static final String CMD_SET_DEVICE_ALEXA_LANGUAGE = "SetAlexaLanguage:";
    /**
     * Matching a reply against this with equals is case-sensitive, so "ok" would not match.
     */
    public static final String ACK_OK = "OK";
    /**
     * Key names must match the spelling used in the data exactly, all lower case here except where
     * written otherwise.
     */
    public static final String TAG_MACADDR = "macaddr";
    public static final String TAG_DSN = "dsn";
    public static final String TAG_CONNECT = "connect";
    public static final String TAG_USB = "usb";
    public static final String TAG_RESULT = "result";
    public static final String TAG_LANGUAGE = "language";
    public static final String TAG_STATE = "state";

    public static final String TAG_CODE_CHALLENGE = "codeChallenge";
    public static final String TAG_CODE_CHALLENGE_METHOD = "codeChallengeMethod";
    public static final String TAG_DEVICE_INFO = "deviceInfo";
    public static final String TAG_PRODUCT_ID = "productId";
    public static final String TAG_RET = "ret";
    public static final String TAG_TF = "tf";
    /**
     * An extra stored under one of these keys is found only when it is read back with the same
     * string, so senders and readers should both use these constants.
     */
    public static final String BUNDLE_DIRECT_IP = "bundle_direct_ip";
    public static final String BUNDLE_SSID_TAG = "bundle_ssid_tag";
    public static final String BUNDLE_PWD_TAG = "bundle_pwd_tag";
    public static final String BUNDLE_AUTH_TAG = "bundle_auth_tag";
    public static final String BUNDLE_DIRECT_TAG = "bundle_direct_tag";
    public static final String DEVICE_IP = "deviceIP";
    public static final String DEVICE_MAC = "deviceMac";
    public static final String INTENT_FROM = "intent_from";

    public static final String INTENT_FROM_CONFIG = "intent_from_config";
    public static final String INTENT_FROM_ALEXA = "intent_from_alexa";
    public static final String INTENT_FROM_SPEAKER = "intent_from_speaker";
    /**
     * Unlike the bare keys above, these are fully qualified strings; either form works as long as
     * put and get use the same one.
     */
    public static final String INTENT_PWD = "com.quavidex.wifiaudio.intent.pwd";
    public static final String INTENT_SSID = "com.quavidex.wifiaudio.intent.ssid";
    public static final String INTENT_DEVICE = "com.quavidex.wifiaudio.device";
    public static final String INTENT_IPADDRESS = "com.quavidex.wifiaudio.ipaddress";
    public static final String DIRECT_INTENT_MAIN = "direct_intent_main";
    public static final String INTENT_LOGIN_SUCC = "com.quavidex.wifiaudio.login";
    public static final String INTENT_LOGOUT_SUCC = "com.quavidex.wifiaudio.logout";
    /**
     * This must stay above the ACTION_ constants that use it by simple name. Moving it below them
     * is an illegal forward reference at compile time. It yields, for example,
     * "com.quavidex.wifiaudio.ACTION_DEVICE_RESET".
     */
    private static final String PACKAGE = "com.quavidex.wifiaudio.";
    /**
     * A receiver's IntentFilter must carry this same string; these prefixed actions differ from
     * the unprefixed ones below even where the suffix looks alike.
     */
    public static final String ACTION_DEVICE_ADDED_BYUDP = PACKAGE + "ACTION_DEVICE_ADDED_BYUDP";
    public static final String ACTION_DEVICE_RESET = PACKAGE + "ACTION_DEVICE_RESET";
    public static final String ACTION_FINISH_ALEXA = PACKAGE + ".action.finish.alexa";
    /**
     * These plain action strings carry no package prefix and are matched exactly against
     * registered filters.
     */
    public static final String ACTION_DEVICE_ADD = "DOSS_EGO_ACTION_DEVICE_ADD";
    public static final String ACTION_DEVICE_REMOVE = "DOSS_EGO_ACTION_DEVICE_REMOVE";
    public static final String ACTION_DEVICE_REMOVE_SPEAKER = "ACTION_DEVICE_REMOVE_SPEAKER";
    public static final String ACTION_FINISH_SEARCH = "ACTION_FINISH_SEARCH";
    /**
     * Only 0 and 1 are defined, so a mode value outside them matches neither.
     */
    public static final int AUDIO_MODE_MAIN = 0;
    public static final int AUDIO_MODE_SLAVE = 1;

    // local vol valuecontrol
    public static final int MULTIROOM_SLAVE_MASK = 1;
    public static final int MULTIROOM_SLAVE_UNMASK = 0;

    // debug logging
    public static final boolean DEBUG_UDP = true;
    public static final boolean DEBUG_HTTP = true;

    // wifi msgId
    public static final int MSG_WIFI_UPDATE = 10101;
    public static final int MSG_WIFI_SCAN = 10102;
    public static final int MSG_WIFI_CONNECT = 10103;
    public static final int MSG_WIFI_ERROR = 10104;
    public static final int MSG_SCANWIFI_CLOSE = 10105;
    public static final int MSG_CLOSE_ACTIVITY = 10106;
    public static final int MSG_REMOVE_DEVICE = 12001;
    public static final int MSG_ALEXA_SIGN_OUT = 12000;

    public static final int MSG_UPDATE_BLUETOOTH = 12002;
    public static final int MSG_UPDATE_FIRMWARE = 12003;
    /**
     * From 20001 the ids run in sequence, and most pairs place SUCC just before FAIL, e.g.
     * MSG_GET_DEVICES_INFO_SUCC 20024 and _FAIL 20025.
     */
    public static final int MSG_ONE_KEY_CONFIG_DEVICE = 20001;
    public static final int MSG_NORMAL_DEVICE = 20002;
    public static final int MSG_GET_ONE_KEY_CONFIG_FAIL = 20003;
    public static final int MSG_SET_ONE_KEY_CONFIG_STATUS_SUCC = 20004;
    public static final int MSG_SET_ONE_KEY_CONFIG_STATUS_FAIL = 20005;

    // oauth
    // get amazon login status
    public static final int MSG_GET_AMAZON_LOGIN_STATUS_SUCC = 20006;
    public static final int MSG_GET_AMAZON_LOGIN_STATUS_INIT = 20007;
    public static final int MSG_GET_AMAZON_LOGIN_STATUS_FAIL = 20008;
    // get amazon dev info
    public static final int MSG_GET_AMAZON_DEVICE_INFO_SUCC = 20009;
    public static final int MSG_GET_AMAZON_DEVICE_INFO_FAIL = 20010;
    // apk web auth
    public static final int MSG_POST_AMAZON_AUTH_INFO_SUCC = 20011;
    public static final int MSG_POST_AMAZON_AUTH_INFO_FAIL = 20012;
    public static final int MSG_GET_AMAZON_LOGIN_STATUS_ING = 20013;

    // send logout cmd to DEVICE
    public static final int MSG_SEND_AMAZON_LOGOUT_CMD_SUCC = 20014;
    public static final int MSG_SEND_AMAZON_LOGOUT_CMD_FAIL = 20015;

    // add or change name
    public static final int MSG_SET_DEVICES_NAME_SUCC = 20016;
    public static final int MSG_SET_DEVICES_NAME_FAIL = 20017;

    public static final int MSG_SEND_DIRECT_CONNECT_CMD_SUCC = 20018;
    public static final int MSG_SEND_DIRECT_CONNECT_CMD_FAIL = 20019;

    public static final int MSG_DEVICE_CONNECT_FAILD = 20020;
    public static final int MSG_DEVICE_CONNECT_ERROR = 20021;
    public static final int MSG_DEVICE_CONNECT_SUCC = 20022;
    public static final int MSG_DEVICE_CONNECTING = 20023;
    public static final int MSG_GET_DEVICES_INFO_SUCC = 20024;
    public static final int MSG_GET_DEVICES_INFO_FAIL = 20025;
    public static final int MSG_GET_DEVICES_ONLINE_STATE_SUCC = 20026;
    public static final int MSG_GET_DEVICES_ONLINE_STATE_FAIL = 20027;

    public static final int MSG_GET_DEVICES_LANGUAGE_SUCC = 20028;
    public static final int MSG_GET_DEVICES_LANGUAGE_FAIL = 20029;
    public static final int MSG_SET_DEVICES_LANGUAGE_SUCC = 20030;
    public static final int MSG_SET_DEVICES_LANGUAGE_FAIL = 20031;

    public static final int MSG_GET_DEVICES_ALEXA_LANGUAGE_SUCC = 20032;
    public static final int MSG_GET_DEVICES_ALEXA_LANGUAGE_FAIL = 20033;
    public static final int MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC = 20034;
    public static final int MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL = 20035;
    public static final int MSG_SET_RECOVERY_SUCC = 20036;
    public static final int MSG_SET_RECOVERY_FAIL = 20037;

    public static final int MSG_BLUETOOTH_UPDATE_SEND_SUCC = 20038;
    public static final int MSG_BLUETOOTH_UPDATE_SEND_FAIL = 20039;
    public static final int MSG_FIRMWARE_UPDATE_SEND_SUCC = 20040;
    public static final int MSG_FIRMWARE_UPDATE_SEND_FAIL = 20041;
    public static final int MSG_FIRMWARE_UPDATE_PROGRESS_SUCC = 20042;
    public static final int MSG_FIRMWARE_UPDATE_PROGRESS_FAIL = 20043;
    public static final int MSG_BLUETOOTH_UPDATE_PROGRESS_SUCC = 20044;
    public static final int MSG_BLUETOOTH_UPDATE_PROGRESS_FAIL = 20045;
    public static final int MSG_UPDATE_FIRMWARE_BLUETOOTH_SUCC = 20046;
    public static final int MSG_UPDATE_FIRMWARE_BLUETOOTH_FAIL = 20047;
    public static final int MSG_UPDATE_PROGRESS_SUCC = 20048;
    public static final int MSG_UPDATE_PROGRESS_FAIL = 20049;

    public static final int MSG_SET_DEVICES_SYNC_SUCC = 20050;
    public static final int MSG_SET_DEVICES_SYNC_FAIL = 20051;
    public static final int MSG_GET_DEVICES_SYNC_INFO_SUCC = 20052;
    public static final int MSG_GET_DEVICES_SYNC_INFO_FAIL = 20053;
    public static final int MSG_REMOVE_DEVICES_SYNC_SUCC = 20054;
    public static final int MSG_REMOVE_DEVICES_SYNC_FAIL = 20055;

    public static final int MSG_SET_SLAVE_VOLUME_SUCC = 20056;
    public static final int MSG_SET_SLAVE_VOLUME_FAIL = 20057;
    public static final int MSG_SET_MUL_VOLUME_SUCC = 20058;
    public static final int MSG_SET_MUL_VOLUME_FAIL = 20059;
    public static final int MSG_GET_MUL_VOLUME_SUCC = 20060;
    public static final int MSG_GET_MUL_VOLUME_FAIL = 20061;
    public static final int MSG_SET_MUL_CHANNEL_SUCC = 20062;
    public static final int MSG_SET_MUL_CHANNEL_FAIL = 20063;
    public static final int MSG_GET_MUL_CHANNEL_SUCC = 20064;
    public static final int MSG_GET_MUL_CHANNEL_FAIL = 20065;
    public static final int MSG_SET_SLAVE_CHANNEL_SUCC = 20066;
    public static final int MSG_SET_SLAVE_CHANNEL_FAIL = 20067;

    public static final int REQUEST_CODE_ALEXA = 10001;

    public static final String NOT_SUPPORT_MUL = "IM699";

    /**
     * SECURITY_ and WIFI_AUTH_ both span 0 to 5 yet mean different things: 2 is PSK in one and
     * WPA2_PSK in the other, so a value must be read against its own scale and converted
     * explicitly.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_WAPI_PSK = 4;
    public static final int SECURITY_WAPI_CERT = 5;

    // Wifi connect passwdd
    public static final int WIFI_AUTH_NONE = 0;
    public static final int WIFI_AUTH_WPA_PSK = 1;
    public static final int WIFI_AUTH_WPA2_PSK = 2;
    public static final int WIFI_AUTH_WPA = 3;
    public static final int WIFI_AUTH_WPA2 = 4;
    public static final int WIFI_AUTH_WEP = 5;

    // Wifi connect encript
    public static final int WIFI_ENCRY_NONE = 0;
    public static final int WIFI_ENCRY_TKIP = 1;
    public static final int WIFI_ENCRY_AES = 2;
}
