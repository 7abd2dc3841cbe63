/*
 * Maps Category objects to and from the Category SQLite table for the DBFlow library. It supplies
 * the SQL text for create, insert, update and delete, binds model fields to those statements in a
 * fixed column order, and reads rows back into models. The three static properties are the column
 * handles shared by getProperty, the column array and the primary-key clause, so they must stay in
 * step with the SQL strings. Inserts, updates, deletes and existence checks all key on id alone.
 */
package com.fentadex.nutrifi.vo;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Category_Table extends ModelAdapter<Category> {
  /**
   * Holds the database name for this {@link Category}.
   */
  public static final Property<Long> id = new Property<Long>(Category.class, "id");

  /**
   * Holds the database name for this {@link Category}.
   */
  public static final Property<String> displayName = new Property<String>(Category.class, "displayName");

  /**
   * Holds the database name for this {@link Category}.
   */
  public static final Property<String> notes = new Property<String>(Category.class, "notes");

  /**
   * The order is id, displayName, notes, the same column order as the insert statement and the
   * bind methods.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,displayName,notes};

  public Category_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Category> getModelClass() {
    return Category.class;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // REPLACE makes an update that collides with an existing row overwrite that row instead of
    // failing.
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Category`(`id` INTEGER, `displayName` TEXT, `notes` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Category`(`id`,`displayName`,`notes`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // id appears twice: once as the value to set and once in the WHERE clause.
    // bindToUpdateStatement binds the same model id to both, so the key stays unchanged.
    return "UPDATE OR REPLACE `Category` SET `id`=?,`displayName`=?,`notes`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Category` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Category`";
  }

  @Override
  public final Property getProperty(String propertyName) {
    // Quoting first lets callers pass either id or `id` and reach the same case.
    final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`displayName`": {
        return displayName;
      }
      case "`notes`": {
        return notes;
      }
      default: {
        // Any name other than the three columns ends here, including a column name from another
        // table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Category model) {
    values.put("`id`", model.id);
    values.put("`displayName`", model.displayName != null ? model.displayName : null);
    values.put("`notes`", model.notes != null ? model.notes : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Category model, int start) {
    // start shifts every index. With start 0 the values land at placeholders 1, 2 and 3, and with
    // start 3 they land at 4, 5 and 6.
    statement.bindLong(1 + start, model.id);
    // A null displayName or notes is bound as SQL NULL rather than as text.
    statement.bindStringOrNull(2 + start, model.displayName);
    statement.bindStringOrNull(3 + start, model.notes);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Category model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.displayName);
    statement.bindStringOrNull(3, model.notes);
    // The fourth placeholder is the WHERE id in getUpdateStatementQuery.
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Category model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Category model) {
    // A null or missing column yields the cursor's default value instead of an exception.
    model.id = cursor.getLongOrDefault("id");
    model.displayName = cursor.getStringOrDefault("displayName");
    model.notes = cursor.getStringOrDefault("notes");
  }

  @Override
  public final boolean exists(Category model, DatabaseWrapper wrapper) {
    // Runs a count query filtered by the model's id, so the result depends only on whether a row
    // with that id is stored.
    return SQLite.selectCountOf()
    .from(Category.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Category model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only the id is matched, in line with PRIMARY KEY(`id`) in the creation query.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Category newInstance() {
    return new Category();
  }
}
