/*
 * Holds absolute URLs of the server's API calls as constants. When a request to one of them goes
 * through AppController's queue with shop.server set, its scheme and host are swapped and only the
 * path from these strings is kept, so tests reach their own server with the same paths.
 */
package com.prinovel.utils;

/**
 * URLs of the shop's calls that the screens without a written-out URL use.
 */
public class EndPoints {
    public static final String LOGIN = "https://www.shop.example/index.php/api/lpapi_v2/login";
    public static final String RESET_PASSWORD = "https://www.shop.example/index.php/api/lpapi_v2/resetPassword";
    public static final String UPDATE_PROFILE = "https://www.shop.example/index.php/api/lpapi_v2/updateProfile";
    public static final String GET_ADDRESS = "https://www.shop.example/index.php/api/lpapi_v2/getAddress";
    public static final String SAVE_ADDRESS = "https://www.shop.example/index.php/api/lpapi_v2/saveAddress";
    public static final String DELETE_ADDRESS = "https://www.shop.example/index.php/api/lpapi_v2/deleteAddress";
    public static final String PLACE_ORDER = "https://www.shop.example/index.php/api/lpapi_v2/placeOrder";
    public static final String ORDER_HISTORY = "https://www.shop.example/index.php/api/api_v2/orderHistory";
    public static final String GET_NOTIFICATION = "https://www.shop.example/index.php/api/lpapi_v2/getNotification";
}
