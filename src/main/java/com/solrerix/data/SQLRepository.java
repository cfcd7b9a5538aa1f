/*
 * Maps objects of a reflected class to the rows of one SQLite table, driven by the column list a
 * subclass returns from GetColumns. Each column's Property names a public field that is read and
 * written by reflection, and the same column list builds the table in onCreate and alters it in
 * onUpgrade. GetAll, Add, Update and Delete are synchronized on the repository, and each opens a
 * database handle and closes it when done. Each Async variant wraps its synchronous twin in a
 * FetchTask or SimpleTask and starts it at once. Predicate queries load the whole table through
 * GetAll and filter it in memory.
 */
package com.solrerix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrerix.IPredicate;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.concurrency.ISimpleTaskResultHandler;
import com.solrerix.concurrency.SimpleTask;
import com.solrerix.concurrency.SimpleTaskResult;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class SQLRepository<T> extends SQLiteOpenHelper implements IRepository<T> {

    /**
     * Lazily built by GetCurrentColumns; PopulateValueForColumn reads this field directly, so it
     * must already be filled when that method runs.
     */
    private ArrayList<SQLRepositoryColumn> _currentColumns;
    private String _tableName;
    /**
     * Class that is instantiated with newInstance and whose public fields are looked up by each
     * column's Property.
     */
    private Class<?> _type;

    /**
     * Built once and then cached, keeping only columns whose VersionColumnWasRemoved is 0; for
     * example, a column removed in version 3 carries 3 and is excluded from queries, writes and
     * onCreate.
     */
    private ArrayList<SQLRepositoryColumn> GetCurrentColumns(){
        if (_currentColumns == null){
            _currentColumns = new ArrayList<SQLRepositoryColumn>();
            for (SQLRepositoryColumn column : this.GetColumns()) {
                if (column.VersionColumnWasRemoved == 0){
                    _currentColumns.add(column);
                }
            }
        }
        return _currentColumns;
    }

    /**
     * Returns the first current column flagged IsPrimaryKey, and throws if there is none; Update,
     * Delete and PopulateValueForColumn all depend on it.
     */
    private SQLRepositoryColumn GetPrimaryKeyColumn(){
        for (SQLRepositoryColumn column : this.GetCurrentColumns()) {
            if (column.IsPrimaryKey){
                return column;
            }
        }
        throw new RuntimeException("Primary Key Column Not Found");
    }
    /**
     * Full column history, including removed columns; onUpgrade scans all of it, while the other
     * methods see only the filtered list.
     */
    protected abstract ArrayList<SQLRepositoryColumn> GetColumns();

    public SQLRepository(Context context, String name, String tableName, int version, Class<?> type) {
        // The name is the database file and the cursor factory is null; SQLiteOpenHelper compares
        // the version on first open to decide whether to call onCreate or onUpgrade.
        super(context, name, null, version);
        _tableName = tableName;
        _type = type;
    }
    @Override
    public FetchTask<ArrayList<T>> GetAllAsync(IFetchTaskResultHandler<ArrayList<T>> handler) {
        FetchTask<ArrayList<T>> task = new FetchTask<ArrayList<T>>(handler) {
            @Override
            protected ArrayList<T> Get() {
                return GetAll();
            }
        };
        // Started before it is returned, so the caller must not execute it again; the handler
        // receives the list, or the caught error, in onSuccess.
        task.execute();
        return task;
    }

    @Override
    public synchronized ArrayList<T> GetAll() {

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<T> collectionToReturn;

        try{

            ArrayList<SQLRepositoryColumn> columns = GetCurrentColumns();

            // Only current columns are projected, so data in removed columns that are still
            // physically present is never read.
            String[] columnsToFetch = new String[columns.size()];
            for(int i=0; i < columns.size(); i++){
                columnsToFetch[i] = columns.get(i).Name;
            }
            cursor = db.query(_tableName, columnsToFetch, null, null, null,null, null);
            collectionToReturn = new ArrayList<T>();
            cursor.moveToFirst();

            // With zero rows the do/while loop is skipped and an empty list is returned rather
            // than null.
            if (cursor.getCount() > 0) {
                do {
                    // Needs an accessible no-argument constructor; the cast to T is unchecked.
                    T record = (T) _type.newInstance();
                    for (SQLRepositoryColumn column : columns) {
                        Field field = _type.getField(column.Property);
                        switch (column.Type) {
                            // Booleans are stored as integers, and any nonzero value reads as
                            // true; a stored 2, for example, gives true.
                            case Boolean:
                                int booleanValue = cursor.getInt(cursor.getColumnIndex(column.Name));
                                field.set(record,(booleanValue != 0));
                                break;
                            case IntegerPrimaryKey:
                            case Integer:
                                int intValue = cursor.getInt(cursor.getColumnIndex(column.Name));
                                field.set(record,intValue);
                                break;
                            case Real:
                                double doubleValue = cursor.getDouble(cursor.getColumnIndex(column.Name));
                                field.set(record,doubleValue);
                                break;
                            case String:
                                String stringValue = cursor.getString(cursor.getColumnIndex(column.Name));
                                field.set(record,stringValue);
                                break;
                            default:
                                throw new RuntimeException("Unexpected column type.");
                        }
                    }
                    collectionToReturn.add(record);
                    } while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
        finally{
            if (cursor != null){
                cursor.close();
            }
            // Runs on success and on failure, so the handle opened above is released either way.
            db.close();
        }
        return collectionToReturn;
    }
    @Override
    public SimpleTask AddAsync(T addThis, ISimpleTaskResultHandler additionResultHandler) {
        // Copied into a final local so that the anonymous task can capture it.
        final T item = addThis;
        SimpleTask task = new SimpleTask(additionResultHandler) {
            @Override
            protected void Run(SimpleTaskResult result) {
                result.id = Add(item);
                // insertWithOnConflict returns -1 on failure, so success is false exactly when no
                // row was inserted.
                result.success = result.id != -1;
            }
        };
        task.execute();
        return task;
    }

    @Override
    public synchronized int Add(T addThis) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The primary key is left out of these values, so the autoincrement column assigns the new
        // id.
        ContentValues values = PopulateValueForColumn(addThis);
        long rowId = db.insertWithOnConflict(_tableName, null, values, SQLiteDatabase.CONFLICT_FAIL);
        db.close();
        // The long row id is narrowed to int before it is returned.
        return (int)rowId;
    }

    @Override
    public SimpleTask UpdateAsync(T updateThis, ISimpleTaskResultHandler updateResultHandler){
        final T item = updateThis;
        SimpleTask task = new SimpleTask(updateResultHandler) {
            @Override
            protected void Run(SimpleTaskResult result) {
                // Run sets no result fields, so result.success stays false; a failure shows up
                // only as result.error, which SimpleTask.call sets.
                Update(item);
            }
        };
        task.execute();
        return task;
    }

    @Override
    public synchronized void Update(T updateThis) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLRepositoryColumn pkc = GetPrimaryKeyColumn();
        // The key field must hold an Integer or int; null or 0 means the object was never inserted
        // and is rejected.
        Integer primaryKeyValue = (Integer) GetValueFrom(updateThis, pkc);
        if (primaryKeyValue == null || primaryKeyValue.equals(0)){
            throw new RuntimeException("Illegal attempt to update record with no primary key.");
        }
        String whereClause = pkc.Name + " = "+ primaryKeyValue;
        // Overwrites every non-key column of the matching row with the object's current field
        // values.
        db.update(_tableName, PopulateValueForColumn(updateThis), whereClause, null);
        db.close();
    }

    @Override
    public SimpleTask DeleteAsync(T deleteThis, ISimpleTaskResultHandler deletionResultHandler){
        final T item = deleteThis;
        SimpleTask task = new SimpleTask(deletionResultHandler) {
            @Override
            protected void Run(SimpleTaskResult result) {
                Delete(item);
            }
        };
        task.execute();
        return task;
    }

    @Override
    public synchronized void Delete(T deleteThis) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLRepositoryColumn pkc = GetPrimaryKeyColumn();
        // Same key rule as Update: null or 0 throws before anything is deleted.
        Integer primaryKeyValue = (Integer) GetValueFrom(deleteThis, pkc);
        if (primaryKeyValue == null || primaryKeyValue.equals(0)){
            throw new RuntimeException("Illegal attempt to delete record with no primary key.");
        }
        String whereClause = pkc.Name + " = "+ primaryKeyValue;
        db.delete(_tableName, whereClause, null);
        db.close();
    }

    @Override
    public FetchTask<ArrayList<T>> GetAllForAsync(final IPredicate<T> predicate, IFetchTaskResultHandler<ArrayList<T>> handler) {
        FetchTask<ArrayList<T>> task = new FetchTask<ArrayList<T>>(handler) {
            @Override
            protected ArrayList<T> Get() {
                return GetAllFor(predicate);
            }
        };
        task.execute();
        return task;
    }

    @Override
    public ArrayList<T> GetAllFor(IPredicate<T> predicate){
        // Loads the full table and then keeps matches in cursor order; an empty table gives an
        // empty list.
        ArrayList<T> all = GetAll();
        ArrayList<T> result = new ArrayList<T>();
        for (T item : all) {
            if (predicate.Evaluate(item)){
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public FetchTask<T> GetFirstForAsync(final IPredicate<T> predicate, IFetchTaskResultHandler<T> handler) {
        FetchTask<T> task = new FetchTask<T>(handler) {
            @Override
            protected T Get() {
                return GetFirstFor(predicate);
            }
        };
        task.execute();
        return task;
    }
    @Override
    public T GetFirstFor(IPredicate<T> predicate){
        // Returns the first match in cursor order, or null when no row matches.
        ArrayList<T> all = GetAll();

        for (T item : all) {
            if (predicate.Evaluate(item)){
                return item;
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds the table from the current columns only; for example, id as IntegerPrimaryKey and
        // name as String give "create table T(id integer primary key autoincrement, name TEXT)".
        String createTableScript = "create table " + _tableName + "(";
        ArrayList<SQLRepositoryColumn> columns = GetCurrentColumns();
        for(int i=0; i < columns.size(); i++){
            createTableScript +=  columns.get(i).Name + " ";
            createTableScript +=  GetSQLiteTypeFrom(columns.get(i).Type);
            if (i  != columns.size() - 1){
                createTableScript += ", ";
            }
        }
        createTableScript += ")";
        sqLiteDatabase.execSQL(createTableScript);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int currentVersion, int newVersion){
        for (SQLRepositoryColumn column : this.GetColumns()) {
            // Columns added after currentVersion, up to newVersion, are altered in; removed columns
            // are left in place.
            if (column.VersionColumnWasAdded > currentVersion && column.VersionColumnWasAdded <= newVersion) {
                String addColumnScript = "ALTER TABLE " + _tableName + " ADD " + column.Name + " " + GetSQLiteTypeFrom(column.Type);
                sqLiteDatabase.execSQL(addColumnScript);
            }
        }
    }

    /**
     * Boolean and Integer share SQLite's integer storage; only IntegerPrimaryKey carries the
     * autoincrement key clause.
     */
    private String GetSQLiteTypeFrom(SQLRepositoryColumnDataType type){
        String result;
        switch (type) {
            case Boolean:
            case Integer:
                result = "integer";
                break;
            case IntegerPrimaryKey:
                result = "integer primary key autoincrement";
                break;
            case Real:
                result = "real";
                break;
            case String:
                result = "TEXT";
                break;
            default:
                throw new RuntimeException("Unexpected column type.");
        }
        return result;
    }

    private ContentValues PopulateValueForColumn(T item){
        ContentValues values = new ContentValues();
        // This call also forces GetCurrentColumns to build _currentColumns before the loop below
        // reads it.
        SQLRepositoryColumn ignoredColumn = GetPrimaryKeyColumn();
        for (SQLRepositoryColumn column : _currentColumns) {
            //Ignore primary key columns
            if (column != ignoredColumn) {
                Object value = GetValueFrom(item, column);
                switch (column.Type) {
                    case Integer:
                        values.put(column.Name, (Integer) value);
                        break;
                    case Real:
                        values.put(column.Name, (Double) value);
                        break;
                    // Reached only by an IntegerPrimaryKey column that is not flagged
                    // IsPrimaryKey, because the flagged one was skipped above.
                    case IntegerPrimaryKey:
                        throw new RuntimeException("Illegal attempt to update primary key.");
                    case String:
                        values.put(column.Name, (String) value);
                        break;
                    case Boolean:
                        Integer booleanAsInt = 0;
                        // A null Boolean field value fails here on unboxing; true is stored as 1
                        // and false as 0.
                        if ((Boolean) value){
                            booleanAsInt = 1;
                        }
                        values.put(column.Name, booleanAsInt);
                        break;
                    default:
                        throw new RuntimeException("Unrecognized column type.");
                }
            }
        }
        return values;
    }

    private Object GetValueFrom(T item, SQLRepositoryColumn column) {
        Object result;
        try {
            // getField finds only public fields, and any lookup or access failure is rethrown as a
            // RuntimeException.
            result = _type.getField(column.Property).get(item);
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
        return result;
    }
}
