/*
 * Holds app-wide branding as mutable static fields, starting from a default display name, a hex
 * color string and a null logo, with defaultSkin false.
 */
package com.d6.lib.utils;

public class Reskin {
    private static final String DEFAULT_COLOR = "#0098FF";
    private static final String DEFAULT_NAME = "D6 Communicator";
    private static final String DEFAULT_ICON = null;
    public static Boolean defaultSkin = false;
    public static String name = DEFAULT_NAME;
    public static String colorResource = DEFAULT_COLOR;
    public static String logoResource = DEFAULT_ICON;

}
