// Stand-in for React Native (com.facebook.react.bridge.ColorPropConverter): a JS colour value to an
// Android colour: a number is the ARGB value; a map names Android colour resources or theme
// attributes ("resource_paths", e.g. "@android:color/black" or "?attr/colorAccent"), the first that
// resolves wins.
package com.facebook.react.bridge;

import android.content.Context;
import android.util.TypedValue;

public class ColorPropConverter {
    public static Integer getColor(Object value, Context context) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (int) ((Number) value).longValue();
        }
        if (value instanceof ReadableMap && ((ReadableMap) value).hasKey("resource_paths")) {
            ReadableArray paths = ((ReadableMap) value).getArray("resource_paths");
            for (int i = 0; i < paths.size(); i++) {
                Integer color = resolve(context, paths.getString(i));
                if (color != null) {
                    return color;
                }
            }
            throw new IllegalArgumentException("None of the colour resources resolved: " + paths);
        }
        throw new IllegalArgumentException("Not a colour: " + value);
    }

    private static Integer resolve(Context context, String path) {
        if (path == null || path.length() < 2) {
            return null;
        }
        String name = path.substring(1);
        if (path.startsWith("?")) {
            String pkg = context.getPackageName();
            String type = "attr";
            int colon = name.indexOf(':');
            if (colon >= 0) {
                pkg = name.substring(0, colon);
                name = name.substring(colon + 1);
            }
            if (name.startsWith("attr/")) {
                name = name.substring(5);
            }
            int id = context.getResources().getIdentifier(name, type, pkg);
            TypedValue out = new TypedValue();
            if (id != 0 && context.getTheme().resolveAttribute(id, out, true)) {
                return out.resourceId != 0 ? context.getColor(out.resourceId) : out.data;
            }
            return null;
        }
        if (path.startsWith("@")) {
            int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
            return id != 0 ? context.getColor(id) : null;
        }
        return null;
    }
}
