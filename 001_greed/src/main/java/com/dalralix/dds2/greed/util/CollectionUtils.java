package com.dalralix.dds2.greed.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * place for various common used static methods
 */
public class CollectionUtils {


    
    /**
     * 
     * @param keys List of keys
     * @param values List of values
     * @return NOT null TreeMap with keys and corresponding values, paired by their position in the parameter lists
     */
    public static TreeMap<String, String> createTreeMapFromLists(List<String> keys, List<String> values) {
        // The assert only runs with -ea. Otherwise, unequal lists are paired up to the shorter
        // length, extra elements are dropped, and a null list fails at iterator().
        assert (keys != null && values != null && keys.size() == values.size());
        TreeMap<String, String> result = new TreeMap<String, String>();
        Iterator<String> keysIt = keys.iterator();
        Iterator<String> valuesIt = values.iterator();
        while (keysIt.hasNext() && valuesIt.hasNext()) {
            // A duplicate key keeps the last value. A null key throws, because TreeMap uses
            // natural ordering.
            result.put(keysIt.next(), valuesIt.next());
        }
        return result;
    }
    
    /**
     * 
     * takes key-value pairs and creates TreeMap (will sort keys)
     * @param keysValueArray array with couple key-value
     * @return NOT null TreeMap with keys and corresponding values
     */
    public static TreeMap<String, String> createTreeMapFromArrays(String[][] keysValueArray) {
        return createTreeMapFromArrays(keysValueArray, false);
    }
    
    /**
     * takes key-value pairs and creates TreeMap (will sort keys)
     * each 2 string's is couple value from which will be inserted in map
     * @param keysValueArray array with couple key-value
     * @param isValueFirst if true, each couple is read as value-key
     * @return TreeMap, never null
     */
    public static TreeMap<String, String> createTreeMapFromArrays(String[][] keysValueArray, boolean isValueFirst) {
        // Without -ea, a null array fails at length. A row shorter than two throws
        // ArrayIndexOutOfBoundsException, and elements beyond the second are ignored.
        assert (keysValueArray != null);
        TreeMap<String, String> result = new TreeMap<String, String>();
        for (int i = 0; i < keysValueArray.length; i++) {
            String[] keyValue = keysValueArray[i];
            assert (keyValue.length == 2);
            String key = keyValue[0];
            String value = keyValue[1];
            // With isValueFirst, {"A", "1"} is stored as key "1" with value "A".
            if (isValueFirst) {
                key = keyValue[1];
                value = keyValue[0];
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * Returns list which contains elements from {@code list1} preserving order but with excluded elements containing in {@code list2}
     * @param list1 The list, which elements will be returned 
     * @param list2 The list, which elements will be excluded from returned list {@code list1}
     * @param <T> type of lists
     * @return A list containing elements of {@code list1} preserving order but with excluded elements containing in {@code list2}.
     */
    public static <T> List<T> except(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();
        for (T t : list1) {
            // contains is linear, so the cost grows as size1 × size2. Matching uses equals, and
            // duplicates in list1 are kept unless they appear in list2.
            if (!list2.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }
    
    
    //Test
    public static void main(String[] args) {
        // Both prints show {1=A, 2=B}.
        Map<String, String> foobar = createTreeMapFromLists(Arrays.asList(new String[] {"1", "2"}), Arrays.asList(new String[] {"A", "B"}));
        System.out.println(foobar);
        
        String[][] foo = { {"1", "A"}, {"2", "B"} };
        Map<String, String> foobaz = createTreeMapFromArrays(foo);
        System.out.println(foobaz);
    }
}
