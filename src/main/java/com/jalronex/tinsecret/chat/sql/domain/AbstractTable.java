package com.jalronex.tinsecret.chat.sql.domain;

/**
 * Subclasses are expected to assign tableName; it stays null until one does.
 */
public class AbstractTable {
    /**
     * 存在的表
     */
    protected String tableName = null;

}
