/*
 * Answers configuration lookups from a Properties table, parsing integers from the stored text.
 */
package com.lorvetec.androidapp.util;

import java.util.Properties;

/**
 * An AppConf read from a Properties file.
 */
public class PropertiesAppConf implements AppConf {

    private final Properties mProperties;

    public PropertiesAppConf(Properties properties) {
        mProperties = properties;
    }

    public int getInt(String key) {
        // A missing key yields null, and null or non-numeric text makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(key));
    }

    public String getString(String key) {
        return mProperties.getProperty(key);
    }
}
