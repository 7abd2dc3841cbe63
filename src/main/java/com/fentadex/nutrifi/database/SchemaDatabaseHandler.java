/*
 * Stores and reads per-record-type field attributes in schema_table of schema.db, opened through
 * SchemaSqliteHelper. dbInit caches one handler, and the database handle and open counter are
 * static and shared. openDatabase counts an open and reuses any open handle;
 * openDatabaseAndBeginTransaction makes the handle writable and starts a transaction without
 * counting; closeDatabase closes the helper when the count is 1. Inserts run one transaction per
 * attribute, reads map rows back to RecordSchemaAttributes, and the delete method resets the
 * static state and removes the file.
 */
package com.fentadex.nutrifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fentadex.nutrifi.vo.RecordSchemaAttributes;

import java.util.ArrayList;

/**
 * Database handler class for schema db.
 */
public class SchemaDatabaseHandler {

	/**
	 * Shared by all instances and replaced by whichever open method finds it missing, closed or,
	 * for writes, read-only.
	 */
	private static SQLiteDatabase database;
	private static SchemaDatabaseHandler dbHandler = null;
	/**
	 * Incremented only by openDatabase and decremented by closeDatabase.
	 */
	public static int openConnections = 0;
	private SchemaSqliteHelper sqlHelper;
	private Context context;

	public SchemaDatabaseHandler(Context cont) {
		context= cont;
	}

	/**
	 * Initializes the database handler. Should be called first.
	 */
	public static SchemaDatabaseHandler dbInit(Context cont) {
		// The first caller's context is kept; later calls ignore their context.
		SchemaDatabaseHandler handler = dbHandler;
		if (handler == null) {
			handler = new SchemaDatabaseHandler(cont);
			dbHandler = handler;
		}
		return handler;
	}

	/**
	 * Opens the database connection.
	 * @throws SQLException
	 */
	public SchemaDatabaseHandler openDatabase() throws SQLException {
		if (sqlHelper == null) {
			sqlHelper = new SchemaSqliteHelper(context);
		}
		// Any open handle is reused, including a writable one set by a transaction.
		if (database == null || !database.isOpen()) {
			database = sqlHelper.getReadableDatabase();
		}
		openConnections++;
		return this;
	}

	/**
	 * Closes the database.
	 */
	public void closeDatabase() {
		// Example: count 2 becomes 1 with the helper still open; a later close at 1 closes it and
		// leaves 0.
		if (openConnections == 1) {
			sqlHelper.close();
		}
		openConnections--;
	}

