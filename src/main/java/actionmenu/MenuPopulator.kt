/*
 * Clears a Menu and refills it from the list the items provider yields, walking the entries in
 * order. One counter gives each added item its id and order, a second gives group ids that section
 * entries advance, and text-assist entries become classification items only on API 28 and later.
 */
package actionmenu

import android.app.RemoteAction
import android.os.Build
import android.view.Menu
import android.view.View
import menudata.EmptyResult
import menudata.GestureDetector
import menudata.MenuEntry
import menudata.SectionEntry
import menudata.TextAssistEntry

class MenuPopulator(val host: MenuSlot, val itemsProvider: DeferredMenuValue, val anchorProvider: DeferredMenuValue, val anchorView: View) {
    fun populateMenu(menu: Menu): Boolean {
        // Returns false without touching the menu when the provider yields null.
        val result = itemsProvider() as EmptyResult? ?: return false
        menu.clear()
        // Example: entries gesture, gesture, section, gesture yield group and id pairs 1/1, 1/2,
        // 2/3.
        var sectionIndex = 1
        var itemIndex = 1
        for (i in 0 until result.items.size) {
            val entry = result.items[i] as MenuEntry
            when (entry) {
                is GestureDetector -> {
                    val detector = entry
                    val menuItem = menu.add(sectionIndex, itemIndex, itemIndex, detector.title)
                    // 2 is SHOW_AS_ACTION_ALWAYS.
                    menuItem.setShowAsAction(2)
                    menuItem.setOnMenuItemClickListener(ItemClickListener(0, detector, this))
                    itemIndex += 1
                }
                is SectionEntry -> sectionIndex += 1
                is TextAssistEntry -> {
                    // Text classification actions are only shown from API 28 on.
                    if (Build.VERSION.SDK_INT >= 28) {
                        val context = anchorView.getContext()
                        val proposal = entry.classification
                        val actionIndex = entry.actionIndex
                        // A negative index shows the classification itself, with its label and
                        // icon, instead of one of its actions.
                        if (actionIndex < 0) {
                            val menuItem = menu.add(android.R.id.textAssist, android.R.id.textAssist, itemIndex, proposal.getLabel())
                            menuItem.setShowAsAction(2)
                            menuItem.setIcon(proposal.getIcon())
                            menuItem.setOnMenuItemClickListener(ItemClickListener(1, context, proposal))
                        } else {
                            // Only action 0 keeps the textAssist id and always-shown placement;
                            // later ones get id 0, are never shown as actions and carry an icon
                            // only when the action asks for one.
                            val isMainAction = actionIndex == 0
                            val action = proposal.getActions().get(actionIndex) as RemoteAction
                            val menuItem = menu.add(
                                android.R.id.textAssist,
                                if (isMainAction) android.R.id.textAssist else 0,
                                itemIndex,
                                action.getTitle()
                            )
                            menuItem.setShowAsAction(if (isMainAction) 2 else 0)
                            if (isMainAction || action.shouldShowIcon()) {
                                menuItem.setIcon(action.getIcon().loadDrawable(context))
                            }
                            menuItem.setOnMenuItemClickListener(ActionClickListener(action))
                        }
                        // The counter is skipped below API 28 because nothing was added.
                        itemIndex += 1
                    }
                }
            }
        }
        return true
    }
}
