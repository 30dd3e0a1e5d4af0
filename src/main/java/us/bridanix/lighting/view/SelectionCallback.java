package us.bridanix.lighting.view;

import java.util.ArrayList;

/**
 * Receives the chosen step ids and reports when a step completes.
 */
public interface SelectionCallback {
    void setSteps(ArrayList<String> selectedIds);
    void onStepComplete(boolean enabled);
}
