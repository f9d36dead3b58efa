/*
 * Exposes a static final array of seven int constants named dotAttrs, with no other members.
 */
package app.indicator;

public final class DotsAttrs {

    public static final int[] dotAttrs = {
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968866,
            2130969261,
            2130969292,
    };
}
