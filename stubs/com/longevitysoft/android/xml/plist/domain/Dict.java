// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// A <dict> of a plist.
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new HashMap<>();

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    /** The string under the key, or null when there is none. */
    public String getConfiguration(java.lang.String key) {
        PListObject value = configMap.get(key);
        return value instanceof String ? (String) value : null;
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value == null ? defaultValue : value;
    }
}
