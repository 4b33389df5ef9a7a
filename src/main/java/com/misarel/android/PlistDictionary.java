package com.misarel.android;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The top-level dict of an XML property list: each key with its string, number or boolean.
 */
public class PlistDictionary {

    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Reads the copy of assets/name that the start extracted into the files dir, or the asset
     * itself while there is none.
     */
    public static PlistDictionary mapFromAssetsFile(Context context, String name) throws IOException, XmlPullParserException {
        File extracted = new File(context.getFilesDir(), name);
        InputStream in = extracted.exists() ? new FileInputStream(extracted) : context.getAssets().open(name);
        try {
            return parse(in);
        } finally {
            in.close();
        }
    }

    private static PlistDictionary parse(InputStream in) throws IOException, XmlPullParserException {
        PlistDictionary dict = new PlistDictionary();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        String key = null;
        int depth = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("dict")) {
                    depth++;
                } else if (depth == 1 && tag.equals("key")) {
                    key = parser.nextText();
                } else if (depth == 1 && key != null) {
                    if (tag.equals("true") || tag.equals("false")) {
                        dict.values.put(key, Boolean.valueOf(tag));
                    } else {
                        dict.values.put(key, parser.nextText());
                    }
                    key = null;
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict")) {
                depth--;
            }
        }
        return dict;
    }

    /**
     * A missing key, or one that is not true, reads as false.
     */
    public boolean getBool(String key) {
        Object value = values.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }
}
