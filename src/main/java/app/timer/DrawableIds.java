/*
 * Holds drawable IDs as public static ints that are not final, so any code can read them by name
 * or reassign them.
 */
package app.timer;

/**
 * Android resource IDs (drawables)
 */
public abstract class DrawableIds {
    public static int breakStatusIcon = 2131230806;
    public static int repetitionBackgroundDark = 2131230890;
    public static int repetitionBackgroundLight = 2131230891;
    public static int sessionLargeIcon = 2131230896;
    public static int studyStatusIcon = 2131230897;
}
