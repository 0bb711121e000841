/*
 * Turns a map into one string of sorted keys and values and back again.
 */
package com.renrolia.mobbsign.repackage;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MapCodec {

    /**
     * Keys are sorted by TreeMap, so {b=2, a=1} becomes "a,b[|]1,2". A null or empty map gives
     * null.
     */
    public String encodeMap(Map map) {
        String text = null;

        if (map != null && !map.isEmpty()) {
            Map sortedMap = new TreeMap(map);

            String keys = TextUtils.join(",", sortedMap.keySet());
            String values = TextUtils.join(",", sortedMap.values());

            text = keys.concat("[|]")
                    .concat(values);
        }

        return text;
    }

    @SuppressWarnings("unchecked")
    public LinkedHashMap decodeMap(String text) {
        LinkedHashMap map = new LinkedHashMap();

        if (!StringUtils.isBlank(text)) {
            // The pattern escapes the brackets and pipe so that the literal "[|]" is the split
            // point.
            String[] parts = text.split("\\[\\|\\]");
            // Text without both halves leaves the map empty.
            if (parts.length > 1) {
                String[] keys = parts[0].split(",");
                Iterator values = Arrays.asList(parts[1].split(",")).iterator();

                // Each key takes the next value in order, so "a,b[|]1,2" gives a=1 then b=2 in
                // insertion order.
                for (String key : keys) {
                    map.put(key, values.next());
                }
            }
        }

        return map;
    }

}
