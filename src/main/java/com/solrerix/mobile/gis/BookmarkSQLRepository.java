/*
 * Stores Bookmark objects in the "favorites" table of the database file "favorites.db", described
 * to the SQLRepository base class by a column list. Each column entry names a table column, the
 * Bookmark field it holds, its data type and the schema version that added it. Three columns carry
 * no Bookmark field and record version 4 as their removal.
 */
package com.solrerix.mobile.gis;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.data.SQLRepository;
import com.solrerix.data.SQLRepositoryColumn;
import com.solrerix.data.SQLRepositoryColumnDataType;

import java.util.ArrayList;

/**
 * Guice keeps one instance per injector, so every injected caller uses the same repository.
 */
@Singleton
public class BookmarkSQLRepository extends SQLRepository<Bookmark> {

	@Inject
	public BookmarkSQLRepository(Context context) {
		super(context, DATABASE_NAME, TABLE_NAME, DATABASE_VERSION, Bookmark.class);
	}
	
	private static final String DATABASE_NAME = "favorites.db";
    /**
     * Version 4 equals the removal version recorded on the three dropped columns below.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "favorites";
    
	/**
	 * Built on the first GetColumns call and kept in a static field, so every later call, from any
	 * instance, returns the same list.
	 */
	private static ArrayList<SQLRepositoryColumn> _columns;

	@Override
	protected ArrayList<SQLRepositoryColumn> GetColumns() {
		if (_columns == null) {
			_columns = new ArrayList<SQLRepositoryColumn>();
			
			SQLRepositoryColumn column;
			
			column = new SQLRepositoryColumn();
            // "_id" is the integer primary key that holds Bookmark.ID.
            column.IsPrimaryKey = true;
            column.Name = "_id";
            column.Property = "ID";
            column.Type = SQLRepositoryColumnDataType.IntegerPrimaryKey;
            column.VersionColumnWasAdded = 1;            
            _columns.add(column);
            
            column = new SQLRepositoryColumn();
            column.Name = "name";
            column.Property = "BookmarkName";
            column.Type = SQLRepositoryColumnDataType.String;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);
            
            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "client_id";
            column.Property = "ClientID";
            column.Type = SQLRepositoryColumnDataType.Integer;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "user_name";
            column.Property = "UserName";
            column.Type = SQLRepositoryColumnDataType.String;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "map_id";
            column.Property = "MapID";
            column.Type = SQLRepositoryColumnDataType.Integer;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            // No Property is set: this column and the two after it map to no Bookmark field and
            // record version 4, equal to DATABASE_VERSION, as their removal.
            column.Name = "address";
            column.Type = SQLRepositoryColumnDataType.String;
            column.VersionColumnWasAdded = 1;
            column.VersionColumnWasRemoved = 4;
            _columns.add(column);     

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "point_x";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            column.VersionColumnWasRemoved = 4;
            _columns.add(column);
            
            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "point_y";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            column.VersionColumnWasRemoved = 4;
            _columns.add(column);

            // The four extent corners are stored as reals, matching the double fields that
            // ActivityBookmarks fills from its extent array.
            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "x_min";
            column.Property = "XMin";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "y_min";
            column.Property = "YMin";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);

            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "x_max";
            column.Property = "XMax";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);  
            
            column = new SQLRepositoryColumn();
            column.IsPrimaryKey = false;
            column.Name = "y_max";
            column.Property = "YMax";
            column.Type = SQLRepositoryColumnDataType.Real;
            column.VersionColumnWasAdded = 1;
            _columns.add(column);  
		}
		return _columns;
	}
	
}
