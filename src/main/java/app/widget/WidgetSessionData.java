/*
 * Holds the active session shown on the widget, usually built from a JSON string by fromJson. The
 * constructor parses the start timestamp, widens the int durations into long fields, and derives
 * the status label and icon name. fromJson converts the image name to snake case and falls back to
 * a placeholder session if the JSON can't be read.
 */
package app.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSessionData {
    public Date startTime;
    public String lectureName;
    public String lectureImage;
    public String repetitionText;
    public long studyDuration;
    public long breakDuration;
    public long sessionDuration;
    public int status;
    public int startFrom;

    public boolean darkMode;

    public String label;
    public String icon;

    public WidgetSessionData(String lectureName, String lectureImage, String repetitionText, String currentSessionStartTime, int studyDurationBeforeSession, int breakDurationBeforeSession, int sessionDuration, int status, int startFrom, boolean darkMode) {

        // The pattern uses the default locale and must match the timestamp text exactly. On
        // failure the start time becomes now, so the elapsed time shown on the widget starts at
        // zero.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        try {
            startTime = parser.parse(currentSessionStartTime);
        } catch (ParseException e) {
            startTime = new Date();
            System.out.println("ParseException occurred, using now as starting time.\n" + e.getMessage());
        }
        this.lectureName = lectureName;
        this.lectureImage = lectureImage;
        this.repetitionText = repetitionText;

        this.studyDuration = studyDurationBeforeSession;
        this.breakDuration = breakDurationBeforeSession;
        this.sessionDuration = sessionDuration;

        this.status = status;
        this.startFrom = startFrom;

        this.darkMode = darkMode;

        // Only status 1 gets the "Oturum" label and the "study" icon; status 0 and every other
        // value get the break label and icon.
        this.label = status == 1 ? "Oturum" : "Mola";
        this.icon = status == 1 ? "study" : "break_icon";
    }

    /**
     * Puts an underscore before each uppercase letter and lowercases it, for example
     * "myLectureImage" becomes "my_lecture_image". A leading capital also gets an underscore, so
     * "Math" becomes "_math", and an empty string comes back empty.
     */
    public static String toSnakeCase(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                result += "_" + Character.toLowerCase(c);
            } else {
                result += c;
            }
        }
        return result;
    }

    /**
     * Every key is required except darkMode, which defaults to false. A missing key, a wrong type
     * or text that isn't JSON at all (including an empty string) lands in the catch.
     */
    public static WidgetSessionData fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return new WidgetSessionData(
                    json.getString("lectureName"),
                    toSnakeCase(json.getString("lectureImage")),
                    json.getString("repetitionText"),
                    json.getString("currentSessionStartTime"),
                    json.getInt("studyDurationBeforeSession"),
                    json.getInt("breakDurationBeforeSession"),
                    json.getInt("sessionDuration"),
                    json.getInt("status"),
                    json.getInt("startFrom"),
                    json.optBoolean("darkMode", false)
            );
        } catch (JSONException e) {
            // The placeholder's start time is formatted with the same pattern the constructor
            // parses, so it parses back to now. Its durations are zero and its status is 0.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            WidgetSessionData placeholder = new WidgetSessionData("", "", "", parser.format(new Date()), 0, 0, 0, 0, 0, false);
            System.out.println("JSONException occurred, using empty values.\n" + e.getMessage());
            return placeholder;
        }
    }
}
