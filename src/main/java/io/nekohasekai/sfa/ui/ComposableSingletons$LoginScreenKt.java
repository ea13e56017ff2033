/*
 * Supplies the login screen's fixed text labels as static lambda objects, arranged like the chat
 * singletons. Each is a c1.e_2 holding an int key, a ComposableSwitchLambda2 or
 * ComposableSwitchLambda3 with an index, and false, and is read through INSTANCE and a getter
 * named after the key. Each body passes a literal string directly to t3_2.b instead of looking up
 * an R.string id, behind the same N-or-Q test on changed.
 */
package io.nekohasekai.sfa.ui;

import dispatch.ComposableSwitchLambda2;

import f8.p_2;

import q7.n_2;

import r0.t3_2;

import u0.o_2;
import u0.s_2;

import x.r0_2;

public final class ComposableSingletons$LoginScreenKt {
    public static final ComposableSingletons$LoginScreenKt INSTANCE = new ComposableSingletons$LoginScreenKt();

    /**
     * The ComposableSwitchLambda3 indices here (12 to 14) and the ComposableSwitchLambda2 indices
     * (16 and 17) do not overlap those used by the chat singletons.
     */
    private static f8.q_2 loginGoogleLabel = new c1.e_2(2084950969, new ComposableSwitchLambda3(12), false);

    private static f8.q_2 loginAddSubscriptionLabel = new c1.e_2(858803862, new ComposableSwitchLambda3(13), false);

    private static p_2 loginSubscriptionLinkText = new c1.e_2(630538375, new ComposableSwitchLambda2(16), false);

    private static p_2 loginSubscriptionUrlText = new c1.e_2(-1553737562, new ComposableSwitchLambda2(17), false);

    private static f8.q_2 loginContinueLabel = new c1.e_2(1906405981, new ComposableSwitchLambda3(14), false);

    /**
     * Key -1553737562 becomes the getter suffix _1553737562, following the same
     * minus-to-underscore rule as the other singletons.
     */
    public final p_2 getLambda$_1553737562$Vapen_Android_1_0_6_release() {
        return loginSubscriptionUrlText;
    }

    public final f8.q_2 getLambda$1906405981$Vapen_Android_1_0_6_release() {
        return loginContinueLabel;
    }

    public final f8.q_2 getLambda$2084950969$Vapen_Android_1_0_6_release() {
        return loginGoogleLabel;
    }

    public final p_2 getLambda$630538375$Vapen_Android_1_0_6_release() {
        return loginSubscriptionLinkText;
    }

    public final f8.q_2 getLambda$858803862$Vapen_Android_1_0_6_release() {
        return loginAddSubscriptionLabel;
    }

    // Entry points called by the dispatching lambda classes.
    public static n_2 invokeLoginAddSubscriptionLabel(r0_2 scope, o_2 composer, int changed) {
        // Passes its arguments unchanged to the private body. All three-argument entries in this
        // class take an r0_2 scope.
        return loginAddSubscriptionLabel$lambda$1(scope, composer, changed);
    }

    public static n_2 invokeLoginSubscriptionUrlText(o_2 composer, int changed) {
        return loginSubscriptionUrlText$lambda$3(composer, changed);
    }

    public static n_2 invokeLoginGoogleLabel(r0_2 scope, o_2 composer, int changed) {
        return loginGoogleLabel$lambda$0(scope, composer, changed);
    }

    public static n_2 invokeLoginSubscriptionLinkText(o_2 composer, int changed) {
        return loginSubscriptionLinkText$lambda$2(composer, changed);
    }

    public static n_2 invokeLoginContinueLabel(r0_2 scope, o_2 composer, int changed) {
        return loginContinueLabel$lambda$4(scope, composer, changed);
    }

    private static final n_2 loginGoogleLabel$lambda$0(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // changed = 16 gives 16 & 17 = 16, so Q runs instead. Any other combination of those two
        // bits emits the label.
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Same argument layout as the chat labels, except that the text is a literal and the
            // int after the composer is 6 rather than 0.
            t3_2.b(
                    "Войти через Google",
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

    private static final n_2 loginAddSubscriptionLabel$lambda$1(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            t3_2.b(
                    "Добавить подписку",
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

    private static final n_2 loginSubscriptionLinkText$lambda$2(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // Two-argument body, so it compares changed & 3 with 2, as the chat text bodies do.
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t3_2.b(
                    "Ссылка-подписка Acme",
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

    private static final n_2 loginSubscriptionUrlText$lambda$3(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // The literal text is passed as written, in the same call shape as the other login
            // labels.
            t3_2.b(
                    "https://acme.example/sub/…",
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

    private static final n_2 loginContinueLabel$lambda$4(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Same literal-text label shape as the Google and subscription labels above.
            t3_2.b(
                    "Продолжить",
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
}
