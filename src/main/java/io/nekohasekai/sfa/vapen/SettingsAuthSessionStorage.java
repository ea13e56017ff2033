/*
 * Stores the auth session in Settings by forwarding each AuthSessionStorage getter and setter to
 * the matching Settings property. The class is package-private, and the private constructor leaves
 * INSTANCE as its only object. It holds no state of its own, so every read goes back to Settings
 * and shows any write made there by other code.
 */
package io.nekohasekai.sfa.vapen;

import io.nekohasekai.sfa.database.Settings;

final class SettingsAuthSessionStorage implements AuthSessionStorage {
    /**
     * Outside code can reach this object only through a field or method of this package that is
     * typed as AuthSessionStorage.
     */
    public static final SettingsAuthSessionStorage INSTANCE = new SettingsAuthSessionStorage();

    private SettingsAuthSessionStorage() {
    }

    @Override
    public String getJwt() {
        return Settings.INSTANCE.getVapenJwt();
    }

    @Override
    public void setJwt(String value) {
        // Values pass straight to Settings without checks. Null, empty or malformed values are
        // stored as given, so any validation has to happen in the callers or in Settings.
        Settings.INSTANCE.setVapenJwt(value);
    }

    @Override
    public String getEntry() {
        return Settings.INSTANCE.getVapenEntry();
    }

    @Override
    public void setEntry(String value) {
        Settings.INSTANCE.setVapenEntry(value);
    }

    @Override
    public String getRegion() {
        return Settings.INSTANCE.getVapenRegion();
    }

    @Override
    public void setRegion(String value) {
        Settings.INSTANCE.setVapenRegion(value);
    }

    @Override
    public String getConnectionCatalog() {
        return Settings.INSTANCE.getVapenConnectionCatalog();
    }

    @Override
    public void setConnectionCatalog(String value) {
        Settings.INSTANCE.setVapenConnectionCatalog(value);
    }

    @Override
    public String getSubBase() {
        return Settings.INSTANCE.getVapenSubBase();
    }

    @Override
    public void setSubBase(String value) {
        Settings.INSTANCE.setVapenSubBase(value);
    }

    @Override
    public String getSelectedTag() {
        return Settings.INSTANCE.getVapenSelectedTag();
    }

    @Override
    public void setSelectedTag(String value) {
        Settings.INSTANCE.setVapenSelectedTag(value);
    }

    @Override
    public boolean getSelectionFallbackToAuto() {
        return Settings.INSTANCE.getVapenSelectionFallbackToAuto();
    }

    @Override
    public void setSelectionFallbackToAuto(boolean value) {
        // The flag is stored as a plain boolean. Nothing here links it to the selected tag or to
        // the miss counter, so callers must keep those three values consistent.
        Settings.INSTANCE.setVapenSelectionFallbackToAuto(value);
    }

    @Override
    public int getSelectionMisses() {
        return Settings.INSTANCE.getVapenSelectionMisses();
    }

    @Override
    public void setSelectionMisses(int value) {
        // No clamping or range check happens here. A negative value is stored unchanged, and any
        // increment of the counter is up to the caller.
        Settings.INSTANCE.setVapenSelectionMisses(value);
    }

    @Override
    public String getRegionAllowlist() {
        return Settings.INSTANCE.getVapenRegionAllowlist();
    }

    @Override
    public void setRegionAllowlist(String value) {
        Settings.INSTANCE.setVapenRegionAllowlist(value);
    }

    @Override
    public String getAccountLabel() {
        return Settings.INSTANCE.getVapenAccountLabel();
    }

    @Override
    public void setAccountLabel(String value) {
        Settings.INSTANCE.setVapenAccountLabel(value);
    }
}
