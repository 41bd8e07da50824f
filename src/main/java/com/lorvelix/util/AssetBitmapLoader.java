package com.lorvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.lorvelix.entity.City;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files bundled under assets: pictures, the city list (a property list) and the
 * country list (comma-separated rows).
 */
public class AssetBitmapLoader {
    private static final String TAG = AssetBitmapLoader.class.getSimpleName();

    /**
     * The picture at the asset path, or null when it is missing or not a picture.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.warn(TAG, "no asset " + path);
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap load(Context context, String path) {
        return loadBitmap(context, path);
    }

    /**
     * Every non-empty line of the asset as its comma-separated fields, in file order. Fields are
     * trimmed and not quoted, so a field cannot hold a comma. An unreadable asset gives an empty
     * list.
     */
    public static List<String[]> readCsv(Context context, String path) {
        List<String[]> rows = new ArrayList<String[]>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rows.add(fields);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "cannot read " + path);
        } finally {
            close(reader);
        }
        return rows;
    }

    /**
     * One level of the place tree in the property list: with parent null the entries of the top
     * dict (the provinces), otherwise the entries under the key named parent, searched at any
     * depth. A dict value gives named entries and an array of strings gives leaf entries; hasSub
     * tells whether an entry has entries of its own. An unknown parent or unreadable asset gives
     * an empty list.
     *
     * <pre>
     * &lt;plist&gt;&lt;dict&gt;
     *   &lt;key&gt;广东&lt;/key&gt;&lt;array&gt;&lt;string&gt;广州&lt;/string&gt;&lt;string&gt;深圳&lt;/string&gt;&lt;/array&gt;
     * &lt;/dict&gt;&lt;/plist&gt;
     * </pre>
     */
    public static List<City> loadCityList(Context context, String path, String parent) {
        List<City> cities = new ArrayList<City>();
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            PlaceNode root = new PlaceNode(null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && ("dict".equals(parser.getName()) || "array".equals(parser.getName()))) {
                    readChildren(parser, root);
                    break;
                }
            }
            PlaceNode level = parent == null ? root : root.find(parent);
            if (level != null) {
                for (PlaceNode node : level.children) {
                    City city = new City();
                    city.name = node.name;
                    city.hasSub = !node.children.isEmpty();
                    cities.add(city);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            Logger.warn(TAG, "cannot read " + path + ": " + e.getMessage());
        } finally {
            close(in);
        }
        return cities;
    }

    /**
     * Reads the dict or array the parser stands on into node's children, up to its end tag.
     */
    private static void readChildren(XmlPullParser parser, PlaceNode node) throws IOException, XmlPullParserException {
        String container = parser.getName();
        int depth = parser.getDepth();
        PlaceNode pending = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT
                    || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                return;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("key".equals(tag)) {
                pending = new PlaceNode(parser.nextText().trim());
                node.children.add(pending);
            } else if ("string".equals(tag)) {
                String text = parser.nextText().trim();
                if ("array".equals(container)) {
                    node.children.add(new PlaceNode(text));
                }
            } else if ("dict".equals(tag) || "array".equals(tag)) {
                readChildren(parser, pending != null && "dict".equals(container) ? pending : node);
                pending = null;
            }
        }
    }

    private static class PlaceNode {
        final String name;
        final List<PlaceNode> children = new ArrayList<PlaceNode>();

        PlaceNode(String name) {
            this.name = name;
        }

        PlaceNode find(String target) {
            for (PlaceNode child : children) {
                if (target.equals(child.name)) {
                    return child;
                }
                PlaceNode found = child.find(target);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
