/*
 * Holds the string keys under which settings are read and written, kept as constants so every user
 * of a key spells it the same way. One INSTANCE is created eagerly, and all other members are
 * static constants that callers reach without it.
 */
package io.nekohasekai.sfa.constant;

public final class SettingsKey {

    public static final SettingsKey INSTANCE = new SettingsKey();

    public static final String SYSTEM_PROXY_ENABLED = "system_proxy_enabled";
    public static final String ALLOW_BYPASS = "allow_bypass";
    public static final String SELECTED_PROFILE = "selected_profile";

    // Vapen VPN keys
    public static final String VAPEN_DEVICE_ID = "vapen_device_id";
    public static final String VAPEN_JWT = "vapen_jwt";
    public static final String VAPEN_ENTRY = "vapen_entry";
    public static final String VAPEN_REGION = "vapen_region";
    public static final String VAPEN_CONFIG_GENERATION = "vapen_config_generation";
    public static final String VAPEN_SELECTED_TAG = "vapen_selected_tag";
    public static final String VAPEN_REGION_ALLOWLIST = "vapen_region_allowlist";
    public static final String VAPEN_SUB_BASE = "vapen_sub_base";
    public static final String VAPEN_CONNECTION_CATALOG = "vapen_connection_catalog";
    public static final String VAPEN_RU_DIRECT = "vapen_ru_direct";
    public static final String VAPEN_BLOCKED_ONLY = "vapen_blocked_only";
    public static final String VAPEN_LOCK_PAUSE = "vapen_lock_pause";
    public static final String VAPEN_PAUSED_BY_LOCK = "vapen_paused_by_lock";
    public static final String VAPEN_SELECTION_MISSES = "vapen_selection_misses";
    public static final String VAPEN_SELECTION_FALLBACK_TO_AUTO = "vapen_selection_fallback_to_auto";
    public static final String VAPEN_ACCOUNT_LABEL = "vapen_account_label";

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private SettingsKey() {
    }

}
