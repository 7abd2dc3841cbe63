/*
 * Opens schema.db, whose table holds one row per attribute of a record type: its key, type, a
 * mandatory flag, a regular expression with its description, tool-tip text, UI element and
 * position.
 */
package com.fentadex.nutrifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens schema.db, which holds the record schemas (schema_table) that SchemaDatabaseHandler
 * reads and writes.
 */
public class SchemaSqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "schema.db";
	private static final int DATABASE_VERSION = 1;

	public SchemaSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE schema_table (id INTEGER PRIMARY KEY AUTOINCREMENT, record_type TEXT,"
				+ " attribute_key TEXT, attribute_type TEXT, is_mandatory INTEGER, reg_ex TEXT,"
				+ " reg_ex_description TEXT, show_tool_tip TEXT, tool_tip_msg TEXT, ui_element TEXT,"
				+ " ui_order INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first discards every stored schema row before onCreate recreates the table
		// empty.
		db.execSQL("DROP TABLE IF EXISTS schema_table");
		onCreate(db);
	}
}
