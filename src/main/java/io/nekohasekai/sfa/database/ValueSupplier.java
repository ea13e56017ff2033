/*
 * Supplies one value per call through a no-argument callback, picked by the kind fixed when the
 * object is built. Kinds 0 to 9 reach Settings for the database and per-key defaults, and 10 to 13
 * give typed defaults from PreferencesKt. Kinds 14 to 24 give chat icons, chat screen states and
 * the account icon. Kinds 25 to 28 give an HTTP client, a user agent, a monotonicMillis value and
 * the RegionSelector.isEnabled result. Each call asks the target again, and this object keeps
 * nothing between calls.
 */
package io.nekohasekai.sfa.database;

import io.nekohasekai.sfa.ktx.PreferencesKt;
import io.nekohasekai.sfa.ui.ChatIcons;
import io.nekohasekai.sfa.ui.ChatScreensKt;
import io.nekohasekai.sfa.ui.MainScreenKt;
import io.nekohasekai.sfa.utils.HTTPClient;
import io.nekohasekai.sfa.utils.HTTPClientKt;
import io.nekohasekai.sfa.vapen.APIHostFallback;
import io.nekohasekai.sfa.vapen.RegionSelector;

import l0.g_2;

import u0.c0_2;

public final class ValueSupplier implements f8.a_2 {
    /**
     * Fixes which case invoke takes, so changing a case number below changes what every instance
     * built with that number returns.
     */
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Every invoke for kind 0 calls Settings.getDatabase again rather than reusing an
            // earlier result.
            case 0:
                return Settings.getDatabase();
            case 1:
                return Settings.vapenConnectionCatalogDefault();
            case 2:
                return Settings.vapenSelectionMissesDefault();
            case 3:
                return Settings.vapenSelectionFallbackToAutoDefault();
            case 4:
                return Settings.vapenJwtDefault();
            case 5:
                return Settings.vapenAccountLabelDefault();
            case 6:
                return Settings.vapenRuDirectDefault();
            case 7:
                return Settings.vapenBlockedOnlyDefault();
            case 8:
                return Settings.vapenLockPauseDefault();
            case 9:
                return Settings.vapenSelectedTagDefault();
            case 10:
                return PreferencesKt.defaultString();
            case 11:
                return PreferencesKt.defaultBoolean();
            case 12:
                return PreferencesKt.defaultInt();
            case 13:
                return PreferencesKt.defaultLong();
            case 14:
                return ChatIcons.chatIcon();
            case 15:
                return ChatIcons.backIcon();
            case 16:
                return ChatIcons.editIcon();
            case 17:
                return ChatIcons.moreIcon();
            case 18:
                return ChatIcons.sendIcon();
            case 19:
                return ChatIcons.supportIcon();
            case 20:
                return ChatScreensKt.noOp();
            case 21:
                return ChatScreensKt.initialState();
            case 22:
                return ChatScreensKt.rememberFalseState();
            case 23:
                return ChatScreensKt.emptyStringState();
            case 24:
                return MainScreenKt.buildAccountIcon();
            case 25:
                return HTTPClient.createClient();
            case 26:
                return HTTPClientKt.createUserAgent();
            case 27:
                return APIHostFallback.monotonicMillis();
            case 28:
                return RegionSelector.isEnabled();
            // Any unlisted kind, such as 29 or a negative number, returns null, and the value read
            // from g_2.a is discarded.
            default: {
                c0_2 unused = g_2.a;
                return null;
            }
        }
    }
}
