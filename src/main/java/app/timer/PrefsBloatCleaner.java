/*
 * Trims the Flutter shared-preferences store once its XML file on disk has grown to a fixed size.
 * Entries under a fixed list of key prefixes are removed through one editor, and a summary string
 * is written under a report key in the same commit. The file size is checked before the
 * preferences are loaded, so a small file costs only one size query.
 */
package app.timer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

public abstract class PrefsBloatCleaner {
    private static final String BLOAT_REPORT_KEY = "flutter.native_prefs_cleanup_report";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a file of exactly this size is cleaned, since only
     * smaller ones return early.
     */
    private static final long PREFS_SIZE_LIMIT_BYTES = 2L * 1024L * 1024L;
    public static final String[] bloatKeyPrefixes = {
        "flutter.participants_of_exam-",
        "flutter.participants_of_current_exam",
        "flutter.getTusPlacementResults_json",
        "flutter.osym_question_tags_cache",
        "flutter.tus_exam_point_ranking_pairs_",
        "flutter.survey_id_versions_and_favorites_local_key"
    };

    /**
     * Removes Flutter SharedPreferences entries whose keys start with one of
     * {@link #bloatKeyPrefixes} once the backing XML file has reached
     * {@link #PREFS_SIZE_LIMIT_BYTES}, and stores a short cleanup report.
     *
     * <p>Cleanup is best-effort: any failure is logged and swallowed.
     */
    public static void cleanOversizedPrefs(Context context) {
        try {
            File prefsFile = new File(context.getApplicationInfo().dataDir,
                    "shared_prefs/FlutterSharedPreferences.xml");
            // File.length returns 0 for a missing file, which is below the limit, so a missing
            // file means no cleanup.
            long fileSize = prefsFile.length();
            if (fileSize < PREFS_SIZE_LIMIT_BYTES) return;
            SharedPreferences prefs =
                    context.getSharedPreferences("FlutterSharedPreferences",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int removedKeys = 0;
            long removedBytes = 0;
            // Removals are queued on the editor and applied only at commit, so the entries being
            // looped over are not changed during the loop.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String key = entry.getKey();
                for (String prefix : bloatKeyPrefixes) {
                    if (key.startsWith(prefix)) {
                        editor.remove(key);
                        removedKeys++;
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            // Counts UTF-16 chars of String values only; other value types add
                            // nothing, which is why the report labels it removed_chars.
                            removedBytes += ((String) value).length();
                        }
                        // Stops at the first matching prefix, so a key matching two prefixes is
                        // removed and counted once.
                        break;
                    }
                }
            }
            // With no matching keys nothing is written, not even the report.
            if (removedKeys == 0) return;
            editor.putString(BLOAT_REPORT_KEY, "file_bytes=" + fileSize
                    + " removed_keys=" + removedKeys
                    + " removed_chars=" + removedBytes);
            // commit writes synchronously on the calling thread, so the removals and the report
            // reach disk before this method returns.
            editor.commit();
        } catch (Throwable t) {
            android.util.Log.w("PrefsBloatCleaner", "cleanup failed: " + t);
        }
    }
}
