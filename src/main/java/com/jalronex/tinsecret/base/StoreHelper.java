/*
 * Wraps one SharedPreferences file with typed getters and setters, a few user fields and a search
 * history. init builds the process-wide instance over the file "tst", and getInstance returns null
 * until it has run; the second constructor opens any other file and mode. Every write goes through
 * commit, so it is written synchronously before the method returns. The avatar is also cached in a
 * static field, which flush and clearUserInfo reset along with the file.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据存取的帮助类
 */

public class StoreHelper {
    private static StoreHelper instance;
    public static StoreHelper getInstance(){
        return instance;
    }

    private SharedPreferences sharedPreferences;
    private Context context;

    public StoreHelper(Context context) {

        this.context = context;
        sharedPreferences = context.getSharedPreferences("tst", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new StoreHelper(context);
    }

    public StoreHelper(Context context,String name,int mode) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(name, mode);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).commit();
    }

    /**
     * Missing keys read as "" here, 1 from getInteger, 0 from getFloat and getLong, and false from
     * getBoolean.
     */
    public String getString( String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setInteger(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value).commit();
    }

    public int getInteger( String key) {
        return sharedPreferences.getInt(key, 1);
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value).commit();
    }
    public float getFloat( String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value).commit();
    }
    public long getLong( String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Keys not in the file map to null.
     */
    public Map<String, Object> getSpecific(String[] specificField) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, ?> allData = sharedPreferences.getAll();
        for (String str : specificField) {
            map.put(str, allData.get(str));
        }
        return map;
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean( String key) {
        return sharedPreferences.getBoolean(key, false);
    }
    public void remove(String key){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }

    /**
     * Null values and types other than Integer, String, Long, Float or Boolean are skipped; all
     * accepted entries are written in one commit.
     */
    public void setMap(Map<String, ?> map) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            if (obj instanceof Integer) {
                editor.putInt(key, (Integer) obj);
            } else if (obj instanceof String) {
                editor.putString(key, (String) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long) obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float) obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) obj);
            }
        }
        editor.commit();
    }

    /**
     * Returns null for a missing key, and otherwise the stored object, boxed.
     */
    public Object getValueByKey(String key) {
        Object value = null;
        if (sharedPreferences.contains(key)) {
            Map<String, ?> map = sharedPreferences.getAll();
            value = map.get(key);
        }
        return value;
    }

    public void flush()
    {
        sharedPreferences.edit().clear().commit();
        avatar = "";
    }

    /**
     * 清空所有
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        avatar = "";
    }

    /**
     * 取值之前检查是否为空
     */
    public String isEmptyStr(Object strObj) {
        if (strObj == null || "null".equals(strObj.toString())
                || TextUtils.isEmpty(strObj.toString()))
            return "";
        return strObj.toString();
    }

    public String getUid() {
        return isEmptyStr(getString("uid"));
    }

    public String getNickName() {
        return isEmptyStr(getString("nickName"));
    }

    public void setNickName(String nickName) {
        setString("nickName", nickName);
    }

    /**
     * Shared by all instances, so a cached avatar survives across StoreHelper objects.
     */
    private static String avatar = "";

    public void setAvatar(String value) {
        avatar = value;
        setString("avatar", value);
    }

    /**
     * Reads the file only while the cache is empty, so a value later written by
     * setString("avatar", …) is not seen once the cache holds one.
     */
    public String getAvatar() {
        if (!TextUtils.isEmpty(isEmptyStr(avatar))) {
            return isEmptyStr(avatar);
        }
        avatar = getString("avatar");
        return isEmptyStr(avatar);
    }

    /**
     * History is one string of entries, each followed by a comma, newest last; an existing copy of
     * key is removed before it is appended again, so each entry appears once. Example: "ab,b,"
     * with key "b" becomes "ab," and then "ab,b,".
     */
    public void searchSave(String key) {
        String history = sharedPreferences.getString("history", "");
        // Whole entries only, so saving "b" leaves an earlier "ab" as it is.
        if (("," + history).contains("," + key + ",")) {
            history = ("," + history).replace("," + key + ",", ",").substring(1);
        }

        StringBuilder sb = new StringBuilder(history);
        sb.append(key + ",");

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("history", sb.toString());
        editor.commit();
    }

    public void searchClearHistory() {
        sharedPreferences.edit().putString("history", "").commit();
    }

    /**
     * Returns up to the 10 newest entries, newest first: reversing the list from Arrays.asList
     * reverses strs itself, since that list is backed by the array. An empty history splits into
     * one empty string, so the result is then [""].
     */
    public String[] searchGetHistroy() {
        String[] strs = null;

        String history = sharedPreferences.getString("history", "");
        strs = history.split(",");
        String[] newStrs;
        if (strs.length > 10) {
            newStrs = new String[10];
            System.arraycopy(strs, strs.length - 10, newStrs, 0, 10);
            strs = newStrs;
        } else {
            newStrs = new String[strs.length];
            System.arraycopy(strs, 0, newStrs, 0, strs.length);
            strs = newStrs;
        }
        if (strs != null) {
            List<String> list = Arrays.asList(strs);
            Collections.reverse(list);
        }
        return strs;
    }
}
