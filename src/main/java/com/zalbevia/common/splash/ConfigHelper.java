/*
 * Holds splash and shortcut settings in one process-wide key-value map reached through a lazily
 * created singleton. The splash screens store a config id, organization name and icon here, and
 * readers get typed values back with fallbacks: the default id, an empty name or a null icon. Null
 * keys and null values are ignored on write, so a stored entry can be replaced but never cleared.
 */
package com.zalbevia.common.splash;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class ConfigHelper {

    public static final String CUSTOM_CONFIG_ID = "customConfigId";
    public static final String ORGANIZE_NAME = "organizeName";
    public static final String ORGANIZE_ICON_PATH = "organizeIconPath";
    public static final String ORGANIZE_ICON_DRAWABLE = "organizeIconDrawable";

    /**
     * Fallback id returned when no id is stored; CreateShortcutActivity also compares against it
     * to decide whether to add the custom_config_id_ prefix.
     */
    public static final String CUSTOM_CONFIG_ID_DEFAULT_VALUE = "custom_config_id_1";

    private final HashMap<String, Object> map = new HashMap<>();

    /**
     * Holder class: the JVM creates instance only when getInstance first touches Helper, and class
     * initialization guarantees that creation happens once.
     */
    private static class Helper {
        private static final ConfigHelper instance = new ConfigHelper();
    }

    private ConfigHelper() {
    }

    public static ConfigHelper getInstance() {
        return Helper.instance;
    }

    public void setCustomConfigId(String id) {
        setConfig(CUSTOM_CONFIG_ID, id);
    }

    public String getCustomConfigId() {
        Object value = getConfig(CUSTOM_CONFIG_ID);
        if (value != null) {
            return (String) value;
        }

        return CUSTOM_CONFIG_ID_DEFAULT_VALUE;
    }

    public void setOrganizeName(String orgName) {
        setConfig(ORGANIZE_NAME, orgName);
    }

    public String getOrganizeName() {
        Object value = getConfig(ORGANIZE_NAME);
        if (value != null) {
            return (String) value;
        }

        return "";
    }

    public void setOrgIcon(Drawable drawable) {
        setConfig(ORGANIZE_ICON_DRAWABLE, drawable);
    }

    public Drawable getOrgIcon() {
        Object value = getConfig(ORGANIZE_ICON_DRAWABLE);
        if (value != null) {
            return (Drawable) value;
        }

        return null;
    }

    /**
     * Skipping null values means a caller cannot erase a setting, and a getter keeps returning the
     * last non-null value stored under that key.
     */
    public void setConfig(String key, Object value) {
        if (key == null) {
            return;
        }

        if (value == null) {
            return;
        }

        map.put(key, value);
    }

    public Object getConfig(String key) {
        if (key == null) {
            return null;
        }

        return map.get(key);
    }
}
