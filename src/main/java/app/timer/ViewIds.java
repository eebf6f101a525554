package app.timer;

/**
 * Plain static ints, not final, so they are not compile-time constants: callers read each field at
 * run time and cannot use it as a switch case label.
 */
public abstract class ViewIds {
    public static int view_7f09002f = 2131296303;
    public static int view_7f090051 = 2131296337;
    public static int view_7f0900f3 = 2131296499;
    public static int view_7f0900f5 = 2131296501;
    public static int view_7f090110 = 2131296528;
    public static int view_7f090111 = 2131296529;
    public static int view_7f090112 = 2131296530;
    public static int view_7f090117 = 2131296535;
    public static int view_7f090118 = 2131296536;
    public static int view_7f09011a = 2131296538;
    public static int view_7f09011b = 2131296539;
    public static int view_7f09011c = 2131296540;
    public static int view_7f090124 = 2131296548;
    public static int view_7f090142 = 2131296578;
    public static int view_7f090156 = 2131296598;
    public static int view_7f090194 = 2131296660;
}
