// Stand-in for LitePal's org.litepal.crud.DataSupport (not served by any registry here): base
// class of the models kept in SQLite (one table per model class, see ModelTable). Values in where
// conditions are bound as selection args, written values go through ContentValues.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.async.UpdateOrDeleteExecutor;
import org.litepal.tablemanager.Connector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataSupport {

    /**
     * Row id of the saved model (also copied into the model's own id field when it has one). This
     * and fieldsToSetToDefault are transient so that Gson leaves them out of a model's JSON.
     */
    transient long baseObjId;

    private final transient Set<String> fieldsToSetToDefault = new HashSet<>();

    /**
     * Inserts the model, or rewrites every column of its row when a row with the model's id
     * already exists. Returns false when the database refuses the row (for example a unique index).
     */
    public boolean save() {
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = ClusterQuery.database(table);
        long id = table.idOf(this);
        ContentValues values = table.valuesForSave(this);
        if (id > 0 && exists(db, table, id)) {
            if (values.size() > 0) {
                db.update(table.tableName, values, ModelTable.ID + "=?", new String[]{String.valueOf(id)});
            }
            table.assignId(this, id);
            return true;
        }
        if (id > 0) {
            values.put(ModelTable.ID, id);
        }
        long rowId = db.insert(table.tableName, null, values);
        if (rowId == -1) {
            return false;
        }
        table.assignId(this, rowId);
        return true;
    }

    /**
     * Updates the rows the conditions match (like updateAll), or saves the model as a new row when
     * none match. The look and the write are one step, so that two threads upserting the same row
     * don't both insert it.
     */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (DataSupport.class) {
            return upsert(conditions);
        }
    }

    private boolean upsert(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = ClusterQuery.database(table);
        ClusterQuery query = ClusterQuery.withConditions(conditions);
        Cursor cursor = db.rawQuery("select " + ModelTable.ID + " from " + table.tableName + query.whereSql(), query.whereArgs);
        long firstId = 0;
        try {
            if (cursor.moveToFirst()) {
                firstId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (firstId == 0) {
            return save();
        }
        updateAll(conditions);
        table.assignId(this, firstId);
        return true;
    }

    /**
     * Saves the model as a new row only when no row matches the conditions (where clause with ?
     * placeholders, then its values). Returns false when a row already matches. The look and the
     * write are one step, as in saveOrUpdate.
     */
    public boolean saveIfNotExist(String... conditions) {
        synchronized (DataSupport.class) {
            return insertIfNotExist(conditions);
        }
    }

    private boolean insertIfNotExist(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = ClusterQuery.database(table);
        ClusterQuery query = ClusterQuery.withConditions(conditions);
        Cursor cursor = db.rawQuery("select 1 from " + table.tableName + query.whereSql(), query.whereArgs);
        try {
            if (cursor.moveToFirst()) {
                return false;
            }
        } finally {
            cursor.close();
        }
        return save();
    }

    /**
     * Writes the fields that do not hold their Java default (null, 0, false), plus those named in
     * setToDefault, to the row with this id. Returns the number of rows changed.
     */
    public int update(long id) {
        return updateAll(ModelTable.ID + "=?", String.valueOf(id));
    }

    /** Like update(long), for every row the conditions match. */
    public int updateAll(String... conditions) {
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = ClusterQuery.database(table);
        ContentValues values = table.valuesForUpdate(this, fieldsToSetToDefault);
        fieldsToSetToDefault.clear();
        return update(db, table, values, conditions);
    }

    /** updateAll on the background thread; the rows are written after this returns. */
    public UpdateOrDeleteExecutor updateAllAsync(final String... conditions) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return updateAll(conditions);
            }
        });
    }

    /** Deletes this model's row. Returns the number of rows deleted. */
    public int delete() {
        ModelTable table = ModelTable.of(getClass());
        long id = table.idOf(this);
        if (id <= 0) {
            return 0;
        }
        SQLiteDatabase db = ClusterQuery.database(table);
        int rows = db.delete(table.tableName, ModelTable.ID + "=?", new String[]{String.valueOf(id)});
        baseObjId = 0;
        return rows;
    }

    /** Makes the next update write this field with the value a new model holds. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public static ClusterQuery where(String... conditions) {
        return ClusterQuery.withConditions(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where(ModelTable.ID + "=?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows, or with ids given, the rows with those ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return new ClusterQuery().find(modelClass);
        }
        StringBuilder where = new StringBuilder(ModelTable.ID + " in (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return where(conditions).find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new ClusterQuery().findLast(modelClass);
    }

    /** sql[0] is the statement with ? placeholders, the rest its values. The caller closes the cursor. */
    public static Cursor findBySQL(String... sql) {
        String[] args = Arrays.copyOfRange(sql, 1, sql.length);
        return Connector.getDatabase().rawQuery(sql[0], args);
    }

    public static int count(Class<?> modelClass) {
        return new ClusterQuery().count(modelClass);
    }

    /** Deletes the rows the conditions match (all rows without conditions). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = ClusterQuery.database(table);
        ClusterQuery query = ClusterQuery.withConditions(conditions);
        return db.delete(table.tableName, query.where, query.whereArgs);
    }

    /** Writes the given column values to the row with this id. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return updateAll(modelClass, values, ModelTable.ID + "=?", String.valueOf(id));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelTable table = ModelTable.of(modelClass);
        return update(ClusterQuery.database(table), table, values, conditions);
    }

    /** update(Class, ContentValues, long) on the background thread. */
    public static UpdateOrDeleteExecutor updateAsync(final Class<?> modelClass, final ContentValues values, final long id) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return update(modelClass, values, id);
            }
        });
    }

    /**
     * The largest value of the column over all rows, as columnType (long.class gives a Long); 0
     * when the table is empty.
     */
    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return new ClusterQuery().max(modelClass, columnName, columnType);
    }

    private static boolean exists(SQLiteDatabase db, ModelTable table, long id) {
        Cursor cursor = db.rawQuery("select 1 from " + table.tableName + " where " + ModelTable.ID + "=?",
                new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static int update(SQLiteDatabase db, ModelTable table, ContentValues values, String... conditions) {
        if (values.size() == 0) {
            return 0;
        }
        ClusterQuery query = ClusterQuery.withConditions(conditions);
        return db.update(table.tableName, values, query.where, query.whereArgs);
    }
}
