package app.timer;

public abstract class ResIds {
    /**
     * Not final, so each use reads the current field value.
     */
    public static int res_7f0e0000 = 2131623936;
    public static int res_7f0e0001 = 2131623937;
    public static int res_7f0e0002 = 2131623938;
    public static int res_7f0e0003 = 2131623939;
    public static int res_7f0e0004 = 2131623940;
}
