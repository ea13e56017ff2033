package io.nekohasekai.sfa.ui;

import java.util.ArrayList;
import java.util.List;

import io.nekohasekai.sfa.database.ValueSupplier;

import n1.l0_2;
import n1.r_2;

import q7.d_2;
import q7.k_2;

import r7.s_2;

import t1.e_2;
import t1.f_2;
import t1.h0_2;

/**
 * Path strings use coordinates from 0 to 24, matching the 24 used for both size and viewport in
 * icon.
 */
public final class ChatIcons {
    public static final String BACK = "M20,11H7.83l5.59,-5.59L12,4l-8,8 8,8 1.41,-1.41L7.83,13H20v-2z";
    public static final String CHAT = "M20,2H4c-1.1,0 -1.99,0.9 -1.99,2L2,22l4,-4h14c1.1,0 2,-0.9 2,-2V4c0,-1.1 -0.9,-2 -2,-2zM6,9h12v2H6V9zM14,14H6v-2h8v2zM18,8H6V6h12v2z";
    public static final String EDIT = "M3,17.25V21h3.75L17.81,9.94l-3.75,-3.75L3,17.25zM20.71,7.04c0.39,-0.39 0.39,-1.02 0,-1.41l-2.34,-2.34c-0.39,-0.39 -1.02,-0.39 -1.41,0l-1.83,1.83 3.75,3.75 1.83,-1.83z";
    public static final String MORE = "M12,8c1.1,0 2,-0.9 2,-2s-0.9,-2 -2,-2 -2,0.9 -2,2 0.9,2 2,2zM12,10c-1.1,0 -2,0.9 -2,2s0.9,2 2,2 2,-0.9 2,-2 -0.9,-2 -2,-2zM12,16c-1.1,0 -2,0.9 -2,2s0.9,2 2,2 2,-0.9 2,-2 -0.9,-2 -2,-2z";
    public static final String SEND = "M4,12l1.41,1.41L11,7.83V20h2V7.83l5.58,5.59L20,12l-8,-8 -8,8z";
    public static final String SUPPORT = "M12,2C6.48,2 2,6.48 2,12s4.48,10 10,10 10,-4.48 10,-10S17.52,2 12,2zM19.46,9.12l-2.78,1.15c-0.51,-1.36 -1.58,-2.44 -2.95,-2.94l1.15,-2.78C16.98,5.35 18.65,7.02 19.46,9.12zM12,15c-1.66,0 -3,-1.34 -3,-3s1.34,-3 3,-3 3,1.34 3,3S13.66,15 12,15zM9.13,4.54l1.17,2.78c-1.38,0.5 -2.47,1.59 -2.98,2.97L4.54,9.13C5.35,7.02 7.02,5.35 9.13,4.54zM4.54,14.87l2.78,-1.15c0.51,1.38 1.59,2.46 2.97,2.96l-1.17,2.78C7.02,18.65 5.35,16.98 4.54,14.87zM14.88,19.46l-1.15,-2.78c1.37,-0.51 2.45,-1.59 2.95,-2.97l2.78,1.17C18.65,16.98 16.98,18.65 14.88,19.46z";
    public static final ChatIcons INSTANCE = new ChatIcons();

    private static final d_2 Back;

    private static final d_2 Chat;

    private static final d_2 Edit;

    private static final d_2 More;

    private static final d_2 Send;

    private static final d_2 Support;
    public static final int $stable = 8;

    static {
        // Each icon is built lazily on first access.
        Chat = new k_2(new ValueSupplier(14));
        // The holders are created here, but no icon is built until its getter first asks for the
        // value.
        Back = new k_2(new ValueSupplier(15));
        Edit = new k_2(new ValueSupplier(16));
        More = new k_2(new ValueSupplier(17));
        Send = new k_2(new ValueSupplier(18));
        Support = new k_2(new ValueSupplier(19));
    }

    private ChatIcons() {
    }

    private static final f_2 Back_delegate$lambda$0() {
        return INSTANCE.icon("back", BACK);
    }

    private static final f_2 Chat_delegate$lambda$0() {
        return INSTANCE.icon("chat", CHAT);
    }

    private static final f_2 Edit_delegate$lambda$0() {
        return INSTANCE.icon("edit", EDIT);
    }

    private static final f_2 More_delegate$lambda$0() {
        return INSTANCE.icon("more", MORE);
    }

    private static final f_2 Send_delegate$lambda$0() {
        return INSTANCE.icon("send", SEND);
    }

    private static final f_2 Support_delegate$lambda$0() {
        return INSTANCE.icon("support", SUPPORT);
    }

    /**
     * These static accessors call the builder directly, so each call parses and builds a new icon
     * instead of using the cached holder behind getSupport and the other getters.
     */
    public static f_2 supportIcon() {
        return Support_delegate$lambda$0();
    }

    public static f_2 moreIcon() {
        return More_delegate$lambda$0();
    }

    public static f_2 chatIcon() {
        return Chat_delegate$lambda$0();
    }

    public static f_2 editIcon() {
        return Edit_delegate$lambda$0();
    }

    public static f_2 sendIcon() {
        return Send_delegate$lambda$0();
    }

    public static f_2 backIcon() {
        return Back_delegate$lambda$0();
    }

    /**
     * Builds one icon from SVG path data; a null path leaves the initial empty node list, so the
     * icon has no visible shape.
     */
    private final f_2 icon(String name, String pathData) {
        float size = 24;
        e_2 builder = new e_2(name, size, size, 24.0F, 24.0F, 0L, 0, false, 224);
        int fillType = h0_2.a;
        List nodes = s_2.e;
        if (pathData != null) {
            // Parse the SVG path data into vector path nodes.
            s4.d_2 parser = new s4.d_2(2);
            ArrayList nodeList = (ArrayList) parser.f;
            // A list the parser already holds is cleared, so nodes from an earlier parse are never
            // added to this icon.
            if (nodeList == null) {
                nodeList = new ArrayList<>();
                parser.f = nodeList;
            } else {
                nodeList.clear();
            }
            parser.f(pathData, nodeList);
            ArrayList parsed = (ArrayList) parser.f;
            // If parsing left no list, nodes keeps its initial value.
            if (parsed != null) {
                nodes = parsed;
            }
        }
        e_2.a(builder, nodes, new l0_2(r_2.b), 16374);
        return builder.b();
    }

    /**
     * Returns the same cached icon on every call after the first.
     */
    public final f_2 getBack() {
        return (f_2) Back.getValue();
    }

    public final f_2 getChat() {
        return (f_2) Chat.getValue();
    }

    public final f_2 getEdit() {
        return (f_2) Edit.getValue();
    }

    public final f_2 getMore() {
        return (f_2) More.getValue();
    }

    public final f_2 getSend() {
        return (f_2) Send.getValue();
    }

    public final f_2 getSupport() {
        return (f_2) Support.getValue();
    }
}
