/*
 * Holds a group and a level and sets that level on the group when invoked, as the background task
 * for the group row.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import us.bridanix.lighting.view.GroupDevice as IGroup

internal class SetLevelTask(private val device: IGroup,
                            private val level: Int) : () -> Unit {
    override fun invoke() {
        device.setLevel(level)
    }
}
