/*
 * Seeds the push message table directly, then checks the database plugin's query, count and delete
 * answers as the page receives them over the bridge. Four rows for two users get ids 1 to 4 in
 * insert order. Queries return one user's rows newest first, narrowed to a type when one is given
 * and covering all types when it is empty.
 */
package com.lorlara.sqwyldboss;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorlara.database.LorlaRaDBOpenHelper;

import org.junit.Test;

/** The push message mailbox as the page reads it. */
public class DataBaseTest extends AppTest {
    /**
     * Builds one row the way the plugin sends it to the page: the id as a string and isshow set to
     * true.
     */
    private static String mail(int id, String type, String content, String date) {
        return "{\"id\":\"" + id + "\",\"mailTyp\":\"" + type + "\",\"mailContent\":\"" + content
                + "\",\"date\":\"" + date + "\",\"isshow\":true}";
    }

    @Test
    public void mailboxQueriesCountsAndDeletesPerUserAndType() throws Exception {
        launch();
        // The test relies on the plugin reading this same file name and version, so these inserts
        // are what its queries see.
        SQLiteDatabase db = new LorlaRaDBOpenHelper(activity, "kdianwyld.db", null, 1).getWritableDatabase();
        String[][] rows = { { "u1", "notify", "first", "2026-12-01 08:00:00" },
                { "u1", "notifyorder", "second", "2026-12-02 08:00:00" },
                { "u2", "notify", "other", "2026-12-03 08:00:00" },
                { "u1", "notify", "third", "2026-12-04 08:00:00" } };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("userid", row[0]);
            values.put("type", row[1]);
            values.put("content", row[2]);
            values.put("date", row[3]);
            db.insert("lorlara_pushmessage", null, values);
        }
        String first = mail(1, "notify", "first", "2026-12-01 08:00:00");
        String second = mail(2, "notifyorder", "second", "2026-12-02 08:00:00");
        // Row 3 belongs to u2, so u1's mails are ids 1, 2 and 4.
        String third = mail(4, "notify", "third", "2026-12-04 08:00:00");

        exec("DataBasePlugin", "query", "1", "u1", "");
        awaitResult("1", true, "s[" + third + "," + second + "," + first + "]");
        exec("DataBasePlugin", "query", "2", "u1", "notify");
        awaitResult("2", true, "s[" + third + "," + first + "]");
        exec("DataBasePlugin", "count", "3", "u1");
        awaitResult("3", true, "s3");
        // Removes u1's two notify rows while u2's notify row stays. The count comes back as a
        // number, hence n2 rather than s2.
        exec("DataBasePlugin", "delete", "4", "u1", "notify");
        awaitResult("4", true, "n2");
        exec("DataBasePlugin", "query", "5", "u1", "");
        awaitResult("5", true, "s[" + second + "]");
        exec("DataBasePlugin", "query", "6", "nobody", "");
        awaitResult("6", true, "s[]");
        exec("DataBasePlugin", "count", "7", "nobody");
        awaitResult("7", true, "s0");
        // u2 has only a notify row, so filtering by notifyorder leaves nothing.
        exec("DataBasePlugin", "query", "8", "u2", "notifyorder");
        awaitResult("8", true, "s[]");
    }
}
