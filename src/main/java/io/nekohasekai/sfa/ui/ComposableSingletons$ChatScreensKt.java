/*
 * Holds the chat screen's fixed pieces of UI content (icon buttons, text labels, a section header
 * and spacers) as static lambda objects, all created when the class is initialized. Each field
 * puts an int key, a ComposableSwitchLambda2 or ComposableSwitchLambda3 built with a small index,
 * and false into a c1.e_2. Fields typed p_2 use the two-argument lambda and fields typed f8.q_2
 * the three-argument one. Other code reads a field through INSTANCE and a getter whose name
 * carries the key, and the public static invoke methods forward to private bodies. Each body casts
 * the composer to s_2 and tests N with bits of changed; it then emits its content or calls Q.
 */
package io.nekohasekai.sfa.ui;

import dispatch.ComposableSwitchLambda2;

import f8.p_2;

import io.nekohasekai.sfa.R;

import q7.n_2;

import r0.b0_2;
import r0.c0_2;
import r0.t0_2;
import r0.t2_2;
import r0.t3_2;

import u0.o_2;
import u0.s_2;

import x.r0_2;

public final class ComposableSingletons$ChatScreensKt {
    /**
     * The getters are instance methods, so callers reach the static fields through this single
     * shared instance.
     */
    public static final ComposableSingletons$ChatScreensKt INSTANCE = new ComposableSingletons$ChatScreensKt();

    /**
     * The key also names the getter: -75407718 here is returned by getLambda$_75407718, with the
     * minus sign turned into an underscore. In this class the ComposableSwitchLambda2 indices
     * cover 4 through 15 and the ComposableSwitchLambda3 indices cover 0 through 11, each used
     * once.
     */
    private static p_2 chatEmptyContent = new c1.e_2(-75407718, new ComposableSwitchLambda2(4), false);

    /**
     * The back, edit and more icon buttons share one body shape and differ only in the ChatIcons
     * getter and the R.string id.
     */
    private static p_2 chatBackIconButton = new c1.e_2(877504491, new ComposableSwitchLambda2(5), false);

    private static p_2 chatEditIconButton = new c1.e_2(1307229837, new ComposableSwitchLambda2(9), false);

    /**
     * First of the f8.q_2 fields. These pair with ComposableSwitchLambda3 and with invoke methods
     * that take a scope ahead of composer and changed.
     */
    private static f8.q_2 chatOperatorSectionHeader = new c1.e_2(-1305800367, new ComposableSwitchLambda3(2), false);

    /**
     * chatSpacer and chatSpacerAlt have identical bodies but distinct keys and lambda indices, so
     * each is its own object.
     */
    private static f8.q_2 chatSpacer = new c1.e_2(-1165250232, new ComposableSwitchLambda3(3), false);

    private static f8.q_2 chatSpacerAlt = new c1.e_2(1683931007, new ComposableSwitchLambda3(4), false);

    private static f8.q_2 chatEmptyDirectText = new c1.e_2(-1062831863, new ComposableSwitchLambda3(5), false);

    private static f8.q_2 chatUnlinkText = new c1.e_2(-548780931, new ComposableSwitchLambda3(6), false);

    private static f8.q_2 chatCancelLabel = new c1.e_2(1453105339, new ComposableSwitchLambda3(7), false);

    /**
     * Field order does not follow index order: this title uses index 11 and the text below it uses
     * index 10.
     */
    private static p_2 chatUnlinkConfirmTitle = new c1.e_2(-729830698, new ComposableSwitchLambda2(11), false);

    private static p_2 chatUnlinkConfirmText = new c1.e_2(-1876371211, new ComposableSwitchLambda2(10), false);

    private static f8.q_2 chatCancelButton = new c1.e_2(1593801567, new ComposableSwitchLambda3(8), false);

    private static f8.q_2 chatPhoneCardButtonText = new c1.e_2(327753159, new ComposableSwitchLambda3(9), false);

    private static p_2 chatNewPhonePlaceholderText = new c1.e_2(-914323410, new ComposableSwitchLambda2(12), false);

