/*
 * Drops each item that compares equal to the one before it, so on a sorted list every duplicate
 * goes; [1, 1, 2, 1] gives [1, 2, 1].
 */
package com.talvenix.sportsprofile.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static <T extends Comparable> List<T> removeDuplicates(List<T> list) {
        List<T> result = new ArrayList<>(list.size());
        T last = null;
        for(T value : list) {
            if(last == null || last.compareTo(value) != 0) {
                result.add(value);
            }
            last = value;
        }
        return result;
    }
}
