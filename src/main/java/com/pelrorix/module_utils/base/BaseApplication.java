package com.pelrorix.module_utils.base;

import android.app.Application;

import com.pelrorix.module_utils.db.DaoMaster;
import com.pelrorix.module_utils.db.DaoSession;

/**
 * Application base: keeps the running instance for static access and opens the greenDAO
 * database that holds device records until they are uploaded.
 */
public class BaseApplication extends Application {
    private static final String DB_NAME = "pelrorix-db";
    private static BaseApplication instance;
    private DaoSession daoSession;

    /**
     * Null until the application's onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // DevOpenHelper drops and recreates the tables on a schema change.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
