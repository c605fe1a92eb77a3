/*
 * Declares string keys naming app configuration settings, and a lookup contract through which an
 * implementation returns an integer or string value for such a key.
 */
package com.lorvetec.androidapp.util;

public interface AppConf {
    
    /**
     * Each constant holds the key passed to getInt or getString, not the setting's value.
     */
    public static final String TAGBUILDER_ROOT = "tagbuilder_root";
    public static final String TAGBUILDER_PORT = "tagbuilder_port";
    public static final String USER_AGENT = "user_agent";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String PRODUCT_LIST_TYPE = "product_list_type";
    public static final String PRODUCT_MAP_TYPE = "product_map_type";
    public static final String MAPS_API_KEY = "maps_api_key";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String FACEBOOK_PAGE_URL = "facebook_page_url";
    public static final String PICTURES_DIRECTORY_NAME = "pictures_directory_name";
    
    public int getInt(String key);
    public String getString(String key);
}
