package com.jalronex.tinsecret.base;

/**
 * Base of the calendar screens. The subclass sets its layout and then calls initView itself;
 * initData runs once the calendar data has arrived.
 */
public abstract class BaseCalendarActivity extends BaseActivity {

    public abstract void initView();

    protected abstract void initData();
}
