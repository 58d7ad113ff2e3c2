package com.jaldalio.lite.t.util.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldalio.lite.bean.greendao.DaoMaster;
import com.jaldalio.lite.bean.greendao.DaoSession;

/**
 * Holds one app-wide greenDAO session for the "jaldalio.db" database; initGreenDao must run before
 * any caller asks for the session.
 */
public class GreenDaoUtils {

    private static DaoSession mDaoSession;

    public static void initGreenDao(Context context){
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context, "jaldalio.db");//此处的db自定义
        //获取数据库
        SQLiteDatabase db = openHelper.getWritableDatabase();
        //获取Dao的管理对象
        DaoMaster daoMaster = new DaoMaster(db);
        //获取Sessoin会话对象
        mDaoSession = daoMaster.newSession();
    }

    /**
     * Returns null until initGreenDao has been called.
     */
    public static DaoSession getmDaoSession() {
        return mDaoSession;
    }
}
