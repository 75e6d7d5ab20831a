// Stand-in for the ZBar scanner (net.sourceforge.zbar is not served): the config keys the app sets.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
