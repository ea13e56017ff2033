package io.nekohasekai.sfa.vapen;

import io.nekohasekai.sfa.database.Settings;

/**
 * Holds no state. Every getter reads, and every setter writes, the matching Settings field on each
 * call, so nothing here can go stale against Settings.
 */
final class SettingsAuthSessionStorage implements AuthSessionStorage {
    /**
     * The only instance, since the constructor is private.
     */
    public static final SettingsAuthSessionStorage INSTANCE = new SettingsAuthSessionStorage();

    private SettingsAuthSessionStorage() {
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getJwt() {
        return Settings.INSTANCE.getVapenJwt();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setJwt(String value) {
        // Whatever value is given, including null, is passed straight to Settings.
        Settings.INSTANCE.setVapenJwt(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getEntry() {
        return Settings.INSTANCE.getVapenEntry();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setEntry(String value) {
        Settings.INSTANCE.setVapenEntry(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getRegion() {
        return Settings.INSTANCE.getVapenRegion();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setRegion(String value) {
        Settings.INSTANCE.setVapenRegion(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getConnectionCatalog() {
        return Settings.INSTANCE.getVapenConnectionCatalog();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setConnectionCatalog(String value) {
        Settings.INSTANCE.setVapenConnectionCatalog(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getSubBase() {
        return Settings.INSTANCE.getVapenSubBase();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setSubBase(String value) {
        Settings.INSTANCE.setVapenSubBase(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getSelectedTag() {
        return Settings.INSTANCE.getVapenSelectedTag();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setSelectedTag(String value) {
        Settings.INSTANCE.setVapenSelectedTag(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public boolean getSelectionFallbackToAuto() {
        // The fallback flag and the miss counter are only stored here. This class never changes
        // them by itself.
        return Settings.INSTANCE.getVapenSelectionFallbackToAuto();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setSelectionFallbackToAuto(boolean z) {
        Settings.INSTANCE.setVapenSelectionFallbackToAuto(z);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public int getSelectionMisses() {
        return Settings.INSTANCE.getVapenSelectionMisses();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setSelectionMisses(int value) {
        // The counter is written exactly as given. No clamping or incrementing happens here.
        Settings.INSTANCE.setVapenSelectionMisses(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getRegionAllowlist() {
        return Settings.INSTANCE.getVapenRegionAllowlist();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setRegionAllowlist(String value) {
        // The allowlist is stored as one opaque string. Any splitting or parsing is left to the
        // caller.
        Settings.INSTANCE.setVapenRegionAllowlist(value);
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public String getAccountLabel() {
        return Settings.INSTANCE.getVapenAccountLabel();
    }

    @Override // io.nekohasekai.sfa.vapen.AuthSessionStorage
    public void setAccountLabel(String value) {
        Settings.INSTANCE.setVapenAccountLabel(value);
    }
}
