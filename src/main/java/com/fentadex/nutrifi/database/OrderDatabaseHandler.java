/*
 * Inserts food order records into food_order_tbl through a writable SQLite database from
 * FoodOrderSqliteHelper. dbInit caches one handler statically, and the database handle and open
 * counter are static, so they are shared by all instances. The insert opens the database and
 * begins a transaction in one call, inserts one row, marks success and ends the transaction. Its
 * finally block then calls closeDatabase, which decrements the counter and closes the helper only
 * when it held the last open.
 */
package com.fentadex.nutrifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.FoodOrderVO;

/**
 * Database handler class for order db.
 */
public class OrderDatabaseHandler {

	private static  final String LOG_TAG = "OrderDatabaseHandler";
	/**
	 * Counts opens not yet matched by closeDatabase; the helper closes when a close arrives while
	 * the count is 1.
	 */
	public static int openConnections = 0;
	private static OrderDatabaseHandler dbHandler = null;
	private static SQLiteDatabase database;
	private FoodOrderSqliteHelper sqlHelper;
	private Context context;

	public OrderDatabaseHandler(Context cont) {
		context= cont;
	}

	/**
	 * Initializes the database handler. Should be called first.
	 */
	public static OrderDatabaseHandler dbInit(Context cont) {
		// The first caller's context is kept; later calls return the cached handler and ignore
		// their context.
		OrderDatabaseHandler handler = dbHandler;
		if (handler == null) {
			handler = new OrderDatabaseHandler(cont);
			dbHandler = handler;
		}
		return handler;
	}

	/**
	 * Closes the database.
	 */
	public void closeDatabase() {
		// Example: two opens make the count 2; the first close leaves 1 without closing, and the
		// second sees 1, closes the helper and leaves 0.
		if (openConnections == 1) {
			sqlHelper.close();
		}
		openConnections--;
	}

	/**
	 * Opens the database connection and begins transaction.
	 * @throws SQLException
	 */
	public OrderDatabaseHandler openDatabaseAndBeginTransaction() throws SQLException {
		if (sqlHelper == null) {
			sqlHelper = new FoodOrderSqliteHelper(context);
		}
		// A missing, closed or read-only handle is replaced with a writable one, since inserts
		// need write access.
		if (database == null || !database.isOpen() || database.isReadOnly()) {
			database = sqlHelper.getWritableDatabase();
		}
		// Each call opens a transaction that must be finished with EndTransaction, and counts
		// an open that closeDatabase pairs.
		database.beginTransaction();
		openConnections++;
		return this;
	}

	/**
	 * Sets the transaction as successful.
	 */
	public void setTransactionSeccessful() {
		database.setTransactionSuccessful();
	}

	/**
	 * Ends the transaction
	 */
	public void EndTransaction() {
		database.endTransaction();
	}

	/**
	 * Inserts data into food_order_tbl.
	 * @throws Exception
	 */
	public void insertFoodOrderDataInDB(FoodOrderVO foodOrderVO)throws Exception{
		// A null order is ignored without opening the database.
		if(foodOrderVO!=null){
			try {
				openDatabaseAndBeginTransaction();
				ContentValues values=new ContentValues();
				values.put("phone", foodOrderVO.getPhone());
				values.put("email_id", foodOrderVO.getEmailId());
				values.put("address",
						foodOrderVO.getAddress());
				values.put("order_id",
						foodOrderVO.getOrderId());
				values.put("item_type",
						foodOrderVO.getItemType());
				values.put("item_name",
						foodOrderVO.getItemName());
				values.put("quantity",
						foodOrderVO.getQuantity());
				values.put("price",
						foodOrderVO.getPrice());
				values.put("delivered_by",
						foodOrderVO.getDeliveredBy());
				values.put("delivered_by_phone_number",
						foodOrderVO.getDeliveredByPhoneNumber());
				values.put("ordered_date",
						foodOrderVO.getOrderedDate());
				// The row id returned by insert is not checked before the transaction is marked
				// successful.
				database.insert("food_order_tbl", null, values);
				setTransactionSeccessful();
				EndTransaction();
			} catch (SQLException sqlEx) {
				// The rethrown Exception carries only the message, not the original exception type
				// or stack trace.
				Log.d(LOG_TAG, "Exception:" + sqlEx.getMessage());
				throw new Exception(sqlEx.getMessage());
			} catch (Exception ex) {
				Log.d(LOG_TAG, "Exception:" + ex.getMessage());
				throw new Exception(ex.getMessage());
			}finally{
				// Runs after success or failure so the open counted above is matched.
				closeDatabase();
			}
		}
	}
}
