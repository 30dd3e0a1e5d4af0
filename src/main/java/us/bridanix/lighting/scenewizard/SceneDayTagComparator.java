/*
 * Orders SceneDays by tag string, null tags first; the presenter sorts with it before joining
 * support strings.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDay;

public final class SceneDayTagComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        return ComparisonsKt.compareValues(((SceneDay) left).getTag(), ((SceneDay) right).getTag());
    }
}
