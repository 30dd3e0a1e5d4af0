/*
 * Numbers six pages from 0 to 5 in declaration order, so getPageNumber equals each constant's
 * ordinal.
 */
package us.bridanix.lighting.model;

public enum SceneWizardPage {
    REVIEW(0),
    NAME_ICON(1),
    SCHEDULE(2),
    DEVICES(3),
    START_ACTIONS(4),
    END_ACTIONS(5);

    private final int pageNumber;

    private SceneWizardPage(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final int getPageNumber() {
        return this.pageNumber;
    }
}
