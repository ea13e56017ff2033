/*
 * Answers a() by asking owner whether trigger's current element, read at call time, is full for
 * device.
 */
package app.dispatch

import kotlin.jvm.internal.Ref

class ConditionCheck(
    val owner: ConditionOwner,
    val trigger: Ref.ObjectRef<ConditionTarget>,
    val device: Int
) : d2.e_2 {
    override fun a(): Boolean = owner.isFull(trigger.element, device)
}
