/*
 * Keeps sixteen view IDs as public static int fields that are not final, so any code can reassign
 * them. The names cover the widget root, its text views, the status icon and label, the progress
 * bar and the play/pause button.
 */
package app.timer;

public abstract class ViewIds {
    public static int breakDurationText = 2131296303;
    public static int clockText = 2131296337;
    public static int lectureImage = 2131296499;
    public static int lectureName = 2131296501;
    public static int playPauseButton = 2131296528;
    public static int progressBar = 2131296529;
    public static int repetitionText = 2131296530;
    public static int sessionDurationText = 2131296535;
    public static int statsContainer = 2131296536;
    public static int statusIcon = 2131296538;
    public static int statusLabel = 2131296539;
    public static int studyDurationText = 2131296540;
    public static int view_7f090124 = 2131296548;
    public static int view_7f090142 = 2131296578;
    public static int view_7f090156 = 2131296598;
    public static int widgetRoot = 2131296660;
}
