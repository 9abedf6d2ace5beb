// Part of the LitePal stand-in (LitePal is not served by any registry here): a query built from
// where(...).order(...).limit(...).offset(...) and run against the table of the model class given
// to find/findFirst/findLast/count/findAsync. The where values are bound as selection args.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.async.FindMultiExecutor;
import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ClusterQuery {

    String where;

    String[] whereArgs;

    String orderBy;

    int limit = -1;

    int offset = -1;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause with ? placeholders; the rest are its values. */
    static ClusterQuery withConditions(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        if (conditions != null && conditions.length > 0) {
            query.where = conditions[0];
            query.whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return query;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, orderBy, limit, offset);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, orderBy != null ? orderBy : ModelTable.ID + " asc", 1, offset);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        if (orderBy == null && offset < 0) {
            List<T> list = query(modelClass, ModelTable.ID + " desc", 1, -1);
            return list.isEmpty() ? null : list.get(0);
        }
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = database(table);
        Cursor cursor = db.rawQuery("select count(1) from " + table.tableName + whereSql(), whereArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The largest value of the column over the matching rows, as columnType (long.class gives a
     * Long); 0 when no row matches.
     */
    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = database(table);
        Cursor cursor = db.rawQuery("select ifnull(max(" + columnName + "), 0) from " + table.tableName + whereSql(), whereArgs);
        try {
            cursor.moveToFirst();
            @SuppressWarnings("unchecked")
            T result = (T) ModelTable.read(cursor, 0, columnType);
            return result;
        } finally {
            cursor.close();
        }
    }

    /** Runs find on the background thread; listen on the result to get the rows. */
    public <T> FindMultiExecutor findAsync(final Class<T> modelClass) {
        return new FindMultiExecutor(new Callable<List<?>>() {
            @Override
            public List<?> call() {
                return find(modelClass);
            }
        });
    }

    static SQLiteDatabase database(ModelTable table) {
        SQLiteDatabase db = Connector.getDatabase();
        table.ensureTable(db);
        return db;
    }

    String whereSql() {
        return where == null || where.trim().isEmpty() ? "" : " where " + where;
    }

    private <T> List<T> query(Class<T> modelClass, String order, int limitValue, int offsetValue) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = database(table);
        StringBuilder sql = new StringBuilder("select * from ").append(table.tableName).append(whereSql());
        if (order != null && !order.trim().isEmpty()) {
            sql.append(" order by ").append(order);
        }
        if (limitValue >= 0 || offsetValue >= 0) {
            sql.append(" limit ").append(limitValue);
            if (offsetValue >= 0) {
                sql.append(" offset ").append(offsetValue);
            }
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql.toString(), whereArgs);
        try {
            while (cursor.moveToNext()) {
                T model = table.fromCursor(cursor);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