    private static f8.q_2 chatNewShareText = new c1.e_2(1440047539, new ComposableSwitchLambda3(10), false);

    private static f8.q_2 chatNewWriteText = new c1.e_2(-15956777, new ComposableSwitchLambda3(11), false);

    private static p_2 chatMoreIconButton = new c1.e_2(2103591050, new ComposableSwitchLambda2(13), false);

    private static p_2 chatReportText = new c1.e_2(1183263338, new ComposableSwitchLambda2(14), false);

    private static p_2 chatComposerHintText = new c1.e_2(-747213802, new ComposableSwitchLambda2(15), false);

    /**
     * chatReportItem and chatReportText both pass R.string.chat_report. This one is the
     * three-argument form with an r0_2 scope, while chatReportText takes only composer and
     * changed.
     */
    private static f8.q_2 chatReportItem = new c1.e_2(1413226103, new ComposableSwitchLambda3(0), false);

    private static f8.q_2 chatCancelAction = new c1.e_2(706629497, new ComposableSwitchLambda3(1), false);

    private static p_2 chatReportConfirmTitle = new c1.e_2(-259164546, new ComposableSwitchLambda2(6), false);

    private static p_2 chatReportConfirmText = new c1.e_2(1535020799, new ComposableSwitchLambda2(7), false);

    private static p_2 chatCopyText = new c1.e_2(-258818593, new ComposableSwitchLambda2(8), false);

    /**
     * Each getter is a plain read of its static field with no lazy creation, and its return type
     * matches the field's declared type, p_2 or f8.q_2.
     */
    public final f8.q_2 getLambda$_1062831863$Vapen_Android_1_0_6_release() {
        return chatEmptyDirectText;
    }

    public final f8.q_2 getLambda$_1165250232$Vapen_Android_1_0_6_release() {
        return chatSpacer;
    }

    public final f8.q_2 getLambda$_1305800367$Vapen_Android_1_0_6_release() {
        return chatOperatorSectionHeader;
    }

    public final f8.q_2 getLambda$_15956777$Vapen_Android_1_0_6_release() {
        return chatNewWriteText;
    }

    public final p_2 getLambda$_1876371211$Vapen_Android_1_0_6_release() {
        return chatUnlinkConfirmText;
    }

    public final p_2 getLambda$_258818593$Vapen_Android_1_0_6_release() {
        return chatCopyText;
    }

    public final p_2 getLambda$_259164546$Vapen_Android_1_0_6_release() {
        return chatReportConfirmTitle;
    }

    public final f8.q_2 getLambda$_548780931$Vapen_Android_1_0_6_release() {
        return chatUnlinkText;
    }

    public final p_2 getLambda$_729830698$Vapen_Android_1_0_6_release() {
        return chatUnlinkConfirmTitle;
    }

    public final p_2 getLambda$_747213802$Vapen_Android_1_0_6_release() {
        return chatComposerHintText;
    }

    public final p_2 getLambda$_75407718$Vapen_Android_1_0_6_release() {
        return chatEmptyContent;
    }

    public final p_2 getLambda$_914323410$Vapen_Android_1_0_6_release() {
        return chatNewPhonePlaceholderText;
    }

    /**
     * For a positive key the digits appear unchanged: 1183263338 here maps to chatReportText.
     */
    public final p_2 getLambda$1183263338$Vapen_Android_1_0_6_release() {
        return chatReportText;
    }

    public final p_2 getLambda$1307229837$Vapen_Android_1_0_6_release() {
        return chatEditIconButton;
    }

    public final f8.q_2 getLambda$1413226103$Vapen_Android_1_0_6_release() {
        return chatReportItem;
    }

    public final f8.q_2 getLambda$1440047539$Vapen_Android_1_0_6_release() {
        return chatNewShareText;
    }

    public final f8.q_2 getLambda$1453105339$Vapen_Android_1_0_6_release() {
        return chatCancelLabel;
    }

