/*
 * Holds a title, image name and dark-mode flag for a text widget, read from JSON. Both the "text"
 * and "image" keys are required. Any JSON error returns a fixed fallback title with the "sleep"
 * image and light mode.
 */
package app.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetTextData {
    public String title;
    public String imageName;
    public boolean darkMode;

    public WidgetTextData(String title, String imageName, boolean darkMode) {
        this.title = title;
        this.imageName = imageName;
        this.darkMode = darkMode;
    }

    public static WidgetTextData fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return new WidgetTextData(
                    json.getString("text"),
                    json.getString("image"),
                    json.optBoolean("darkMode", false));
        } catch (JSONException e) {
            return new WidgetTextData("StudyMate", "sleep", false);
        }
    }
}
