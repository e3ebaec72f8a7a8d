/*
 * Reorders a list of ids after a drag-style move, and can turn the new order into 1-based
 * positions.
 */
package com.branovik.km.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SortUtil {

    /**
     * Drops newSort items from where they were in oldSort and inserts the whole block where
     * newSort's first item stood. For example, old [a,b,c,d] with new [c,a] gives [b,c,a,d]. If
     * newSort's first item is absent from oldSort, the moved items vanish. An empty newSort keeps
     * oldSort unchanged.
     */
    public static List<String> sort(List<String> oldSort, List<String> newSort) {
        List<String> returnList = new ArrayList<>();
        Set<String> set = new HashSet<>(newSort);
        oldSort.forEach(item -> {
            if (!set.contains(item)) {
                returnList.add(item);
            } else if (newSort.get(0).equals(item)){
                returnList.addAll(newSort);
            }
        });
        return returnList;
    }

    public static Map<String, Integer> sortToMap(List<String> oldSort, List<String> newSort) {
        List<String> sort = sort(oldSort, newSort);
        AtomicInteger i = new AtomicInteger(1);
        // Numbers the reordered list from 1. A repeated id would make toMap throw
        // IllegalStateException.
        return sort.stream().collect(Collectors.toMap(item -> item, item -> i.getAndIncrement()));
    }

}