    public final p_2 getLambda$1535020799$Vapen_Android_1_0_6_release() {
        return chatReportConfirmText;
    }

    public final f8.q_2 getLambda$1593801567$Vapen_Android_1_0_6_release() {
        return chatCancelButton;
    }

    public final f8.q_2 getLambda$1683931007$Vapen_Android_1_0_6_release() {
        return chatSpacerAlt;
    }

    public final p_2 getLambda$2103591050$Vapen_Android_1_0_6_release() {
        return chatMoreIconButton;
    }

    public final f8.q_2 getLambda$327753159$Vapen_Android_1_0_6_release() {
        return chatPhoneCardButtonText;
    }

    public final f8.q_2 getLambda$706629497$Vapen_Android_1_0_6_release() {
        return chatCancelAction;
    }

    public final p_2 getLambda$877504491$Vapen_Android_1_0_6_release() {
        return chatBackIconButton;
    }

    // Entry points called by the dispatching lambda classes.
    public static n_2 invokeChatEmptyDirectText(z.c_2 scope, o_2 composer, int changed) {
        // Each invoke method passes its arguments unchanged to the private body of the matching
        // name and returns that body's result, which gives the private bodies a public entry
        // point.
        return chatEmptyDirectText$lambda$9(scope, composer, changed);
    }

    public static n_2 invokeChatCancelButton(r0_2 scope, o_2 composer, int changed) {
        return chatCancelButton$lambda$14(scope, composer, changed);
    }

    /**
     * Two-argument entry points like this one pair with p_2 fields and ComposableSwitchLambda2.
     * Three-argument ones take a z.c_2 or r0_2 scope first.
     */
    public static n_2 invokeChatEmptyContent(o_2 composer, int changed) {
        return chatEmptyContent$lambda$0(composer, changed);
    }

    public static n_2 invokeChatReportText(o_2 composer, int changed) {
        return chatReportText$lambda$20(composer, changed);
    }

    public static n_2 invokeChatCancelAction(r0_2 scope, o_2 composer, int changed) {
        return chatCancelAction$lambda$23(scope, composer, changed);
    }

    public static n_2 invokeChatSpacer(z.c_2 scope, o_2 composer, int changed) {
        return chatSpacer$lambda$7(scope, composer, changed);
    }

    public static n_2 invokeChatReportConfirmText(o_2 composer, int changed) {
        return chatReportConfirmText$lambda$25(composer, changed);
    }

    public static n_2 invokeChatUnlinkConfirmText(o_2 composer, int changed) {
        return chatUnlinkConfirmText$lambda$13(composer, changed);
    }

    public static n_2 invokeChatCopyText(o_2 composer, int changed) {
        return chatCopyText$lambda$26(composer, changed);
    }

    public static n_2 invokeChatPhoneCardButtonText(r0_2 scope, o_2 composer, int changed) {
        return chatPhoneCardButtonText$lambda$15(scope, composer, changed);
    }

    public static n_2 invokeChatReportItem(r0_2 scope, o_2 composer, int changed) {
        return chatReportItem$lambda$22(scope, composer, changed);
    }

    public static n_2 invokeChatComposerHintText(o_2 composer, int changed) {
        return chatComposerHintText$lambda$21(composer, changed);
    }

    public static n_2 invokeChatNewShareText(r0_2 scope, o_2 composer, int changed) {
        return chatNewShareText$lambda$17(scope, composer, changed);
    }

    public static n_2 invokeChatNewPhonePlaceholderText(o_2 composer, int changed) {
        return chatNewPhonePlaceholderText$lambda$16(composer, changed);
    }

    public static n_2 invokeChatSpacerAlt(z.c_2 scope, o_2 composer, int changed) {
        return chatSpacerAlt$lambda$8(scope, composer, changed);
    }

    public static n_2 invokeChatNewWriteText(r0_2 scope, o_2 composer, int changed) {
        return chatNewWriteText$lambda$18(scope, composer, changed);
    }

    public static n_2 invokeChatMoreIconButton(o_2 composer, int changed) {
        return chatMoreIconButton$lambda$19(composer, changed);
    }

