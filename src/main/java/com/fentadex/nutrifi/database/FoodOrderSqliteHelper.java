/*
 * Creates and opens food_order.db through SQLiteOpenHelper, which runs onCreate the first time the
 * file is opened and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.fentadex.nutrifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The food order database: food_order_tbl, one row an order placed at checkout.
 */
public class FoodOrderSqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "food_order.db";
	private static final int DATABASE_VERSION = 1;

	public FoodOrderSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE food_order_tbl (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, email_id TEXT,"
				+ " address TEXT, order_id TEXT, item_type TEXT, item_name TEXT, quantity INTEGER, price REAL,"
				+ " delivered_by TEXT, delivered_by_phone_number TEXT, ordered_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and every stored order with it, then rebuilds it empty, so
		// raising DATABASE_VERSION erases all orders.
		db.execSQL("DROP TABLE IF EXISTS food_order_tbl");
		onCreate(db);
	}
}
