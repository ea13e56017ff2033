/*
 * Decides which tag to select from a stored selection and a string of double-quoted selectable
 * tags. A tag counts as present only in quotes, so "a" does not match inside "ab". tagToApply
 * prefers the stored tag when it is present and otherwise uses ConnectionCatalog's urltest tag.
 */
package io.nekohasekai.sfa.vapen;

import kotlin.text.StringsKt;

public final class SelectorReapply {
    public static final SelectorReapply INSTANCE = new SelectorReapply();

    private SelectorReapply() {
    }

    public static final boolean shouldReset(String selected, String selectableTagsCsv) {
        // True only for a non-blank selection that is absent from the list; a null or blank
        // selection never asks for a reset.
        return !(selected == null || StringsKt.isBlank(selected) || StringsKt.contains(selectableTagsCsv, "\"" + selected + "\"", false));
    }

    public static final String tagToReapply(String selected, String selectableTagsCsv) {
        if (selected == null || StringsKt.isBlank(selected) || !StringsKt.contains(selectableTagsCsv, "\"" + selected + "\"", false)) {
            return null;
        }
        return selected;
    }

    public static final String tagToApply(String selected, String selectableTagsCsv) {
        String reapplied = tagToReapply(selected, selectableTagsCsv);
        return reapplied == null ? ConnectionCatalog.INSTANCE.urltestTag(selectableTagsCsv) : reapplied;
    }

    public static final boolean shouldNotifyStartupFallback(long issuedId, long currentId) {
        return issuedId == currentId;
    }

    public static final boolean resetAfterFailedApply(String selected, String auto) {
        // True only when a non-blank selection exists and auto is null.
        return !(selected == null || StringsKt.isBlank(selected) || auto != null);
    }
}
