/*
 * Holds the short strings the page uses to name each bridge call. JsBridgeApi matches incoming
 * calls against these constants.
 */
package app.bridge.handler.action;

/** The names of the bridge calls JsBridgeApi answers, listed to the page by the "yz" call. */
public final class ApiNames {
    /**
     * Each value must stay unique and must match what the page sends. A constant may be renamed,
     * but changing its value breaks the matching call.
     */
    public static final String GET_DEVICE_INFO = "a";
    public static final String INITIALIZE_SK_PRODUCTS = "b";
    public static final String SEND_REQUEST = "c";
    public static final String SHOW_AD = "d";
    public static final String PAYPAL = "e";
    public static final String IAP = "f";
    public static final String SET_TAPJOY_USER_ID = "u";
    public static final String SEND_KOCHAVA_EVENT = "v";
    public static final String FACEBOOK_LOGIN = "w";
    public static final String SHOW_OFFER_WALL = "s";
    public static final String THIRD_LOGIN_ACTION = "z";
    public static final String OPEN_SHARE = "cd";
    public static final String GET_AUTH_USER_ID = "def";
    public static final String SEND_EMAIL = "ef";
    public static final String OPEN_URL = "gh";
    /**
     * Also the call that AuthManager.login answers.
     */
    public static final String SEND_AUTH_REQUEST = "ghi";
    public static final String OPEN_APP_STORE = "ij";
    public static final String GET_OFFER_WALL_SDK = "jkl";
    public static final String REGISTER_NOTIFICATION = "kl";
    public static final String GET_CORE_VERSION = "mno";
    public static final String CHECK_WEB_ALIVE = "qr";
    public static final String IS_OFFER_WALL_AVAILABLE = "uv";
    public static final String API_LIST = "yz";

    private ApiNames() {}
}
