/*
 * Holds integer identifiers for styleable attributes as static fields, each given its value once
 * in the static initializer when the class is first initialized; R$styleable reuses several of
 * these same values inside its attribute arrays.
 */
package com.drarolin.net.library;

public final class R$attr {
    /**
     * The fields are not final, so they are not compile-time constants: they cannot serve as
     * switch case labels, and each read fetches the value set in the static block.
     */
    public static int alpha;
    public static int coordinatorLayoutStyle;
    public static int font;
    public static int fontProviderAuthority;
    public static int fontProviderCerts;
    public static int fontProviderFetchStrategy;
    public static int fontProviderFetchTimeout;
    public static int fontProviderPackage;
    public static int fontProviderQuery;
    public static int fontStyle;
    public static int fontVariationSettings;
    public static int fontWeight;
    public static int keylines;
    public static int layout_anchor;
    public static int layout_anchorGravity;
    public static int layout_behavior;
    public static int layout_dodgeInsetEdges;
    public static int layout_insetEdge;
    public static int layout_keyline;
    public static int statusBarBackground;
    public static int ttcIndex;

    static {
        // Values rise by one per field in declaration order, from 2130968577 for alpha to
        // 2130968597 for ttcIndex.
        R$attr.alpha = 2130968577;
        R$attr.coordinatorLayoutStyle = 2130968578;
        R$attr.font = 2130968579;
        R$attr.fontProviderAuthority = 2130968580;
        R$attr.fontProviderCerts = 2130968581;
        R$attr.fontProviderFetchStrategy = 2130968582;
        R$attr.fontProviderFetchTimeout = 2130968583;
        R$attr.fontProviderPackage = 2130968584;
        R$attr.fontProviderQuery = 2130968585;
        R$attr.fontStyle = 2130968586;
        R$attr.fontVariationSettings = 2130968587;
        R$attr.fontWeight = 2130968588;
        R$attr.keylines = 2130968589;
        R$attr.layout_anchor = 2130968590;
        R$attr.layout_anchorGravity = 2130968591;
        R$attr.layout_behavior = 2130968592;
        R$attr.layout_dodgeInsetEdges = 2130968593;
        R$attr.layout_insetEdge = 2130968594;
        R$attr.layout_keyline = 2130968595;
        R$attr.statusBarBackground = 2130968596;
        R$attr.ttcIndex = 2130968597;
    }
}
