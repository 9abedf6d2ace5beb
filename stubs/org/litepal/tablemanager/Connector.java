// Stand-in for LitePal's org.litepal.tablemanager.Connector (not served by any registry here):
// hands out the database LitePal currently uses.
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class Connector {

    /** The writable database chosen by LitePal.use (or the default one), opened on first use. */
    public static SQLiteDatabase getDatabase() {
        return LitePal.getDatabase();
    }
}
