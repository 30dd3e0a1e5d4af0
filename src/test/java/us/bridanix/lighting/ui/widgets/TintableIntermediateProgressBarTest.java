/*
 * Builds the progress bar from an attribute set that holds only progressTintColor, set to opaque
 * green. It then reads the color filter on the current frame of the indeterminate drawable and
 * expects that same color.
 */
package us.bridanix.lighting.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.bridanix.ambient.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TintableIntermediateProgressBarTest {
    @Test
    public void spinnerTakesTheTintOfItsPinnedAttribute() {
        // Pins the generated id of the attribute, so the test fails if the resource ids shift; the
        // attribute set below is keyed by this id.
        assertEquals(0x7f0401fc, R.attr.progressTintColor);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.progressTintColor, "#ff00ff00").build();
        TintableIntermediateProgressBar bar = new TintableIntermediateProgressBar(RuntimeEnvironment.getApplication(), attrs);
        bar.refreshDrawableState();
        PorterDuffColorFilter filter = (PorterDuffColorFilter) bar.getIndeterminateDrawable().getCurrent().getColorFilter();
        assertEquals(0xff00ff00, filter.getColor());
    }
}
