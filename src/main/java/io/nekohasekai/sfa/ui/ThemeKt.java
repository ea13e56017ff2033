package io.nekohasekai.sfa.ui;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import f8.p_2;

import n1.g0_2;

import q7.n_2;

import r0.b0_2;
import r0.c0_2;
import r0.x0_2;

import t0.d_2;

import u0.l2_2;
import u0.o_2;
import u0.q1_2;
import u0.s_2;

public final class ThemeKt {
    private static final b0_2 DarkColors;
    private static final b0_2 LightColors;
    private static final long VapenGreen = g0_2.d(4281236786L);
    private static final long VapenGreenLight = g0_2.d(4284922730L);

    static {
        long secondary = g0_2.d(4286630852L);
        // Surface and background share one value in the dark scheme.
        long surface = g0_2.d(4279374354L);
        long background = g0_2.d(4279374354L);
        l2_2 compositionLocal = c0_2.a;
        long onPrimary = d_2.i;
        long primaryContainer = d_2.y;
        long onPrimaryContainer = d_2.j;
        long inversePrimary = d_2.d;
        long onSecondary = d_2.m;
        long secondaryContainer = d_2.C;
        long onSecondaryContainer = d_2.n;
        long tertiary = d_2.N;
        long onTertiary = d_2.s;
        long tertiaryContainer = d_2.O;
        long onTertiaryContainer = d_2.t;
        long onBackground = d_2.f;
        long onSurface = d_2.q;
        long surfaceVariant = d_2.M;
        long onSurfaceVariant = d_2.r;
        long inverseSurface = d_2.e;
        long inverseOnSurface = d_2.c;
        long error = d_2.a;
        long onError = d_2.g;
        long errorContainer = d_2.b;
        long onErrorContainer = d_2.h;
        long outline = d_2.w;
        long outlineVariant = d_2.x;
        long scrim = d_2.B;
        long surfaceBright = d_2.F;
        long surfaceContainer = d_2.G;
        long surfaceContainerHigh = d_2.H;
        long surfaceContainerHighest = d_2.I;
        long surfaceContainerLow = d_2.J;
        long surfaceContainerLowest = d_2.K;
        long surfaceDim = d_2.L;
        long primaryFixed = d_2.z;
        long primaryFixedDim = d_2.A;
        long onPrimaryFixed = d_2.k;
        long onPrimaryFixedVariant = d_2.l;
        long secondaryFixed = d_2.D;
        long secondaryFixedDim = d_2.E;
        long onSecondaryFixed = d_2.o;
        long onSecondaryFixedVariant = d_2.p;
        long tertiaryFixed = d_2.P;
        long tertiaryFixedDim = d_2.Q;
        long onTertiaryFixed = d_2.u;
        long onTertiaryFixedVariant = d_2.v;
        // Arguments are positional and must follow the constructor order; VapenGreenLight fills
        // both the first slot and the twentieth, and every color not set above comes from the d_2
        // fields.
        DarkColors = new b0_2(VapenGreenLight, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary, secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, VapenGreenLight, inverseSurface, inverseOnSurface, error, onError, errorContainer, onErrorContainer, outline, outlineVariant, scrim, surfaceBright, surfaceDim, surfaceContainer, surfaceContainerHigh, surfaceContainerHighest, surfaceContainerLow, surfaceContainerLowest, primaryFixed, primaryFixedDim, onPrimaryFixed, onPrimaryFixedVariant, secondaryFixed, secondaryFixedDim, onSecondaryFixed, onSecondaryFixedVariant, tertiaryFixed, tertiaryFixedDim, onTertiaryFixed, onTertiaryFixedVariant);
        LightColors = c0_2.e(-34, VapenGreen, g0_2.d(4278221163L));
    }

    private static final n_2 VapenTheme$lambda$0(p_2 content, int changed, o_2 composer, int changedArg) {
        // Or-ing in 1 sets the force bit, so the restarted call recomposes instead of skipping.
        VapenTheme(content, composer, u0.b_2.w(changed | 1));
        return n_2.a;
    }

    public static final void VapenTheme(p_2 content, o_2 composer, int changed) {
        s_2 composerImpl = (s_2) composer;
        composerImpl.W(1951974750);
        int dirty;
        // If the caller gave no stability bits for content (mask 6 is 0), compare it now: 4 marks
        // it changed, 2 marks it the same.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The body is skipped only when content is unchanged (low bits equal 2) and the force bit
        // is clear.
        if (composerImpl.N(dirty & 1, (dirty & 3) != 2)) {
            // Dark colors when the night mode bits of uiMode say so.
            b0_2 colors = (((Configuration) composerImpl.j(AndroidCompositionLocals_androidKt.a)).uiMode & 48) == 32 ? DarkColors : LightColors;
            // Shifting by 9 moves content's flag bits into the slot of the fourth parameter, and
            // 0x1c00 keeps only those three bits.
            x0_2.b(colors, null, null, content, composerImpl, dirty << 9 & 0x1c00);
        } else {
            composerImpl.Q();
        }
        // Registers a restart so this theme can recompose itself later with the same content and
        // original flags.
        q1_2 scope = composerImpl.r();
        if (scope != null) {
            scope.d = new e0.a_2(changed, content);
        }
    }

    public static n_2 vapenThemeEntry(p_2 content, int changed, o_2 composer, int changedArg) {
        return VapenTheme$lambda$0(content, changed, composer, changedArg);
    }
}
