/*
 * Collects request parameters in three independent thread-safe maps and renders them in two ways.
 * toQueryString joins the plain string params and the flattened object params into a URL-encoded
 * query, and buildUrl appends that query after a '?'. getSignValue takes only the sign params,
 * sorts them by name, joins them unencoded and returns their MD5 hex digest. putInt and putString
 * fill stringParams and putSignParam fills signParams. Because the maps are separate, a sign param
 * never shows up in the query, and a query param never enters the signature.
 */
package com.fenredor.gamemgr.nativemodule.lock.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenredor.gamemgr.nativemodule.lock.util.Md5Util;
import com.fenredor.gamemgr.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams
implements Serializable {
    /**
     * Holds the pairs written by putInt and putString. ConcurrentHashMap throws on null keys or
     * values, which is why those putters drop nulls before storing.
     */
    protected final ConcurrentHashMap<String, String> stringParams = new ConcurrentHashMap<>();
    /**
     * Values here may be nested maps, lists, arrays or sets; toQueryString expands them through
     * flatten.
     */
    protected final ConcurrentHashMap<String, Object> objectParams = new ConcurrentHashMap<>();
    /**
     * Feeds only getSignValue; putSignParam keeps blank keys and empty values out of it.
     */
    protected final ConcurrentHashMap<String, String> signParams = new ConcurrentHashMap<>();

    // Flattens nested maps, lists, arrays and sets into name/value pairs using bracket notation.
    private List<NameValuePair> flatten(String prefix, Object value) {
        List<NameValuePair> list = new LinkedList<>();
        if (value instanceof Map) {
            Map map = (Map)value;
            List keys = new ArrayList(map.keySet());
            // Sorting gives a stable order, so the same map always yields the same query, e.g.
            // keys {b, a} come out a then b.
            if (keys.size() > 0 && keys.get(0) instanceof Comparable) {
                Collections.sort(keys);
            }
            for (Object key : keys) {
                // Non-string keys and null values are dropped without output.
                if (!(key instanceof String)) continue;
                Object nested = map.get(key);
                if (nested == null) continue;
                // Top-level keys keep their bare name, and nested keys are bracketed: prefix user
                // with key name gives user[name], and one level deeper gives user[address][city].
                String name = prefix == null ? (String)key : String.format(Locale.US, "%s[%s]", prefix, key);
                list.addAll(this.flatten(name, nested));
            }
            return list;
        }
        if (value instanceof List) {
            List items = (List)value;
            int size = items.size();
            for (int i = 0; i < size; ++i) {
                // List elements are named by index, e.g. tags[0], tags[1].
                String name = String.format(Locale.US, "%s[%d]", prefix, i);
                list.addAll(this.flatten(name, items.get(i)));
            }
            return list;
        }
        if (value instanceof Object[]) {
            Object[] items = (Object[])value;
            int length = items.length;
            for (int i = 0; i < length; ++i) {
                String name = String.format(Locale.US, "%s[%d]", prefix, i);
                list.addAll(this.flatten(name, items[i]));
            }
            return list;
        }
        if (value instanceof Set) {
            for (Object item : (Set)value) {
                // Set elements all reuse the same prefix with no index, so {x, y} under ids gives
                // ids=x and ids=y in the set's iteration order.
                list.addAll(this.flatten(prefix, item));
            }
            return list;
        }
        // Anything else is a leaf rendered with toString, e.g. Integer 5 becomes 5.
        list.add(new NameValuePair(prefix, value.toString()));
        return list;
    }

    /**
     * String params come first in map iteration order (unsorted), then object params flattened
     * with sorted keys. Values are URL-encoded.
     */
    public String toQueryString() {
        List<NameValuePair> list = new LinkedList<>();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            list.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        // Passing the whole map with a null prefix makes its own keys appear bare at the top
        // level.
        list.addAll(this.flatten(null, objectParams));
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); ++i) {
            KeyValue pair = list.get(i);
            // A null or empty value drops the whole pair, name included.
            if (pair.getValue() == null || "".equals(pair.getValue())) continue;
            // Each pair after the first written one is preceded by "&", so skipped values leave none.
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            // Only the value goes through Uri.encode; names, brackets included, are written as
            // they are, e.g. a=1 and b="x y" give a=1&b=x%20y.
            buffer.append(pair.getName());
            buffer.append("=");
            buffer.append(Uri.encode(pair.getValue()));
        }
        return buffer.toString();
    }

    /**
     * Result is url + "?" + query, e.g. base /check with a=1 gives /check?a=1.
     */
    public String buildUrl(Context context, String url) {
        String query = this.toQueryString();
        return url + "?" + query;
    }

    /**
     * Unlike the query, values are not URL-encoded here, e.g. {b=2, a=1} is hashed as the string
     * a=1&b=2.
     */
    public String getSignValue(Context context) {
        List<NameValuePair> list = new LinkedList<>();
        for (Map.Entry<String, String> entry : signParams.entrySet()) {
            Logger.log("KARequestParams", "getSignValue: key = " + entry.getKey() + ", value = " + entry.getValue());
            list.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        // Sorting by name makes the digest independent of map iteration order; String.compareTo is
        // case-sensitive, so for ASCII names uppercase sorts before lowercase.
        Collections.sort(list, new Comparator<KeyValue>(){

            @Override
            public int compare(KeyValue keyValue, KeyValue keyValue2) {
                return keyValue.getName().compareTo(keyValue2.getName());
            }
        });
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < list.size()) {
            KeyValue pair = list.get(i);
            if (pair.getValue() != null && !"".equals(pair.getValue())) {
                buffer.append(pair.getName());
                buffer.append("=");
                buffer.append(pair.getValue());
                // The separator is judged by list position; putSignParam keeps empty values out,
                // so none is left dangling.
                if (i < list.size() - 1) {
                    buffer.append("&");
                }
            }
            ++i;
        }
        return Md5Util.md5Hex(buffer.toString());
    }

    /**
     * A null key is ignored; the int is stored as its decimal string, e.g. -3 becomes "-3".
     */
    public void putInt(String key, int value) {
        if (key != null) {
            this.stringParams.put(key, String.valueOf(value));
        }
    }

    /**
     * An empty string is stored here but later skipped by toQueryString.
     */
    public void putString(String key, String value) {
        if (!(key == null || value == null)) {
            this.stringParams.put(key, value);
        }
    }

    /**
     * Keys that are blank after trimming are ignored, as are empty values; the untrimmed key is
     * what gets stored.
     */
    public void putSignParam(String key, String value) {
        if (!(TextUtils.isEmpty(key.trim()) || TextUtils.isEmpty(value))) {
            this.signParams.put(key, value);
        }
    }
}
