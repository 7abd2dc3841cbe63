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

import java.util.Date;

/**
 * Maps UserInfoVO to the `UserInfoVO` table. The column order patientId, firstName, lastName,
 * gender, dateOfBirth, phoneNumber, emailId must match in the creation query, the insert and
 * update SQL, ALL_COLUMN_PROPERTIES and every bind method. dateOfBirth is stored as epoch
 * milliseconds, NULL when unknown.
 */
public final class UserInfoVO_Table extends ModelAdapter<UserInfoVO> {
  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<Long> patientId = new Property<Long>(UserInfoVO.class, "patientId");

  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<String> firstName = new Property<String>(UserInfoVO.class, "firstName");

  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<String> lastName = new Property<String>(UserInfoVO.class, "lastName");

  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<Long> gender = new Property<Long>(UserInfoVO.class, "gender");

  /**
   * Holds the database name for this {@link UserInfoVO}. The value is epoch milliseconds.
   */
  public static final Property<Long> dateOfBirth = new Property<Long>(UserInfoVO.class, "dateOfBirth");

  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<String> phoneNumber = new Property<String>(UserInfoVO.class, "phoneNumber");

  /**
   * Holds the database name for this {@link UserInfoVO}.
   */
  public static final Property<String> emailId = new Property<String>(UserInfoVO.class, "emailId");

  /**
   * The order must match the column order of the insert statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{patientId,firstName,lastName,gender,dateOfBirth,phoneNumber,emailId};

  public UserInfoVO_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserInfoVO> getModelClass() {
    return UserInfoVO.class;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // Updates resolve conflicts by replacing the row, matching the UPDATE OR REPLACE SQL below.
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getCreationQuery() {
    // patientId is the primary key, so one patient has at most one profile row.
    return "CREATE TABLE IF NOT EXISTS `UserInfoVO`(`patientId` INTEGER, `firstName` TEXT, `lastName` TEXT, `gender` INTEGER, `dateOfBirth` INTEGER, `phoneNumber` TEXT, `emailId` TEXT, PRIMARY KEY(`patientId`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserInfoVO`(`patientId`,`firstName`,`lastName`,`gender`,`dateOfBirth`,`phoneNumber`,`emailId`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The first seven placeholders set the columns and the eighth is the WHERE key. Both take
    // model.patientId, so an update never moves a row to a new patient.
    return "UPDATE OR REPLACE `UserInfoVO` SET `patientId`=?,`firstName`=?,`lastName`=?,`gender`=?,`dateOfBirth`=?,`phoneNumber`=?,`emailId`=? WHERE `patientId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserInfoVO` WHERE `patientId`=?";
  }

  @Override
  public final String getTableName() {
    return "`UserInfoVO`";
  }

  @Override
  public final Property getProperty(String propertyName) {
    // The name is quoted first, so "patientId" and "`patientId`" both match. Any name that is
    // not a column of this table throws.
    final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
    switch (columnName) {
      case "`patientId`": {
        return patientId;
      }
      case "`firstName`": {
        return firstName;
      }
      case "`lastName`": {
        return lastName;
      }
      case "`gender`": {
        return gender;
      }
      case "`dateOfBirth`": {
        return dateOfBirth;
      }
      case "`phoneNumber`": {
        return phoneNumber;
      }
      case "`emailId`": {
        return emailId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserInfoVO model) {
    values.put("`patientId`", model.patientId);
    values.put("`firstName`", model.firstName);
    values.put("`lastName`", model.lastName);
    values.put("`gender`", model.gender);
    values.put("`dateOfBirth`", model.dateOfBirth != null ? model.dateOfBirth.getTime() : null);
    values.put("`phoneNumber`", model.phoneNumber);
    values.put("`emailId`", model.emailId);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserInfoVO model, int start) {
    // start shifts every index, so these seven values can be bound after earlier parameters in a
    // larger statement.
    statement.bindLong(1 + start, model.patientId);
    statement.bindStringOrNull(2 + start, model.firstName);
    statement.bindStringOrNull(3 + start, model.lastName);
    statement.bindLong(4 + start, model.gender);
    statement.bindNumberOrNull(5 + start, model.dateOfBirth != null ? model.dateOfBirth.getTime() : null);
    statement.bindStringOrNull(6 + start, model.phoneNumber);
    statement.bindStringOrNull(7 + start, model.emailId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserInfoVO model) {
    // This binds patientId twice: once for SET (index 1) and once for WHERE (index 8).
    statement.bindLong(1, model.patientId);
    statement.bindStringOrNull(2, model.firstName);
    statement.bindStringOrNull(3, model.lastName);
    statement.bindLong(4, model.gender);
    statement.bindNumberOrNull(5, model.dateOfBirth != null ? model.dateOfBirth.getTime() : null);
    statement.bindStringOrNull(6, model.phoneNumber);
    statement.bindStringOrNull(7, model.emailId);
    statement.bindLong(8, model.patientId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserInfoVO model) {
    statement.bindLong(1, model.patientId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserInfoVO model) {
    // A NULL or missing column reads as the type's default: 0 for the numbers and null for the
    // strings and dateOfBirth.
    model.patientId = cursor.getLongOrDefault("patientId");
    model.firstName = cursor.getStringOrDefault("firstName");
    model.lastName = cursor.getStringOrDefault("lastName");
    model.gender = cursor.getLongOrDefault("gender");
    int dateOfBirthIndex = cursor.getColumnIndex("dateOfBirth");
    model.dateOfBirth = dateOfBirthIndex != -1 && !cursor.isNull(dateOfBirthIndex)
        ? new Date(cursor.getLong(dateOfBirthIndex)) : null;
    model.phoneNumber = cursor.getStringOrDefault("phoneNumber");
    model.emailId = cursor.getStringOrDefault("emailId");
  }

  @Override
  public final boolean exists(UserInfoVO model, DatabaseWrapper wrapper) {
    // A row exists when the count query on the primary key finds data.
    return SQLite.selectCountOf()
    .from(UserInfoVO.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserInfoVO model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is patientId alone.
    clause.and(patientId.eq(model.patientId));
    return clause;
  }

  @Override
  public final UserInfoVO newInstance() {
    return new UserInfoVO();
  }
}
