/*
 * Orders strings in natural order, nulls first; arguments must be strings or null.
 */
package us.bridanix.lighting.scene;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DaysComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      return ComparisonsKt.compareValues((String)a, (String)b);
   }
}