    public static n_2 invokeChatUnlinkText(r0_2 scope, o_2 composer, int changed) {
        return chatUnlinkText$lambda$10(scope, composer, changed);
    }

    public static n_2 invokeChatEditIconButton(o_2 composer, int changed) {
        return chatEditIconButton$lambda$2(composer, changed);
    }

    public static n_2 invokeChatUnlinkConfirmTitle(o_2 composer, int changed) {
        return chatUnlinkConfirmTitle$lambda$12(composer, changed);
    }

    public static n_2 invokeChatReportConfirmTitle(o_2 composer, int changed) {
        return chatReportConfirmTitle$lambda$24(composer, changed);
    }

    public static n_2 invokeChatCancelLabel(r0_2 scope, o_2 composer, int changed) {
        return chatCancelLabel$lambda$11(scope, composer, changed);
    }

    public static n_2 invokeChatBackIconButton(o_2 composer, int changed) {
        return chatBackIconButton$lambda$1(composer, changed);
    }

    /**
     * Only the section header, the two spacers and chatEmptyDirectText take a z.c_2 scope; every
     * other three-argument entry takes r0_2.
     */
    public static n_2 invokeChatOperatorSectionHeader(z.c_2 scope, o_2 composer, int changed) {
        return chatOperatorSectionHeader$lambda$3(scope, composer, changed);
    }

    // Renders nothing; only lets the composer skip the group.
    private static final n_2 chatEmptyContent$lambda$0(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // The test is negated because this body has nothing to emit, so Q runs only when N returns
        // false. With changed = 2 the second argument is (2 & 3) != 2, which is false. With
        // changed = 3 it is 3 != 2, which is true, and changed & 1 is 1.
        if (!composerImpl.N(changed & 1, (changed & 3) != 2)) {
            composerImpl.Q();
        }
        return n_2.a;
    }

