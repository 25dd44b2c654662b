/*
 * Compares two ascending lists of comparable items and returns the changes that would bring each
 * side in line with the other. diff walks both lists with one index each, like a merge. An item
 * present only in a becomes AppendRight, and one present only in b becomes AppendLeft. Equal items
 * are passed to the Comparer, which decides which copy is newer.
 */
package com.talvenix.sportsprofile.utils;

import java.util.ArrayList;
import java.util.List;

public class ListDiff {
    public interface Comparer<T> {
        int compare(T oldValue, T newValue);
    }

    public static class Change<T> {
        public enum ChangeType {
            UpdateInLeft,
            UpdateInRight,
            AppendLeft,
            AppendRight
        }

        public ChangeType type;
        public T value;
    }

    // Walks two sorted lists side by side and reports what each one lacks or has outdated.
    public static <T extends Comparable> List<Change<T>> diff(
            List<T> a,
            List<T> b,
            Comparer<T> comparer) {
        List<Change<T>> result = new ArrayList<>();

        int i = 0;
        int k = 0;
        while (i < a.size() || k < b.size()) {
            Change<T> value = new Change<T>();
            if (i >= a.size()) {
                value.value = b.get(k++);
                value.type = Change.ChangeType.AppendLeft;
                result.add(value);
                continue;
            }
            if (k >= b.size()) {
                value.value = a.get(i++);
                value.type = Change.ChangeType.AppendRight;
                result.add(value);
                continue;
            }

            T ao = a.get(i);
            T bo = b.get(k);
            // Example: a = [1, 3] and b = [2, 3] give AppendRight 1, then AppendLeft 2, and then 3
            // goes to the comparer.
            if (ao.compareTo(bo) < 0) {
                value.value = ao;
                value.type = Change.ChangeType.AppendRight;
                result.add(value);
                i++;
            } else if (ao.compareTo(bo) > 0) {
                value.value = bo;
                value.type = Change.ChangeType.AppendLeft;
                result.add(value);
                k++;
            } else {
                // A negative result reports a's item as UpdateInRight, a positive one reports b's
                // item as UpdateInLeft, and zero reports nothing; both indices move on in every
                // case.
                int cmp = comparer.compare(ao, bo);
                if (cmp < 0) {
                    value.value = ao;
                    value.type = Change.ChangeType.UpdateInRight;
                    result.add(value);
                } else if (cmp > 0) {
                    value.value = bo;
                    value.type = Change.ChangeType.UpdateInLeft;
                    result.add(value);
                }

                i++;
                k++;
            }
        }

        return result;
    }
}
