// Stand-in for the push SDK's report helper (cn.jpush.android.helpers.ReportHelper): queues a
// report record for a later upload by appending it as one JSON line to a file in the app's files dir.
package cn.jpush.android.helpers;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ReportHelper {

    static final String QUEUE = "push_report_queue";

    private ReportHelper() {
    }

    public static synchronized void saveRecord(Context context, JSONObject record) {
        try (FileOutputStream out = context.openFileOutput(QUEUE, Context.MODE_APPEND)) {
            out.write((record.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
