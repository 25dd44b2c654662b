/*
 * Reads optional attributes with no namespace from the parser's current tag, falling back to the
 * default when the attribute is missing or empty.
 */
package com.talvenix.weightlost.helpers;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

public class XmlAttributes {
    public static boolean getBooleanAttribute(XmlPullParser parser, String attrName, boolean defaultValue) {
        String val = parser.getAttributeValue(null, attrName);
        if (TextUtils.isEmpty(val)) return defaultValue;
        try {
            // parseBoolean does not throw, so any text other than "true" (any case) gives false
            // rather than the default.
            return Boolean.parseBoolean(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static Integer getIntAttribute(XmlPullParser parser, String attrName, int defaultValue) {
        String val = parser.getAttributeValue(null, attrName);
        if (TextUtils.isEmpty(val)) return defaultValue;
        try {
            // A value that is not an integer is logged, and the default is returned.
            return Integer.parseInt(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
