/*
 * Six icon IDs stored as public static ints that are not final, so any code can reassign them.
 */
package app.timer;

public abstract class ResIds {
    public static int actionIcon = 2131623936;
    public static int breakLargeIcon = 2131623937;
    public static int openAppIcon = 2131623938;
    public static int pauseIcon = 2131623939;
    public static int playIcon = 2131623940;
    public static int smallIcon = 2131623941;
}
