/*
 * Reads the string table for the JVM default locale from an XML class resource named after the
 * locale, falling back to default.xml. The file must have a resources root whose string children
 * become name-to-text entries. Elements of any other kind are skipped together with their
 * children.
 */
package com.nordenor.android.sdk.install.localization;

import android.util.Xml;

import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringResourceParser {
    public static final String TAG = StringResourceParser.class.getSimpleName();
    /**
     * Namespace processing is turned off, so null makes require and getAttributeValue match plain
     * names.
     */
    private static final String namespace = null;

    public Map<String, String> loadStrings() throws IOException, XmlPullParserException {
        String locale = getCurrentLocale();
        return readLocale(locale);
    }

    private Map<String, String> readLocale(String locale) throws XmlPullParserException, IOException {
        XmlPullParser parser;
        InputStream inputStream = openResource(locale);
        // Reached when neither the locale resource nor the default one opened.
        if (inputStream == null) throw new IOException("No resource for locale");
        try {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, "utf-8");
            // Moves to the root element, which parseStrings then requires to be resources.
            parser.nextTag();
            return parseStrings(parser);
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    private String getCurrentLocale() {
        // For example "en_US", which openResource turns into the resource name "en_US.xml".
        return Locale.getDefault().toString();
    }

    // Falls back to the default resource when none exists for the locale; returns null if both are missing.
    private InputStream openResource(String filePath) {
        InputStream stream;
        try {
            try {
                // The name has no leading slash, so it is resolved relative to this class's
                // package.
                stream = Util.checkNotNull(getClass().getResourceAsStream(filePath + ".xml"), "Cannot find resource %s", filePath);
            } catch (Throwable e) {
                AdLog.logError(getClass().getSimpleName(), e.getMessage(), e);
                stream = Util.checkNotNull(getClass().getResourceAsStream("default" + ".xml"), "Cannot find resource %s", "default");
            }
        } catch (Throwable e) {
            AdLog.logError(getClass().getSimpleName(), e.getMessage(), e);
            stream = null;
        }
        return stream;
    }

    private Map<String, String> parseStrings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Map<String, String> localization = new HashMap<>();
        parser.require(XmlPullParser.START_TAG, namespace, "resources");
        // The loop ends at the END_TAG of resources. Text and other non-start events between
        // children are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("string")) {
                String key = parser.getAttributeValue(namespace, "name");
                String value = readStringValue(parser);
                // When a name appears twice, the later value replaces the earlier one.
                localization.put(key, value);
            } else {
                skipElement(parser);
            }
        }
        return localization;
    }

    private String readStringValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element such as <string name="a"/> gives "".
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves past the closing tag, so the loop resumes after this element.
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting from the current start tag. For <a><b/></a> the depth goes 1, then 2 at
        // <b>, 1 at </b> and 0 at </a>, leaving the parser on the matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
