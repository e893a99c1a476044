/*
 * Keeps a SQLite queue of payment orders awaiting confirmation, with a retry count and client ID
 * per row. init must run before any other method, since every query uses the database opened
 * there. getPriorityOrder copies the row with the fewest retries into instance fields that callers
 * then read through the getters. updateInfo raises a row's count, or removes the row once the
 * count reaches RETRY_TIME. The manager is shared through a lazily created singleton.
 */
package com.talvalio.sdk.ysdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// 不能开多个线程，操作全局变量的方法  orderNum times clientID，一个线程修改了值，还没有使用，另外一个线程就修改了。。。
public class PayDataManager {

    private PayDatabase payDatabase;
    private SQLiteDatabase dataBase;
    private Context mContext;
    private String orderNum;//订单号
    private int times;//次数
    /**
     * Retry limit: a row whose new count reaches 5 is deleted instead of updated; deleteOverTimes
     * writes the same number into its SQL.
     */
    private final int RETRY_TIME = 5;//重试次数
    private String clientID;//客户端ID

    /**
     * 初始化支付数据库
     */
    public void initDataBase(Context context) {
        payDatabase = new PayDatabase(context);
        // On first use, getWritableDatabase creates the file and runs PayDatabase.onCreate to
        // build the table.
        dataBase = payDatabase.getWritableDatabase();
    }

    public void init(Context context) {
        this.mContext = context;
        initDataBase(mContext);
    }

    public PayDataManager() {
    }

    /**
     * Set on the first getInstance and cleared by clearInstance; a fresh instance has no database
     * until init runs.
     */
    private static PayDataManager payDataManager;

    public static PayDataManager getInstance() {
        if (payDataManager == null) {
            payDataManager = new PayDataManager();
        }
        return payDataManager;
    }

    /**
     * Closes the database before dropping the singleton, so the next getInstance returns a new
     * manager that needs init again.
     */
    public void clearInstance() {
        dataBase.close();
        if (payDataManager != null) {
            payDataManager = null;
        }
    }

    /**
     * 新增数据（预编译，防SQL注入）
     */
    public void addInfo(String orderNum, int times, String clientID) {
        dataBase.beginTransaction();
        try {
            // The leading null lets SQLite assign _id. The three placeholders bind in column order
            // ordernum, times, clientid, so the value order must match the table definition.
            dataBase.execSQL("INSERT INTO " + PayDatabase.DB_TABLE_NAME + " VALUES (null,?,?,?)", new Object[]{String.valueOf(orderNum), times, clientID});
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * 新增数据, 测试SQL注入
     */
    public void addInfotest(String orderNum, int times, String clientID) {
        dataBase.beginTransaction();
        try {
            dataBase.execSQL("INSERT INTO " + PayDatabase.DB_TABLE_NAME + " (ordernum,times,clientid) VALUES (?,?,?)",
                    new Object[]{"'" + orderNum + "'", times, "'" + clientID + "'"});
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * 删除数据，根据订单号
     */
    public void deleteByOrderNo(String orderNum) {
        String[] whereValue = new String[]{orderNum};
        // Removes every row with this order number, not only the first.
        dataBase.delete(PayDatabase.DB_TABLE_NAME, "ordernum=?", whereValue);
    }

    /**
     * 删除超过最大次数的订单
     */
    public void deleteOverTimes() {
        String where = "times>=5";
        dataBase.delete(PayDatabase.DB_TABLE_NAME, where, null);
    }

    /**
     * Info 表是否为空
     */
    public boolean isTableNull() {
        // ordernum is NOT NULL in the schema, so the filter matches every row and the method
        // returns true exactly when the table is empty.
        Cursor cursor = dataBase.rawQuery("select * from " + PayDatabase.DB_TABLE_NAME + " where ordernum is not null",
                null);
        boolean flag = false;
        int num = cursor.getCount();
        Log.i("phenix","" + cursor.getCount());
        if (num <= 0) {
            flag = true;
        }
        cursor.close();
        return flag;
    }



    /**
     * 获取表中重试次数最少的订单号
     */
    public boolean getPriorityOrder() {
        // Ties on times come back in an order the query does not fix. On an empty table the fields
        // keep their previous values and false is returned.
        Cursor cursor = dataBase.rawQuery("select * from " + PayDatabase.DB_TABLE_NAME + " order by times asc",
                null);
        if (cursor.moveToFirst()) {
            setOrderNum(cursor.getString(cursor.getColumnIndex("ordernum")));
            setTimes(cursor.getInt(cursor.getColumnIndex("times")));
            setClientID(cursor.getString(cursor.getColumnIndex("clientid")));
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * 更新数据（预编译，防SQL注入）
     */
    public void updateInfo(String orderNum, int times) {
        // Example: a row at times 4 that fails again arrives here with 5, meets RETRY_TIME and is
        // deleted rather than stored.
        if (times >= RETRY_TIME) {
            deleteByOrderNo(orderNum);
            return;
        }
        // times is an int concatenated as a number, while the order number is bound through the
        // placeholder.
        String sql = "UPDATE " + PayDatabase.DB_TABLE_NAME + " SET times = " + times + " WHERE ordernum = ?";
        dataBase.execSQL(sql, new Object[]{String.valueOf(orderNum)});
    }

    /**
     * 清空表
     */
    public void clearTable() {
        // Deletes all rows but keeps the table; with AUTOINCREMENT, new _id values still continue
        // past the highest one used.
        dataBase.execSQL("DELETE FROM " + PayDatabase.DB_TABLE_NAME);
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }
}
