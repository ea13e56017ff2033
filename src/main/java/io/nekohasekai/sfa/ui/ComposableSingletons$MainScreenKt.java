/*
 * Provides the main screen's account icon and three text labels as static lambda objects, arranged
 * like the chat and login singletons. Each is a key, a switch-lambda index and false inside a
 * c1.e_2, reached through INSTANCE and key-named getters, with public static invoke methods
 * forwarding to private bodies. The bodies use literal text, and some add arguments read from
 * lookups made on the composer with j.
 */
package io.nekohasekai.sfa.ui;

import dispatch.ComposableSwitchLambda2;

import f8.p_2;

import q7.n_2;

import r0.b0_2;
import r0.c0_2;
import r0.e4_2;
import r0.f4_2;
import r0.t0_2;
import r0.t3_2;

import u0.o_2;
import u0.s_2;

import x.r0_2;

public final class ComposableSingletons$MainScreenKt {
    public static final ComposableSingletons$MainScreenKt INSTANCE = new ComposableSingletons$MainScreenKt();

    /**
     * ComposableSwitchLambda2 index 18 and ComposableSwitchLambda3 indices 15 to 17 do not overlap
     * the indices used by the login and chat singletons.
     */
    private static p_2 mainAccountIconLabel = new c1.e_2(-1884471075, new ComposableSwitchLambda2(18), false);

    private static f8.q_2 mainDiagnosticsLabel = new c1.e_2(1953884743, new ComposableSwitchLambda3(15), false);

    private static f8.q_2 mainRefreshSubscriptionLabel = new c1.e_2(464348952, new ComposableSwitchLambda3(16), false);

    private static f8.q_2 mainLogoutLabel = new c1.e_2(551293263, new ComposableSwitchLambda3(17), false);

    /**
     * Key -1884471075 maps to the getter suffix _1884471075.
     */
    public final p_2 getLambda$_1884471075$Vapen_Android_1_0_6_release() {
        return mainAccountIconLabel;
    }

    public final f8.q_2 getLambda$1953884743$Vapen_Android_1_0_6_release() {
        return mainDiagnosticsLabel;
    }

    public final f8.q_2 getLambda$464348952$Vapen_Android_1_0_6_release() {
        return mainRefreshSubscriptionLabel;
    }

    public final f8.q_2 getLambda$551293263$Vapen_Android_1_0_6_release() {
        return mainLogoutLabel;
    }

    // Entry points called by the dispatching lambda classes.
    public static n_2 invokeMainLogoutLabel(r0_2 scope, o_2 composer, int changed) {
        // Passes its arguments unchanged to the private body and returns its result.
        return mainLogoutLabel$lambda$15(scope, composer, changed);
    }

    public static n_2 invokeMainRefreshSubscriptionLabel(r0_2 scope, o_2 composer, int changed) {
        return mainRefreshSubscriptionLabel$lambda$14(scope, composer, changed);
    }

    public static n_2 invokeMainAccountIconLabel(o_2 composer, int changed) {
        return mainAccountIconLabel$lambda$12(composer, changed);
    }

    public static n_2 invokeMainDiagnosticsLabel(r0_2 scope, o_2 composer, int changed) {
        return mainDiagnosticsLabel$lambda$13(scope, composer, changed);
    }

    /**
     * Built like the chat icon buttons, with four differences: MainScreenKt.getAccountIcon(), a
     * literal description, field s_3 instead of q, and 48 as the last argument instead of 0.
     */
    private static final n_2 mainAccountIconLabel$lambda$12(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t0_2.b(
                    MainScreenKt.getAccountIcon(),
                    "Аккаунт",
                    null,
                    ((b0_2) composerImpl.j(c0_2.a)).s_3,
                    composerImpl,
                    48
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 mainDiagnosticsLabel$lambda$13(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // The only label here that fills the thirteenth argument, with field o of the e4_2
            // found through f4_2.a. Its trailing int is 131070 rather than 262142.
            t3_2.b(
                    "Диагностика",
                    null,
                    0,
                    0,
                    null, 0,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    ((e4_2) composerImpl.j(f4_2.a)).o,
                    composerImpl,
                    6, 0, 131070
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 mainRefreshSubscriptionLabel$lambda$14(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Plain literal label with the same call shape as the login screen labels.
            t3_2.b(
                    "Обновить подписку",
                    null,
                    0,
                    0,
                    null, 0,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    6, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 mainLogoutLabel$lambda$15(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Same pairing as chatUnlinkText, with field w of the b0_2 from c0_2.a as the third
            // argument and 262138 last, but with literal text and 6 after the composer.
            t3_2.b(
                    "Выйти",
                    null,
                    ((b0_2) composerImpl.j(c0_2.a)).w,
                    0,
                    null, 0,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    6, 0, 262138
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }
}
