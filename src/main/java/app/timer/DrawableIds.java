package app.timer;

/**
 * Android resource IDs (drawables)
 */
public abstract class DrawableIds {
    /**
     * Not final, so these are not compile-time constants.
     */
    public static int drawable_7f080056 = 2131230806;
    public static int drawable_7f0800aa = 2131230890;
    public static int drawable_7f0800ab = 2131230891;
    public static int drawable_7f0800b0 = 2131230896;
    public static int drawable_7f0800b1 = 2131230897;
}
