// Stand-in for LitePal's org.litepal.LitePal (not served by any registry here): keeps the
// application context and the database in use, opened through SQLiteOpenHelper; tables are made
// from the model classes (org.litepal.crud.ModelTable).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.litepal.crud.ModelTable;

import java.io.File;

public class LitePal {

    private static final String TAG = "LitePal";

    private static final String DEFAULT_DB_NAME = "litepal";

    private static Context context;

    private static LitePalDB currentDB;

    private static OpenHelper openHelper;

    /**
     * Must run once (from the Application's onCreate) before any database work. It starts over
     * with the default database.
     */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        use(null);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Makes the given database the one every following LitePal call works on. The one used before
     * is closed.
     */
    public static synchronized void use(LitePalDB litePalDB) {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        currentDB = litePalDB;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            if (currentDB == null) {
                currentDB = new LitePalDB(DEFAULT_DB_NAME, 1);
            }
            openHelper = new OpenHelper(context, currentDB);
        }
        return openHelper.getWritableDatabase();
    }

    private static String fileName(String dbName) {
        String name = dbName.endsWith(".db") ? dbName : dbName + ".db";
        if (name.startsWith(File.separator)) {
            File parent = new File(name).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return name;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        private final LitePalDB litePalDB;

        OpenHelper(Context context, LitePalDB litePalDB) {
            super(context, fileName(litePalDB.getDbName()), null, litePalDB.getVersion());
            this.litePalDB = litePalDB;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (String className : litePalDB.getClassNames()) {
                try {
                    ModelTable.of(Class.forName(className)).ensureTable(db);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "model class not found: " + className, e);
                }
            }
        }
    }
}
