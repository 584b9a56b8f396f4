/*
 * Constant names, sort orders and CREATE statements for a local SQLite database, plus a content
 * provider URI. Each nested class groups one table: its name, its column names, and the SQL that
 * creates it, with the column names spelled out again inside that SQL. Nothing here runs SQL or
 * opens the database; the class only holds the values.
 */
package com.ixtezo.pospal.provider;

import android.net.Uri;

public class DbConstants {
	public static final int DB_VERSION = 4;
	public static final String DB_NAME = "ixtezo.db";
	public static final String PROVIDER_NAME = "com.ixtezo.pospal.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/user");

	/**
	 * Inner class used only as a namespace. Its members are compile-time constants, which Java
	 * allows as static fields even in a non-static inner class, so they are read as
	 * DbConstants.Users.NAME without any instance.
	 */
	public class Users {
		public static final String TABLE_NAME = "user";
		/**
		 * ORDER BY fragment that sorts by the primary key in ascending order.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		/**
		 * _id is the row key column name that Android cursor adapters expect.
		 */
		public static final String ID = "_id";
		public static final String USER_ID = "user_id";
		public static final String LOGIN_NAME = "login_name";
		public static final String LOGIN_PWD = "login_pwd";
		public static final String OP_NAME = "op_name";
		public static final String LOGIN_TIME = "login_time";
		public static final String IMEI = "imei";
		public static final String TE_TYPE = "te_type";
		public static final String APP_VER = "app_ver";
		public static final String USER_TYPE = "user_type";
		public static final String USER_STATE = "user_state";
		public static final String CODE = "code";
		public static final String BUSI_NAME = "busi_name";
		public static final String BUSI_TYPE = "busi_type";
		public static final String CHARGE_MODE = "charge_mode";
		public static final String AMOUNT_LIMIT = "amount_limit";
		public static final String REFUND_AT_SCENE = "refund_at_scene";
		public static final String TIME_LIMIT = "time_limit";
		public static final String KEY = "key";

		public static final String VERIFY_KEY = "verify_key";
		public static final String REFUND_PEROID = "refund_peroid";

		public static final String DEFAULT_CURRENCY = "default_currency";

		public static final String PAY_WAY = "pay_way";

		public static final String VERIFY_WAY = "verify_way";

		public static final String BLUETOOTH_PRINT = "bluetooth_print";

		public static final String BUSI_ID = "busi_id";

		public static final String PROFIT = "profit";

		public static final String initiative = "initiative";

		/**
		 * Column names are repeated as literals rather than built from the constants above.
		 * Renaming a constant alone does not rename the column, so both must change together. IF
		 * NOT EXISTS makes the statement do nothing when the table already exists, so running it
		 * again does not add new columns to an existing database.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY , user_id INTEGER, login_name TEXT, login_pwd TEXT, "
				+ "op_name TEXT, login_time TEXT, imei TEXT, te_type INTEGER, app_ver INTEGER, "
				+ "user_type INTEGER, user_state INTEGER, code TEXT, busi_name TEXT, busi_type TEXT, "
				+ "charge_mode TEXT, amount_limit INTEGER, refund_at_scene INTEGER, " + "time_limit INTEGER, "
				+ "key TEXT, verify_key TEXT, refund_peroid INTEGER, " + "default_currency TEXT, "
				+ "pay_way TEXT, bluetooth_print TEXT, verify_way TEXT, busi_id TEXT, profit TEXT, "
				+ "initiative TEXT )";
	}

	public class PayChannels {
		public static final String TABLE_NAME = "pay_channel";
		/**
		 * Rows are ordered by sort_no rather than _id, so that column sets the row order.
		 */
		public static final String DEFAULT_SORT_ORDER = "sort_no ASC";
		public static final String ID = "_id";
		public static final String BUSI_ID = "busi_id";
		public static final String PAYMENT_NAME = "payment_name";
		public static final String PAYMENT_TYPE = "payment_type";
		public static final String PAY_CHANNEL_ID = "pay_channel_id";
		public static final String SORT_NO = "sort_no";
		public static final String RES_ID = "res_id";

		/**
		 * busi_id is declared INTEGER here, while the user table declares it TEXT. SQLite's type
		 * affinity converts values on insert, which matters when matching the two columns. As with
		 * the user table, IF NOT EXISTS leaves an existing table untouched.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY , busi_id INTEGER, payment_name TEXT, payment_type TEXT, "
				+ "pay_channel_id INTEGER, sort_no INTEGER, res_id INTEGER )";
	}
}