    /**
     * Emits the back icon through t0_2.b with these arguments: ChatIcons.INSTANCE.getBack(), the
     * result of p6.a_2.S for R.string.chat_back, null, field q of the b0_2 looked up with c0_2.a,
     * the composer, and 0.
     */
    private static final n_2 chatBackIconButton$lambda$1(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // Two-argument bodies compare the low two bits of changed with 2. For example, changed = 6
        // gives 6 & 3 = 2, so the else branch calls Q and no icon is emitted.
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t0_2.b(ChatIcons.INSTANCE.getBack(), p6.a_2.S(composerImpl, R.string.chat_back), null, ((b0_2) composerImpl.j(c0_2.a)).q, composerImpl, 0);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatEditIconButton$lambda$2(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // Same shape as the back button, but with ChatIcons.INSTANCE.getEdit() and
        // R.string.chat_new.
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t0_2.b(ChatIcons.INSTANCE.getEdit(), p6.a_2.S(composerImpl, R.string.chat_new), null, ((b0_2) composerImpl.j(c0_2.a)).q, composerImpl, 0);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatOperatorSectionHeader$lambda$3(z.c_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // Three-argument bodies mask changed with 17 instead of 3 and compare with 16. changed =
        // 16 gives 16 & 17 = 16, the test is false, and Q runs. changed = 17 or 0 gives 17 or 0,
        // neither equals 16, and the header is emitted.
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Delegates to ChatScreensKt.SectionHeader with the p6.a_2.S result for
            // R.string.chat_operator_section and 0 as the last argument.
            ChatScreensKt.SectionHeader(p6.a_2.S(composerImpl, R.string.chat_operator_section), composerImpl, 0);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatSpacer$lambda$7(z.c_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // The first argument comes from b_2.g applied to g1.o_2.a. chatSpacerAlt repeats this
            // call argument for argument, so changing one spacer leaves the other as it was.
            t2_2.d(androidx.compose.foundation.layout.b_2.g(g1.o_2.a, 0.0F, 4, 1), 0.0F, 0, composerImpl, 6, 6);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatSpacerAlt$lambda$8(z.c_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            t2_2.d(androidx.compose.foundation.layout.b_2.g(g1.o_2.a, 0.0F, 4, 1), 0.0F, 0, composerImpl, 6, 6);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatEmptyDirectText$lambda$9(z.c_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Unlike the plain labels, this text call sets several extra arguments: a second
            // argument built by b_2.e from c_2.a and 24, a third taken from field s_3 of the
            // c0_2.a lookup, and a new b3.k_2(3) in seventh place. Its trailing ints are 48, 0,
            // 261112 rather than 0, 0, 262142.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_empty_direct),
                    androidx.compose.foundation.layout.b_2.e(androidx.compose.foundation.layout.c_2.a, 24),
                    ((b0_2) composerImpl.j(c0_2.a)).s_3,
                    0,
                    null, 0, new b3.k_2(3), 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    48, 0, 261112
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatUnlinkText$lambda$10(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Differs from the plain label shape in only two places. The third argument is field w
            // of the b0_2 found through c0_2.a, and the last int is 262138 instead of 262142.
            // mainLogoutLabel uses the same pairing.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_unlink),
                    null,
                    ((b0_2) composerImpl.j(c0_2.a)).w,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262138
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatCancelLabel$lambda$11(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Baseline label shape used by most bodies in this class: only the p6.a_2.S text and
            // the composer are set, the other arguments are null, 0 or false, and the trailing
            // ints are 0, 0, 262142.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_cancel),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatUnlinkConfirmTitle$lambda$12(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        // Same label shape as chatCancelLabel, but reached through a p_2 field, so the 3-and-2
        // test applies instead of 17 and 16.
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_unlink_confirm_title),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatUnlinkConfirmText$lambda$13(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_unlink_confirm_text),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatCancelButton$lambda$14(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Identical call to chatCancelLabel and chatCancelAction, which all pass
            // R.string.chat_cancel. Editing one of the three leaves the others unchanged.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_cancel),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatPhoneCardButtonText$lambda$15(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Baseline label shape for R.string.chat_phone_card_button, guarded by the 17-and-16
            // test.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_phone_card_button),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatNewPhonePlaceholderText$lambda$16(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // Two-argument baseline label for R.string.chat_new_phone_placeholder.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_new_phone_placeholder),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatNewShareText$lambda$17(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // chatNewShareText and chatNewWriteText differ only in their R.string id.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_new_share),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatNewWriteText$lambda$18(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_new_write),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatMoreIconButton$lambda$19(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // Same argument layout as the back and edit buttons, here with
            // ChatIcons.INSTANCE.getMore() and R.string.chat_more.
            t0_2.b(ChatIcons.INSTANCE.getMore(), p6.a_2.S(composerImpl, R.string.chat_more), null, ((b0_2) composerImpl.j(c0_2.a)).q, composerImpl, 0);
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatReportText$lambda$20(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_report),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatComposerHintText$lambda$21(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // Baseline label shape for R.string.chat_composer_hint, in the two-argument form.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_composer_hint),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatReportItem$lambda$22(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            // Same text call as chatReportText; only the parameter list and the N mask differ.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_report),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatCancelAction$lambda$23(r0_2 scope, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 17) != 16)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_cancel),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatReportConfirmTitle$lambda$24(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // The report confirmation title and the text body that follows both use the baseline
            // shape with their own R.string ids.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_report_confirm_title),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatReportConfirmText$lambda$25(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_report_confirm_text),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }

    private static final n_2 chatCopyText$lambda$26(o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        if (composerImpl.N(changed & 1, (changed & 3) != 2)) {
            // Like every body here, it returns n_2.a on both branches, so callers get the same
            // value whether or not content was emitted.
            t3_2.b(
                    p6.a_2.S(composerImpl, R.string.chat_copy),
                    null,
                    0,
                    0,
                    null, 0, null, 0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composerImpl,
                    0, 0, 262142
            );
        } else {
            composerImpl.Q();
        }
        return n_2.a;
    }
}
