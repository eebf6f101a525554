/*
 * Two layout IDs kept as public static int fields that are not final.
 */
package app.timer;

public abstract class LayoutIds {
    public static int layout_7f0c001c = 2131492892;
    public static int widgetLayout = 2131493510;
}
