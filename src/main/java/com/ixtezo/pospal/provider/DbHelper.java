/*
 * Keeps a local SQLite copy of the logged-in user and of the pay channels, with table and column
 * names taken from DbConstants. Callers write a user with addUser, read users back with
 * getAllUsers, change two settings with updateUserSettings, and wipe the table with clearUser,
 * which also clears the user held by KApplication. Pay channels follow the same pattern:
 * clearPayChannel, then addPayChannel for each channel, then getPayChannels. Each method opens the
 * database on demand through getReadableDatabase or getWritableDatabase.
 */
package com.ixtezo.pospal.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbConstants.PayChannels;
import com.ixtezo.pospal.provider.DbConstants.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the logged-in user and its pay channels.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Both the file name and the version come from DbConstants, and raising DB_VERSION makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    public DbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet, and creates both tables in one pass.
        db.execSQL(Users.CREATE_SQL);
        db.execSQL(PayChannels.CREATE_SQL);
    }

    /**
     * Both tables only cache the last login, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Users.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PayChannels.TABLE_NAME);
        // The tables are empty after they are recreated, so the logged-in user has to be written
        // again.
        onCreate(db);
    }

    public List<User> getAllUsers() {
        List<User> users = new ArrayList<User>();
        // Null columns and a null selection return every column of every row, ordered by
        // Users.DEFAULT_SORT_ORDER.
        Cursor c = getReadableDatabase().query(Users.TABLE_NAME, null, null, null, null, null,
                Users.DEFAULT_SORT_ORDER);
        try {
            // Each row becomes a new User, and an empty table gives an empty list rather than
            // null.
            while (c.moveToNext()) {
                User u = new User();
                u.setId(c.getInt(c.getColumnIndex(Users.ID)));
                u.setUserId(c.getInt(c.getColumnIndex(Users.USER_ID)));
                u.setLoginName(c.getString(c.getColumnIndex(Users.LOGIN_NAME)));
                u.setLoginPwd(c.getString(c.getColumnIndex(Users.LOGIN_PWD)));
                u.setOpName(c.getString(c.getColumnIndex(Users.OP_NAME)));
                u.setLoginTime(c.getString(c.getColumnIndex(Users.LOGIN_TIME)));
                u.setImei(c.getString(c.getColumnIndex(Users.IMEI)));
                // TE_TYPE and REFUND_PEROID are read through getInteger, so an unset column comes
                // back as null instead of a number.
                u.setTeType(getInteger(c, Users.TE_TYPE));
                u.setAppVer(c.getInt(c.getColumnIndex(Users.APP_VER)));
                u.setUserType(c.getInt(c.getColumnIndex(Users.USER_TYPE)));
                u.setUserState(c.getInt(c.getColumnIndex(Users.USER_STATE)));
                u.setCode(c.getString(c.getColumnIndex(Users.CODE)));
                u.setBusiName(c.getString(c.getColumnIndex(Users.BUSI_NAME)));
                u.setBusiType(c.getInt(c.getColumnIndex(Users.BUSI_TYPE)));
                u.setChargeMode(c.getInt(c.getColumnIndex(Users.CHARGE_MODE)));
                u.setAmountLimit(c.getInt(c.getColumnIndex(Users.AMOUNT_LIMIT)));
                u.setRefundAtScene(c.getInt(c.getColumnIndex(Users.REFUND_AT_SCENE)));
                u.setTimeLimit(c.getInt(c.getColumnIndex(Users.TIME_LIMIT)));
                u.setKey(c.getString(c.getColumnIndex(Users.KEY)));
                u.setVerifyKey(c.getString(c.getColumnIndex(Users.VERIFY_KEY)));
                u.setRefundPeroid(getInteger(c, Users.REFUND_PEROID));
                u.setDefaultCurrency(c.getString(c.getColumnIndex(Users.DEFAULT_CURRENCY)));
                u.setPayWay(c.getString(c.getColumnIndex(Users.PAY_WAY)));
                u.setBluetooth(c.getString(c.getColumnIndex(Users.BLUETOOTH_PRINT)));
                u.setVerifyWay(c.getString(c.getColumnIndex(Users.VERIFY_WAY)));
                users.add(u);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            c.close();
        }
        return users;
    }

    // Null stays null (te_type and refund_peroid may be unset).
    private static Integer getInteger(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // isNull is checked before getInt so that a stored NULL can be told apart from a stored
        // number.
        return c.isNull(index) ? null : Integer.valueOf(c.getInt(index));
    }

    public void addUser(User user) {
        ContentValues values = new ContentValues();
        // The id comes from the User and is not assigned by SQLite, and any null object field is
        // written as SQL NULL.
        values.put(Users.ID, user.getId());
        values.put(Users.USER_ID, user.getUserId());
        values.put(Users.LOGIN_NAME, user.getLoginName());
        values.put(Users.LOGIN_PWD, user.getLoginPwd());
        values.put(Users.OP_NAME, user.getOpName());
        values.put(Users.LOGIN_TIME, user.getLoginTime());
        values.put(Users.IMEI, user.getImei());
        values.put(Users.TE_TYPE, user.getTeType());
        values.put(Users.APP_VER, user.getAppVer());
        values.put(Users.USER_TYPE, user.getUserType());
        values.put(Users.USER_STATE, user.getUserState());
        values.put(Users.CODE, user.getCode());
        values.put(Users.BUSI_NAME, user.getBusiName());
        values.put(Users.BUSI_TYPE, user.getBusiType());
        values.put(Users.CHARGE_MODE, user.getChargeMode());
        values.put(Users.AMOUNT_LIMIT, user.getAmountLimit());
        values.put(Users.REFUND_AT_SCENE, user.getRefundAtScene());
        values.put(Users.TIME_LIMIT, user.getTimeLimit());
        values.put(Users.KEY, user.getKey());
        values.put(Users.VERIFY_KEY, user.getVerifyKey());
        values.put(Users.REFUND_PEROID, user.getRefundPeroid());
        values.put(Users.DEFAULT_CURRENCY, user.getDefaultCurrency());
        values.put(Users.PAY_WAY, user.getPayWay());
        values.put(Users.BLUETOOTH_PRINT, user.getBluetooth());
        values.put(Users.VERIFY_WAY, user.getVerifyWay());
        // insert adds a row and this method removes none, so replacing the stored user means
        // calling clearUser first.
        getWritableDatabase().insert(Users.TABLE_NAME, null, values);
    }

    public void clearUser() {
        // A null where clause deletes every row, and the in-memory user in KApplication is cleared
        // too, so both copies agree.
        getWritableDatabase().delete(Users.TABLE_NAME, null, null);
        KApplication.getInstance().setUser(null);
    }

    /**
     * Stores the user's pay way and Bluetooth print setting.
     */
    public void updateUserSettings(User user) {
        ContentValues values = new ContentValues();
        // Only these two columns are written, so every other stored field keeps its value.
        values.put(Users.PAY_WAY, user.getPayWay());
        values.put(Users.BLUETOOTH_PRINT, user.getBluetooth());
        // The match is on USER_ID, not the row ID, so every row with that user id is updated, and
        // nothing changes when no row matches.
        getWritableDatabase().update(Users.TABLE_NAME, values, Users.USER_ID + " = ?",
                new String[] { String.valueOf(user.getUserId()) });
    }

    /**
     * The row id is assigned by SQLite; the channel's own id is not stored.
     */
    public void addPayChannel(PayChannel channel) {
        ContentValues values = new ContentValues();
        values.put(PayChannels.BUSI_ID, channel.getBUSI_ID());
        values.put(PayChannels.PAYMENT_NAME, channel.getPAYMENT_NAME());
        values.put(PayChannels.PAYMENT_TYPE, channel.getPAYMENT_TYPE());
        values.put(PayChannels.PAY_CHANNEL_ID, channel.getPAY_CHANNEL_ID());
        values.put(PayChannels.SORT_NO, channel.getSORT_NO());
        values.put(PayChannels.RES_ID, channel.getRES_ID());
        // Channels are only ever appended here, and clearPayChannel is how the previous set is
        // dropped.
        getWritableDatabase().insert(PayChannels.TABLE_NAME, null, values);
    }

    public void clearPayChannel() {
        getWritableDatabase().delete(PayChannels.TABLE_NAME, null, null);
    }

    public List<PayChannel> getPayChannels() {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        // Rows come back in PayChannels.DEFAULT_SORT_ORDER, and every column, SORT_NO included, is
        // read back as a String.
        Cursor c = getReadableDatabase().query(PayChannels.TABLE_NAME, null, null, null, null, null,
                PayChannels.DEFAULT_SORT_ORDER);
        try {
            while (c.moveToNext()) {
                PayChannel channel = new PayChannel();
                channel.setBUSI_ID(c.getString(c.getColumnIndex(PayChannels.BUSI_ID)));
                channel.setPAYMENT_NAME(c.getString(c.getColumnIndex(PayChannels.PAYMENT_NAME)));
                channel.setPAYMENT_TYPE(c.getString(c.getColumnIndex(PayChannels.PAYMENT_TYPE)));
                channel.setPAY_CHANNEL_ID(c.getString(c.getColumnIndex(PayChannels.PAY_CHANNEL_ID)));
                channel.setSORT_NO(c.getString(c.getColumnIndex(PayChannels.SORT_NO)));
                channel.setRES_ID(c.getString(c.getColumnIndex(PayChannels.RES_ID)));
                channels.add(channel);
            }
        } finally {
            c.close();
        }
        return channels;
    }
}
