/*
 * Runs one of many suspend actions, chosen by kind, by casting target to the type that branch
 * expects and calling into it. Only kind 14 reads the value argument. Any kind outside 0 to 17
 * falls to the else branch, which treats target as a job-like object. A target of the wrong type
 * for its kind fails with a ClassCastException at the cast.
 */
package app.dispatch

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.work.impl.workers.ConstraintTrackingWorker
import g2.x1_2
import g2.z2
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import p8.m1_2
import r0.v3_2

class SuspendAction(val kind: Int, var target: Any?, var label: Int = 0) {
    // For kind 16, label carries the item index to move to.
    suspend operator fun invoke(value: Any?): Any? {
        // Most branches return Unit. Kinds 1, 7, 10, 15 and the else branch return whatever their
        // final call returns.
        return when (kind) {
            0 -> {
                val animatable = (target as AboutPopup).state as q.k_2
                q.d_2.f(animatable, 0f, q.d_2.m(0f, 400f, 0.5f, 1), p8.u_2(1))
                Unit
            }
            1 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            2 -> {
                (target as androidx.room.j1_2).f()
                Unit
            }
            3 -> {
                val owner = target as n0.h
                // coroutineScope suspends until the block built from owner and every child it
                // launches have finished.
                coroutineScope(n0.g_2(owner, null))
                Unit
            }
            4 -> {
                (target as suspend () -> Any?).invoke()
                Unit
            }
            5 -> {
                q.c_2.c((target as r0.h1_2).e, 0f, null, null, 14)
                Unit
            }
            6 -> {
                q.c_2.c(target as q.c_2, 0f, null, null, 14)
                Unit
            }
            7 -> {
                val flag = kotlin.jvm.internal.u_2()
                val state = target as v3_2
                s8.z_2.j(state.s.a, androidx.room.m_2(3, flag, state))
            }
            8 -> {
                (target as p0.l0_2).invoke()
                Unit
            }
            9 -> {
                val node = target as s.z_2
                // Delays by c() of the value looked up for x1_2.s, then runs the optional O
                // callback.
                delay((f2.g_2.h(node, x1_2.s) as z2).c())
                node.O?.invoke()
                Unit
            }
            10 -> {
                val first = kotlin.jvm.internal.u_2()
                val second = kotlin.jvm.internal.u_2()
                val third = kotlin.jvm.internal.u_2()
                val state = target as s.a0_2
                s8.z_2.j(state.s.a, androidx.room.c1_2(first, second, third, state, 2))
            }
            11 -> {
                a.a_2.n(target as s.e0_2, null)
                Unit
            }
            12 -> {
                val node = target as s.m0_2
                node.C?.h()
                // The loop has no break, so this branch ends only if a call inside it throws. Each
                // pass waits on R only while x is set, and C.h() runs after every pass.
                while (true) {
                    if (node.x != null) {
                        u0.b_2.n(coroutineContext).R(e1.a_2(q2.z_2(26), 1))
                        node.x?.let { (it as s.y0_2).d() }
                    }
                    node.C?.h()
                }
            }
            13 -> {
                (target as androidx.room.n_2).a(t8.t_2.e)
                Unit
            }
            14 -> {
                val scope = value as CoroutineScope
                // Repeats the R call while the passed scope is active, and returns Unit once that
                // scope is no longer active.
                while (scope.isActive) {
                    u0.b_2.n(coroutineContext).R(q2.z_2(26))
                }
                Unit
            }
            15 -> coroutineScope(androidx.lifecycle.k0_2((target as u.r0_2).f as r8.g_2, null, 25))
            16 -> {
                val state = target as z.s_2
                val index = label
                val position = state.e
                // The layout is reset only when the stored pair differs from (index, 0). For
                // example, stored (3, 0) with label 5 resets, while stored (5, 0) skips the reset.
                if ((position.c as u0.f1_2).g() != index || (position.d as u0.f1_2).g() != 0) {
                    val layout = state.n
                    layout.c()
                    layout.b = null
                }
                // The pair is written even when it is unchanged, and k is notified on every call
                // if it is set.
                position.j(index, 0)
                position.b = null
                state.k?.k()
                Unit
            }
            17 -> {
                val node = target as z1.c0_2
                val handler: PointerInputEventHandler = node.u
                handler.invoke(node)
                Unit
            }
            else -> {
                val job: m1_2 = target as p8.q_2
                job.q()
            }
        }
    }
}
