package us.bridanix.lighting.view;

import java.util.ArrayList;

public interface SelectionCallback {
    void onItemsSelected(ArrayList<String> selectedIds);
    void setSelectionEnabled(boolean enabled);
}
