/*
 * Maps OrgType objects to and from the OrgType SQLite table for the DBFlow library. It supplies
 * the SQL text for create, insert, update and delete, binds the id, name and typeUrl fields in one
 * fixed order, and fills models from cursor rows. The static properties are the shared column
 * handles used by getProperty, the column array and the primary-key clause, so they must match the
 * SQL strings. Every lookup, update, delete and existence check keys on id alone.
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

public final class OrgType_Table extends ModelAdapter<OrgType> {
  /**
   * Holds the database name for this {@link OrgType}.
   */
  public static final Property<Long> id = new Property<Long>(OrgType.class, "id");

  /**
   * Holds the database name for this {@link OrgType}.
   */
  public static final Property<String> name = new Property<String>(OrgType.class, "name");

  /**
   * Holds the database name for this {@link OrgType}.
   */
  public static final Property<String> typeUrl = new Property<String>(OrgType.class, "typeUrl");

  /**
   * The order is id, name, typeUrl, matching the insert column list and the bind indexes.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,typeUrl};

  public OrgType_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<OrgType> getModelClass() {
    return OrgType.class;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // With REPLACE, an update that hits an existing row replaces it instead of failing.
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `OrgType`(`id` INTEGER, `name` TEXT, `typeUrl` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `OrgType`(`id`,`name`,`typeUrl`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // id is both set and matched in WHERE. bindToUpdateStatement binds the model id to both, so
    // the key never moves.
    return "UPDATE OR REPLACE `OrgType` SET `id`=?,`name`=?,`typeUrl`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `OrgType` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`OrgType`";
  }

  @Override
  public final Property getProperty(String propertyName) {
    // Quoting first means both name and `name` reach the same case.
    final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`typeUrl`": {
        return typeUrl;
      }
      default: {
        // Any name outside the three columns throws, including a column from another table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OrgType model) {
    values.put("`id`", model.id);
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`typeUrl`", model.typeUrl != null ? model.typeUrl : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, OrgType model, int start) {
    // start offsets every placeholder. With start 0 the values fill 1 to 3, and with start 3 they
    // fill 4 to 6.
    statement.bindLong(1 + start, model.id);
    // A null name or typeUrl is bound as SQL NULL.
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.typeUrl);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, OrgType model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.typeUrl);
    // The fourth placeholder is the WHERE id of the update statement.
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, OrgType model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OrgType model) {
    // A null or missing column gives the cursor's default value rather than an exception.
    model.id = cursor.getLongOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.typeUrl = cursor.getStringOrDefault("typeUrl");
  }

  @Override
  public final boolean exists(OrgType model, DatabaseWrapper wrapper) {
    // Counts rows whose id equals the model's id, so only the key decides the result.
    return SQLite.selectCountOf()
    .from(OrgType.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(OrgType model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id is matched, consistent with PRIMARY KEY(`id`) in the creation query.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final OrgType newInstance() {
    return new OrgType();
  }
}
