/*
 * Describes the storage layout of CustomField records for the SQLRepository base class. The
 * constructor passes the database file name, table name, schema version and model class up to the
 * base class. The base class then asks GetColumns for the column definitions. Each definition
 * pairs a SQL column name with a model property name and gives its data type, whether it is the
 * key, and the schema version that introduced it.
 */
package com.solrerix.mobile;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.data.SQLRepository;
import com.solrerix.data.SQLRepositoryColumn;
import com.solrerix.data.SQLRepositoryColumnDataType;

import java.util.ArrayList;

@Singleton
public class CustomFieldSQLRepository extends SQLRepository<CustomField> {

	private static final String DATABASE_NAME = "fields.db";
	/**
	 * The highest VersionColumnWasAdded in GetColumns is 5, equal to this version, so the three
	 * flag columns belong to the current schema.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String TABLE_NAME = "fields";
	/**
	 * Static, so the one list is shared by every instance in the process and is built only on the
	 * first GetColumns call.
	 */
	private static ArrayList<SQLRepositoryColumn> _columns;
	
	@Inject
	public CustomFieldSQLRepository(Context context) {
		super(context, DATABASE_NAME, TABLE_NAME, DATABASE_VERSION, CustomField.class);
	}

	@Override
	protected ArrayList<SQLRepositoryColumn> GetColumns() {
		// Later calls skip the build and return the same list object, so any change a caller makes
		// to it is seen by all callers.
		if(_columns==null) {
			_columns = new ArrayList<SQLRepositoryColumn>();

			SQLRepositoryColumn col_AutoNumber = new SQLRepositoryColumn();
			// autonumber is the only column marked as primary key, and the only one typed
			// IntegerPrimaryKey.
			col_AutoNumber.IsPrimaryKey = true;
			// Name is the SQL column name; Property is the model-side name paired with it.
			col_AutoNumber.Name = "autonumber";
			col_AutoNumber.Property = "AutoNumber";
			col_AutoNumber.Type = SQLRepositoryColumnDataType.IntegerPrimaryKey;
			col_AutoNumber.VersionColumnWasAdded = 1;
			_columns.add(col_AutoNumber);
			
			SQLRepositoryColumn col_ClientID = new SQLRepositoryColumn();
			col_ClientID.IsPrimaryKey = false;
			col_ClientID.Name = "client_id";
			col_ClientID.Property = "ClientID";
			col_ClientID.Type = SQLRepositoryColumnDataType.Integer;
			col_ClientID.VersionColumnWasAdded = 1;
			_columns.add(col_ClientID);
			
			SQLRepositoryColumn col_ModuleID = new SQLRepositoryColumn();
			col_ModuleID.IsPrimaryKey = false;
			col_ModuleID.Name = "module_id";
			col_ModuleID.Property = "ModuleID";
			col_ModuleID.Type = SQLRepositoryColumnDataType.Integer;
			col_ModuleID.VersionColumnWasAdded = 1;
			_columns.add(col_ModuleID);
			
			SQLRepositoryColumn col_PropertyName = new SQLRepositoryColumn();
			col_PropertyName.IsPrimaryKey = false;
			col_PropertyName.Name = "property_name";
			col_PropertyName.Property = "PropertyName";
			col_PropertyName.Type = SQLRepositoryColumnDataType.String;
			col_PropertyName.VersionColumnWasAdded = 1;
			_columns.add(col_PropertyName);
			
			SQLRepositoryColumn col_IsBeingAdded = new SQLRepositoryColumn();
			col_IsBeingAdded.IsPrimaryKey = false;
			col_IsBeingAdded.Name = "isbeing_added";
			col_IsBeingAdded.Property = "IsBeingAdded";
			col_IsBeingAdded.Type = SQLRepositoryColumnDataType.Boolean;
			// This and the next two Boolean columns are tagged 5, while the first four columns are
			// tagged 1.
			col_IsBeingAdded.VersionColumnWasAdded = 5;
			_columns.add(col_IsBeingAdded);
			
			SQLRepositoryColumn col_IsBeingDeleted = new SQLRepositoryColumn();
			col_IsBeingDeleted.IsPrimaryKey = false;
			col_IsBeingDeleted.Name = "isbeing_deleted";
			col_IsBeingDeleted.Property = "IsBeingDeleted";
			col_IsBeingDeleted.Type = SQLRepositoryColumnDataType.Boolean;
			col_IsBeingDeleted.VersionColumnWasAdded = 5;
			_columns.add(col_IsBeingDeleted);
			
			SQLRepositoryColumn col_IsOld = new SQLRepositoryColumn();
			col_IsOld.IsPrimaryKey = false;
			col_IsOld.Name = "is_old";
			col_IsOld.Property = "IsOld";
			col_IsOld.Type = SQLRepositoryColumnDataType.Boolean;
			col_IsOld.VersionColumnWasAdded = 5;
			_columns.add(col_IsOld);
			
		}
		return _columns;
	}
}
