/*
 * Formats values for display: an unread count becomes a badge text and an 11-digit +7 number
 * becomes a grouped layout.
 */
package io.nekohasekai.sfa.vapen;

public final class ChatModelsKt {
    public static final String unreadBadge(int count) {
        // Zero or negative counts give null, meaning no badge; 100 or more give "99+".
        if (count <= 0) {
            return null;
        }
        if (count > 99) {
            return "99+";
        }
        return String.valueOf(count);
    }

    public static final String formatPhone(String phone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        String digits = sb.toString();
        // Only text that starts with + and has exactly 11 digits beginning with 7 is reformatted;
        // e.g. "+7(912)3456789" becomes "+7 912 345-67-89", and any other text comes back
        // unchanged.
        if (!phone.startsWith("+") || digits.length() != 11 || digits.charAt(0) != '7') {
            return phone;
        }
        return new StringBuilder("+7 ").append(digits.substring(1, 4)).append(' ').append(digits.substring(4, 7)).append('-')
                .append(digits.substring(7, 9)).append('-').append(digits.substring(9)).toString();
    }
}
