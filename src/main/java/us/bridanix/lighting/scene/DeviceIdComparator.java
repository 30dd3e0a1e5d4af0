/*
 * Sorts device id strings in natural order with nulls first; non-strings fail the cast.
 */
package us.bridanix.lighting.scene;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DeviceIdComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      return ComparisonsKt.compareValues((String)a, (String)b);
   }
}
