/*
 * Groups attribute identifiers into int arrays, one per styleable set, and pairs each array with
 * index fields that give each attribute's position in it. Several array entries equal identifiers
 * declared in R$attr, while the others lie outside that range. An index field is only meaningful
 * with its own array: CoordinatorLayout_Layout_layout_anchor is 1 because R$attr.layout_anchor,
 * 2130968590, sits at position 1 of CoordinatorLayout_Layout.
 */
package com.drarolin.net.library;

public final class R$styleable {
    /**
     * Fields are declared in a different order from the assignments below; their values come only
     * from the static block.
     */
    public static int[] ColorStateListItem;
    public static int ColorStateListItem_alpha;
    public static int ColorStateListItem_android_alpha;
    public static int ColorStateListItem_android_color;
    public static int[] CoordinatorLayout;
    public static int[] CoordinatorLayout_Layout;
    public static int CoordinatorLayout_Layout_android_layout_gravity;
    public static int CoordinatorLayout_Layout_layout_anchor;
    public static int CoordinatorLayout_Layout_layout_anchorGravity;
    public static int CoordinatorLayout_Layout_layout_behavior;
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges;
    public static int CoordinatorLayout_Layout_layout_insetEdge;
    public static int CoordinatorLayout_Layout_layout_keyline;
    public static int CoordinatorLayout_keylines;
    public static int CoordinatorLayout_statusBarBackground;
    public static int[] FontFamily;
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontStyle;
    public static int FontFamilyFont_android_fontVariationSettings;
    public static int FontFamilyFont_android_fontWeight;
    public static int FontFamilyFont_android_ttcIndex;
    public static int FontFamilyFont_font;
    public static int FontFamilyFont_fontStyle;
    public static int FontFamilyFont_fontVariationSettings;
    public static int FontFamilyFont_fontWeight;
    public static int FontFamilyFont_ttcIndex;
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts;
    public static int FontFamily_fontProviderFetchStrategy;
    public static int FontFamily_fontProviderFetchTimeout;
    public static int FontFamily_fontProviderPackage;
    public static int FontFamily_fontProviderQuery;
    public static int[] FontFamilyFont;
    public static int[] GradientColor;
    public static int[] GradientColorItem;
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset;
    public static int GradientColor_android_centerColor;
    public static int GradientColor_android_centerX;
    public static int GradientColor_android_centerY;
    public static int GradientColor_android_endColor;
    public static int GradientColor_android_endX;
    public static int GradientColor_android_endY;
    public static int GradientColor_android_gradientRadius;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_startX;
    public static int GradientColor_android_startY;
    public static int GradientColor_android_tileMode;
    public static int GradientColor_android_type;

    static {
        // ColorStateListItem holds R$attr.alpha (2130968577) first, then two other identifiers;
        // indices 0, 1 and 2 follow that order, so ColorStateListItem_android_color reads the
        // third element, 16843173.
        R$styleable.ColorStateListItem = new int[] { 2130968577, 16843551, 16843173 };
        R$styleable.ColorStateListItem_alpha = 0;
        R$styleable.ColorStateListItem_android_alpha = 1;
        R$styleable.ColorStateListItem_android_color = 2;
        // CoordinatorLayout holds R$attr.keylines and R$attr.statusBarBackground, hence indices 0
        // and 1.
        R$styleable.CoordinatorLayout = new int[] { 2130968589, 2130968596 };
        R$styleable.CoordinatorLayout_keylines = 0;
        R$styleable.CoordinatorLayout_statusBarBackground = 1;
        // CoordinatorLayout_Layout puts one identifier from outside the R$attr range first, then
        // R$attr.layout_anchor through R$attr.layout_keyline (2130968590 to 2130968595) in R$attr
        // order, giving indices 1 to 6.
        R$styleable.CoordinatorLayout_Layout = new int[] { 16842931, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595 };
        R$styleable.CoordinatorLayout_Layout_android_layout_gravity = 0;
        R$styleable.CoordinatorLayout_Layout_layout_anchor = 1;
        R$styleable.CoordinatorLayout_Layout_layout_anchorGravity = 2;
        R$styleable.CoordinatorLayout_Layout_layout_behavior = 3;
        R$styleable.CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        R$styleable.CoordinatorLayout_Layout_layout_insetEdge = 5;
        R$styleable.CoordinatorLayout_Layout_layout_keyline = 6;
        // FontFamily lists the six fontProvider attributes 2130968580 to 2130968585 in R$attr
        // order, so each index equals the attribute's offset from fontProviderAuthority.
        R$styleable.FontFamily = new int[] { 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585 };
        R$styleable.FontFamily_fontProviderAuthority = 0;
        R$styleable.FontFamily_fontProviderCerts = 1;
        R$styleable.FontFamily_fontProviderFetchStrategy = 2;
        R$styleable.FontFamily_fontProviderFetchTimeout = 3;
        R$styleable.FontFamily_fontProviderPackage = 4;
        R$styleable.FontFamily_fontProviderQuery = 5;
        // FontFamilyFont keeps five non-R$attr identifiers at indices 0 to 4 and the R$attr font
        // attributes at 5 to 9, so FontFamilyFont_fontWeight is 8 and reads 2130968588; the first
        // five values are not ascending, so only the index fields locate each entry.
        R$styleable.FontFamilyFont = new int[] { 16844082, 16844095, 16844144, 16844083, 16844143, 2130968579, 2130968586, 2130968587, 2130968588, 2130968597 };
        R$styleable.FontFamilyFont_android_font = 0;
        R$styleable.FontFamilyFont_android_fontStyle = 1;
        R$styleable.FontFamilyFont_android_fontVariationSettings = 2;
        R$styleable.FontFamilyFont_android_fontWeight = 3;
        R$styleable.FontFamilyFont_android_ttcIndex = 4;
        R$styleable.FontFamilyFont_font = 5;
        R$styleable.FontFamilyFont_fontStyle = 6;
        R$styleable.FontFamilyFont_fontVariationSettings = 7;
        R$styleable.FontFamilyFont_fontWeight = 8;
        R$styleable.FontFamilyFont_ttcIndex = 9;
        // GradientColor holds twelve identifiers, none from R$attr, in an order unrelated to their
        // size; GradientColor_android_type = 11 picks the last element, 16843169.
        R$styleable.GradientColor = new int[] { 16843275, 16843170, 16843171, 16843166, 16844050, 16844051, 16843172, 16843165, 16844048, 16844049, 16843265, 16843169 };
        // Moving an array element without renumbering its index field would make lookups read a
        // different attribute.
        R$styleable.GradientColor_android_centerColor = 0;
        R$styleable.GradientColor_android_centerX = 1;
        R$styleable.GradientColor_android_centerY = 2;
        R$styleable.GradientColor_android_endColor = 3;
        R$styleable.GradientColor_android_endX = 4;
        R$styleable.GradientColor_android_endY = 5;
        R$styleable.GradientColor_android_gradientRadius = 6;
        R$styleable.GradientColor_android_startColor = 7;
        R$styleable.GradientColor_android_startX = 8;
        R$styleable.GradientColor_android_startY = 9;
        R$styleable.GradientColor_android_tileMode = 10;
        R$styleable.GradientColor_android_type = 11;
        // GradientColorItem's color entry, 16843173, equals ColorStateListItem's element at index
        // 2, so one identifier can appear in several arrays at different positions.
        R$styleable.GradientColorItem = new int[] { 16843173, 16844052 };
        R$styleable.GradientColorItem_android_color = 0;
        R$styleable.GradientColorItem_android_offset = 1;
    }
}
