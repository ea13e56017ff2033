/*
 * Captures no values, so kind alone decides what invoke does. Kinds 0 through 17 forward their two
 * objects and the int to one of the ComposableSingletons entry points for the chat, login and main
 * screens. Kind 18 and the default act as layout measure functions that shrink a child by twice a
 * padding, horizontally for 18 and vertically otherwise. Every branch casts the three arguments
 * itself, so the caller must pass the types the chosen kind expects.
 */
package io.nekohasekai.sfa.ui;

import measure.MeasurableContainer;
import measure.MeasureScope;
import measure.Placeable;

import unit.Constraints;
import unit.ConstraintsFactory;

import spacing.SpacingKey;
import spacing.SpacingLayout;

import collections.EmptyMap;

import functions.ThreeArgFunction;

import u0.o_2;

import x.r0_2;

public final class ComposableSwitchLambda3 implements ThreeArgFunction {

    /**
     * Values 0 to 17 select a content call and 18 the horizontal measure; any other value,
     * including a negative one, falls to the vertical measure.
     */
    public final int kind;

    public ComposableSwitchLambda3(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                // Kinds 0 to 11 call ComposableSingletons$ChatScreensKt; the first argument is
                // cast to r0_2 or z.c_2 depending on the entry point, so the caller must pass the
                // matching type for each kind.
                return ComposableSingletons$ChatScreensKt.invokeChatReportItem((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 1:
                return ComposableSingletons$ChatScreensKt.invokeChatCancelAction((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 2:
                return ComposableSingletons$ChatScreensKt.invokeChatOperatorSectionHeader((z.c_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 3:
                return ComposableSingletons$ChatScreensKt.invokeChatSpacer((z.c_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 4:
                return ComposableSingletons$ChatScreensKt.invokeChatSpacerAlt((z.c_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 5:
                return ComposableSingletons$ChatScreensKt.invokeChatEmptyDirectText((z.c_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 6:
                return ComposableSingletons$ChatScreensKt.invokeChatUnlinkText((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 7:
                return ComposableSingletons$ChatScreensKt.invokeChatCancelLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 8:
                return ComposableSingletons$ChatScreensKt.invokeChatCancelButton((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 9:
                return ComposableSingletons$ChatScreensKt.invokeChatPhoneCardButtonText((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 10:
                return ComposableSingletons$ChatScreensKt.invokeChatNewShareText((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 11:
                return ComposableSingletons$ChatScreensKt.invokeChatNewWriteText((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 12:
                // Kinds 12 to 14 go to the login screen's singletons, and 15 to 17 go to the main
                // screen's.
                return ComposableSingletons$LoginScreenKt.invokeLoginGoogleLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 13:
                return ComposableSingletons$LoginScreenKt.invokeLoginAddSubscriptionLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 14:
                return ComposableSingletons$LoginScreenKt.invokeLoginContinueLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 15:
                return ComposableSingletons$MainScreenKt.invokeMainDiagnosticsLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 16:
                return ComposableSingletons$MainScreenKt.invokeMainRefreshSubscriptionLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 17:
                return ComposableSingletons$MainScreenKt.invokeMainLogoutLabel((r0_2) obj, (o_2) obj2, ((Integer) obj3).intValue());
            case 18:
                // Measure with the horizontal padding removed on both sides
                MeasureScope measureScope = (MeasureScope) obj;
                MeasurableContainer measurableContainer = (MeasurableContainer) obj2;
                Constraints constraints = (Constraints) obj3;
                // padding is SpacingKey.horizontal converted to pixels by the measure scope, and
                // it is applied twice, once for each side.
                int padding = measureScope.toPx(SpacingKey.horizontal);
                long j = constraints.value;
                // The child is measured with the incoming constraints offset by twice the padding
                // on width only; the height constraint is untouched.
                Placeable placeable = measurableContainer.measure(ConstraintsFactory.offset(padding * 2, 0, j));
                int i = placeable.width;
                int i2 = placeable.height;
                // The reported width subtracts the same twice-padding from the measured width, so
                // padding 8 px and a 200 px placeable report 184 px wide at full height; a
                // SpacingLayout built from padding, 1 and the placeable places the child, with an
                // empty map passed alongside.
                return measureScope.layout(i - (padding * 2), i2, EmptyMap.INSTANCE, new SpacingLayout(padding, 1, placeable));
            default:
                // Measure with the vertical padding removed on both sides
                MeasureScope measureScope2 = (MeasureScope) obj;
                MeasurableContainer measurableContainer2 = (MeasurableContainer) obj2;
                Constraints constraints2 = (Constraints) obj3;
                // padding2 is SpacingKey.vertical converted to pixels, used once for each side as
                // in kind 18.
                int padding2 = measureScope2.toPx(SpacingKey.vertical);
                long j2 = constraints2.value;
                // Only the height constraint is offset here; the width passes through unchanged.
                Placeable placeable2 = measurableContainer2.measure(ConstraintsFactory.offset(0, padding2 * 2, j2));
                int i3 = placeable2.width;
                int i4 = placeable2.height;
                // Height shrinks by twice the padding, so padding 4 px and a 60 px high placeable
                // report 52 px; the SpacingLayout receives 0 where kind 18 passes 1.
                return measureScope2.layout(i3, i4 - (padding2 * 2), EmptyMap.INSTANCE, new SpacingLayout(padding2, 0, placeable2));
        }
    }
}
