/*
 * Names the keys read from the bundled properties file and reads a flag from it: a missing key, or
 * any value other than "true" ignoring case, yields false.
 */
package com.alsanex;

public class PropertiesI {
    public static final String BUCKET_PREFIX_KEY = "bucketPrefix";
    public static final String KEEP_NUMBER_PREFIX = "keepNumberPrefix";
    public static final String DOWNLOAD_SIZE_KEY = "downloadSize";
    public static final String EXPANSION_FILE_MAIN_VERSION = "expFileMainVersion";

    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(AlsanexApp.properties.getProperty(key));
    }
}
