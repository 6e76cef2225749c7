/*
 * Orders JSON rows by their "_sortLetter" string, for sorting lists into letter groups. The two
 * special markers are placed at the ends. Each row needs "_sortLetter", and the first row's value
 * must be non-null, because equals is called on it.
 */
package com.peldelia.emp.client.core.slider;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

public class PinyinComparator implements Comparator<JSONObject> {
    // "@" sorts before everything, "#" after everything; two rows of one letter are equal
    @Override
    public int compare(JSONObject o1, JSONObject o2) {
        if (o1.getString("_sortLetter").equals(o2.getString("_sortLetter"))) {
            return 0;
        } else if (o1.getString("_sortLetter").equals("@") || o2.getString("_sortLetter").equals("#")) {
            return -1;
        } else if (o1.getString("_sortLetter").equals("#") || o2.getString("_sortLetter").equals("@")) {
            return 1;
        } else {
            // Other letters compare by String.compareTo, so "B" sorts before "C" and every
            // uppercase letter before any lowercase one.
            return o1.getString("_sortLetter").compareTo(o2.getString("_sortLetter"));
        }
    }
}
