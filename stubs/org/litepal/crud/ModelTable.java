// Part of the LitePal stand-in (LitePal is not served by any registry here): maps a model class
// to its SQLite table by reflection. The table is the lower-case simple class name; each
// non-static, non-transient field of a supported type is a lower-case column; "id" is the
// integer primary key.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ModelTable {

    static final String ID = "id";

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();

    /** "database path#table" of the tables already checked in this process. */
    private static final Set<String> ENSURED = new HashSet<>();

    final Class<?> modelClass;

    final String tableName;

    /** Column name to field, the id field left out. */
    final Map<String, Field> columns = new LinkedHashMap<>();

    /** The model's own id field, or null when it has none. */
    final Field idField;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        // The table name is the simple class name in lower case, while LitePal keeps the simple
        // name as written. SQLite compares table names without regard to case, so the same table
        // is found either way.
        this.tableName = modelClass.getSimpleName().toLowerCase(Locale.US);
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Field id = null;
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                String column = field.getName().toLowerCase(Locale.US);
                // Only a field named id, in any case, becomes the key here. LitePal itself also
                // takes a field named _id as the id column, but this stub maps such a field as an
                // ordinary column.
                if (ID.equals(column)) {
                    if (id == null) {
                        id = field;
                    }
                } else if (!columns.containsKey(column)) {
                    columns.put(column, field);
                }
            }
        }
        this.idField = id;
    }

    public static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            TABLES.put(modelClass, table);
        }
        return table;
    }

    static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** Creates the table if it is missing and adds the columns of fields it lacks. */
    public void ensureTable(SQLiteDatabase db) {
        String key = db.getPath() + "#" + tableName;
        synchronized (ENSURED) {
            if (ENSURED.contains(key)) {
                return;
            }
            StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName)
                    .append(" (id integer primary key autoincrement");
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                sql.append(", ").append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
                Column column = entry.getValue().getAnnotation(Column.class);
                if (column != null) {
                    if (column.unique()) {
                        sql.append(" unique");
                    }
                    if (!column.nullable()) {
                        sql.append(" not null");
                    }
                    if (column.defaultValue().length() > 0) {
                        sql.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
                    }
                }
            }
            db.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                if (existing.contains(entry.getKey())) {
                    continue;
                }
                StringBuilder alter = new StringBuilder("alter table ").append(tableName).append(" add column ")
                        .append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
                Column column = entry.getValue().getAnnotation(Column.class);
                if (column != null && column.defaultValue().length() > 0) {
                    alter.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
                }
                db.execSQL(alter.toString());
            }
            ENSURED.add(key);
        }
    }

    Field field(String name) {
        return ID.equalsIgnoreCase(name) ? idField : columns.get(name.toLowerCase(Locale.US));
    }

    Object newInstance() {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + modelClass.getName() + " (needs a no-argument constructor)", e);
        }
    }

    static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isJavaDefault(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        if (value instanceof Character) {
            return (Character) value == '\0';
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return false;
    }

    static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /** The id the model holds in its own id field, or its saved row id when it has no such field. */
    long idOf(DataSupport model) {
        if (idField != null) {
            Object value = get(idField, model);
            return value == null ? 0 : ((Number) value).longValue();
        }
        return model.baseObjId;
    }

    void assignId(DataSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            setValue(idField, model, id);
        }
    }

    private static void setValue(Field field, Object model, long id) {
        try {
            Class<?> type = field.getType();
            if (type == long.class || type == Long.class) {
                field.set(model, id);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, (int) id);
            } else if (type == short.class || type == Short.class) {
                field.set(model, (short) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Values of every field for an insert or a full rewrite; null fields are left to the column default. */
    ContentValues valuesForSave(DataSupport model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Object value = get(entry.getValue(), model);
            if (value != null) {
                put(values, entry.getKey(), value);
            }
        }
        return values;
    }

    /**
     * Values for an update: fields holding their Java default (null, 0, false) are skipped, and the
     * fields named in setToDefault are written with the value a new model holds (or the column
     * default when that is null).
     */
    ContentValues valuesForUpdate(DataSupport model, Set<String> fieldsToSetToDefault) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Object value = get(entry.getValue(), model);
            if (!isJavaDefault(value)) {
                put(values, entry.getKey(), value);
            }
        }
        if (!fieldsToSetToDefault.isEmpty()) {
            Object empty = newInstance();
            for (String name : fieldsToSetToDefault) {
                Field field = columns.get(name.toLowerCase(Locale.US));
                if (field == null) {
                    continue;
                }
                Object value = get(field, empty);
                Column column = field.getAnnotation(Column.class);
                if (value == null && column != null && column.defaultValue().length() > 0) {
                    values.put(field.getName().toLowerCase(Locale.US), column.defaultValue());
                } else {
                    put(values, field.getName().toLowerCase(Locale.US), value);
                }
            }
        }
        return values;
    }

    /** Builds a model from the current row; columns that have no field are ignored. */
    <T> T fromCursor(Cursor cursor) {
        Object model = newInstance();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (cursor.isNull(i)) {
                continue;
            }
            String column = names[i].toLowerCase(Locale.US);
            if (ID.equals(column)) {
                assignId((DataSupport) model, cursor.getLong(i));
                continue;
            }
            Field field = columns.get(column);
            if (field != null) {
                try {
                    field.set(model, read(cursor, i, field.getType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        @SuppressWarnings("unchecked")
        T result = (T) model;
        return result;
    }

    static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            return text.isEmpty() ? '\0' : text.charAt(0);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }
}
