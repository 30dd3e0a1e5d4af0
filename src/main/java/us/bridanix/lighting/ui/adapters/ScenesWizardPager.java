/*
 * ViewPager that builds its own ScenesWizardPresenter in either constructor and passes itself in.
 * The presenter field is final, so one presenter serves the pager for its whole life, and callers
 * reach it through getPresenter.
 */
package us.bridanix.lighting.ui.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import us.bridanix.lighting.presenter.wizard.ScenesWizardPresenter;

public final class ScenesWizardPager extends ViewPager {

    private final ScenesWizardPresenter presenter;

    public ScenesWizardPager(Context context) {
        super(context);
        presenter = new ScenesWizardPresenter(this);
    }

    public ScenesWizardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new ScenesWizardPresenter(this);
    }

    public final ScenesWizardPresenter getPresenter() {
        return this.presenter;
    }

}
