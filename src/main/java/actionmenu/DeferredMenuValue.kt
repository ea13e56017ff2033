/*
 * Each instance is a parameterless function whose case index picks the work; cases 0 and 1 run
 * inside the host's read observer under their own key and scope, and case 1 runs a fresh case-2
 * instance there so the bounds mapping is what gets observed.
 */
package actionmenu

import geometry.PendingResult
import layout.OffsetInput
import menudata.EmptyResult
import menuprovider.ScrollEffect
import ui.text.ActionDispatcher

/** 0 builds the menu data, 1 computes the menu position, 2 maps the bounds into root coordinates. */
class DeferredMenuValue(val owner: ActionHost, val source: ScrollEffect, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            val buildData = ActionDispatcher(20, source)
            lateinit var result: EmptyResult
            owner.readObserver.observeReads("dataBuilder", owner.dataScope) { result = buildData() as EmptyResult }
            // Reading result throws if observeReads did not run the block before returning.
            result
        }
        1 -> {
            val positioner = DeferredMenuValue(owner, source, 2)
            lateinit var result: PendingResult
            owner.readObserver.observeReads("positioner", owner.positionScope) { result = positioner() as PendingResult }
            result
        }
        else -> {
            val input = owner.coordinatesProvider() as OffsetInput
            val host = source.boundsFor(input)
            host.offsetBy(input.mapOffset(0L))
        }
    }
}
