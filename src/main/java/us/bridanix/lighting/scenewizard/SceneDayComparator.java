/*
 * Orders objects cast to SceneDay by tag via compareValues, so tags compare as strings and a null
 * tag sorts first.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDay;

public final class SceneDayComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        return ComparisonsKt.compareValues(((SceneDay) left).getTag(), ((SceneDay) right).getTag());
    }
}
