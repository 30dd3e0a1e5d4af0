/*
 * Sorts map entries whose values are JSON-like strings by the text following "cached_at":". It
 * compares the second entry's extract against the first's, so larger values come first, and a
 * value without that field is compared whole.
 */
package us.bridanix.lighting.util;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.Regex;

public final class CacheTimestampComparator<T> implements Comparator<T> {

    @Override //java.util.Comparator
    public final int compare(T t,
                             T t2) {
        Object value = ((Map.Entry) t2).getValue();
        String group = new Regex("(?:.+\"cached_at\":\")(.+?)(?:\".+)").replace((CharSequence) value, "$1");
        Object value2 = ((Map.Entry) t).getValue();
        return ComparisonsKt.compareValues(group, new Regex("(?:.+\"cached_at\":\")(.+?)(?:\".+)").replace((CharSequence) value2, "$1"));
    }
}