	/**
	 * Opens the database and begins transaction.
	 * @throws SQLException
	 */
	public SchemaDatabaseHandler openDatabaseAndBeginTransaction() throws SQLException {
		if (sqlHelper == null) {
			sqlHelper = new SchemaSqliteHelper(context);
		}
		// A read-only handle cannot insert, so it is swapped for a writable one before the
		// transaction starts.
		if (database == null || !database.isOpen() || database.isReadOnly()) {
			database = sqlHelper.getWritableDatabase();
		}
		// No open is counted here, so a caller must count one through openDatabase to keep
		// closeDatabase balanced.
		database.beginTransaction();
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
	 * Inserts data into schema_table.
	 * @throws Exception
	 */
	public void insertSchemaDataInDB(ArrayList<RecordSchemaAttributes> schemaList,
			String recordType) throws Exception {
		// Null entries are skipped and an empty list writes nothing; a null list throws before any
		// open.
		for (int i = 0; i < schemaList.size(); i++){
			RecordSchemaAttributes attributes = schemaList.get(i);
			if (attributes != null){
				try {
					// Counts the open that the finally block's closeDatabase matches; the
					// transaction call below adds no count.
					openDatabase();
					ContentValues values = new ContentValues();
					values.put("record_type", recordType);
					values.put("attribute_key",
							attributes.getAttributeKey());
					values.put("attribute_type",
							attributes.getAttributeType());
					values.put("is_mandatory",
							attributes.isMandatory());
					values.put("reg_ex",
							attributes.getRegEx());
					values.put("reg_ex_description",
							attributes.getRegExDescription());
					values.put("show_tool_tip",
							attributes.getShowToolTip());
					values.put("tool_tip_msg",
							attributes.getToolTipMsg());
					values.put("ui_element",
							attributes.getUiElement());
					values.put("ui_order",
							attributes.getUiOrder());
					openDatabaseAndBeginTransaction();
					database.insert("schema_table", null, values);
					setTransactionSeccessful();
					EndTransaction();
				} catch (SQLException se) {
					// A failure stops the loop, while rows inserted in earlier iterations stay
					// committed by their own transactions.
					throw new Exception(se.getMessage());
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}finally{
					closeDatabase();
				}
			}
		}
	}

	/**
	 * Fetches data from schema_table.
	 */
	public ArrayList<RecordSchemaAttributes> getSchemaDataFromDB(String recordType) throws Exception{
		String sql = "select * from schema_table where record_type=?";
		ArrayList<RecordSchemaAttributes> recordSchemaList = new ArrayList<RecordSchemaAttributes>();
		Cursor cursor = null;
		try{
			openDatabase();
			// String.valueOf turns a null recordType into the text "null", so it matches only rows
			// storing that text.
			cursor = database.rawQuery(sql, new String[]{String.valueOf(recordType)});
			// With no matching rows the loop is skipped and an empty list is returned, not null.
			if (cursor.moveToFirst()) {
				do {
					RecordSchemaAttributes recordSchemaAttributes = new RecordSchemaAttributes();
					recordSchemaAttributes.setAttributeKey(cursor.getString(cursor
							.getColumnIndex("attribute_key")));
					recordSchemaAttributes.setAttributeType(cursor.getString(cursor
							.getColumnIndex("attribute_type")));
					int is_mandatory = cursor.getInt(cursor
							.getColumnIndex("is_mandatory"));
					// The boolean stored by the insert reads back as an int; 0 maps to false and
					// any other value, such as 1, to true.
					if (is_mandatory == 0){
						recordSchemaAttributes.setMandatory(false);
					}else{
						recordSchemaAttributes.setMandatory(true);
					}
					recordSchemaAttributes.setRegEx(cursor.getString(cursor
							.getColumnIndex("reg_ex")));
					recordSchemaAttributes.setRegExDescription(cursor.getString(cursor
							.getColumnIndex("reg_ex_description")));
					recordSchemaAttributes.setShowToolTip(cursor.getString(cursor
							.getColumnIndex("show_tool_tip")));
					recordSchemaAttributes.setToolTipMsg(cursor.getString(cursor
							.getColumnIndex("tool_tip_msg")));
					recordSchemaAttributes.setUiElement(cursor.getString(cursor
							.getColumnIndex("ui_element")));
					recordSchemaAttributes.setUiOrder(cursor.getInt(cursor
							.getColumnIndex("ui_order")));
					recordSchemaList.add(recordSchemaAttributes);
				} while (cursor.moveToNext());
			}
		} catch (SQLException se) {
			throw new Exception(se.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}finally{
			// The cursor is closed before closeDatabase so the helper never closes under a live
			// cursor.
			if (cursor != null){
				cursor.close();
			}
			closeDatabase();
		}
		// The query has no ORDER BY, so rows are not sorted by ui_order.
		return recordSchemaList;
	}

	/**
	 * Deletes the database and clears static variable of this class.
	 */
	public void deleteSchemaDatabaseAndClearStaticVariables(Context context){
		// The schema.db file is deleted even if no handle was opened in this process.
		if (database != null) {
			// The shared handle is closed whatever the counter says, ending any opens other
			// callers still hold.
			if (database.isOpen()) {
				database.close();
			}
			// Clearing these lets the next dbInit build a new handler and the next open recreate
			// the database; they are reset only when a handle existed.
			database = null;
			openConnections = 0;
			dbHandler = null;
		}
		// Deletion uses the context passed here, not the handler's stored one.
		context.deleteDatabase("schema.db");
	}
}
