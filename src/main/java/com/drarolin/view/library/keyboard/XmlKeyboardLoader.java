package com.drarolin.view.library.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads a keyboard from an xml resource: &lt;row&gt; elements holding &lt;key code="..."
 * label="..."/&gt; (a &lt;popup&gt; element is a key that pops up).
 */
public class XmlKeyboardLoader {

    private final Context mContext;

    public XmlKeyboardLoader(Context context) {
        mContext = context;
    }

    /** Returns the keyboard, or null when the resource cannot be read. */
    public SoftKeyboard loadKeyboard(int resourceId) {
        SoftKeyboard keyboard = new SoftKeyboard();
        XmlResourceParser parser = mContext.getResources().getXml(resourceId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("row".equals(tag)) {
                    keyboard.rows.add(new ArrayList<SoftKey>());
                } else if (("key".equals(tag) || "popup".equals(tag)) && !keyboard.rows.isEmpty()) {
                    SoftKey key = "popup".equals(tag) ? new PopupSoftKey() : new SoftKey();
                    key.code = parser.getAttributeIntValue(null, "code", 0);
                    key.label = parser.getAttributeValue(null, "label");
                    keyboard.rows.get(keyboard.rows.size() - 1).add(key);
                }
            }
            return keyboard;
        } catch (Exception e) {
            return null;
        } finally {
            parser.close();
        }
    }
}
