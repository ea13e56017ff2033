/*
 * Declares a getter and setter pair for each persisted session value: eight strings, one boolean
 * flag and one integer counter. SettingsAuthSessionStorage implements it by forwarding every pair
 * to Settings.
 */
package io.nekohasekai.sfa.vapen;

public interface AuthSessionStorage {
    String getJwt();
    void setJwt(String value);
    String getEntry();
    void setEntry(String value);
    String getRegion();
    void setRegion(String value);
    String getConnectionCatalog();
    void setConnectionCatalog(String value);
    String getSubBase();
    void setSubBase(String value);
    String getSelectedTag();
    void setSelectedTag(String value);
    boolean getSelectionFallbackToAuto();
    void setSelectionFallbackToAuto(boolean value);
    int getSelectionMisses();
    void setSelectionMisses(int value);
    String getRegionAllowlist();
    void setRegionAllowlist(String value);
    String getAccountLabel();
    void setAccountLabel(String value);
}
