package com.garlerio.warcraftforumviewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Base store for a SQLite database with a name/value settings table. Subclasses override
 * getStoragePath() and getDatabaseFileName(), because both return null here. They also override
 * getCreateTables() and getTableNames() to add their own tables.
 */
public class DataStorage
{
    /// A tag that can be used with your Log calls in Android
    public final static String TAG = "DataStorage";
    
    /// The version of the database.
    /// Whenever the data structure is modified, increase it here
    /// so the database can be upgraded automatically.
    public final static long VERSION = 1L;

    ///
    /// Settings
    ///
    
    /// A table that contains a list of generic name / value pairs
    protected final static String TABLE_SETTINGS = "settings";
    
    /// The specific setting for the version of the database
    public final static String SETTING_VERSION = "version";
    
    /// The create table command for the settings table
    protected final static String CREATE_TABLE_SETTINGS = 
        "create table " + TABLE_SETTINGS + " (" +
            "_id integer primary key autoincrement, " + 
            "name text collate nocase, " +
            "valueString text, " +
            "valueLong integer);";

    /// A list of create table commands.
    /// It will be used by the database upgrade and / or creation
    /// methods.
    protected String[] CREATE_TABLES = null;
    
    /// Used to drop all tables during database rebuild.
    protected String[] TABLES = null;
    
    /// The database helper class that will handle the database upgrade 
    /// and table creation.
    protected DataStorageHelper m_cDBHelper = null;
    
    /// The database itself
    protected SQLiteDatabase m_cDB = null;
    
    /// The application context
    protected android.content.Context m_cContext = null;
    
    /// the actual path to the data storage location
    protected String STORAGE_PATH = null;
    
    /// The actual data storage file name
    protected String STORAGE_FILE = null;
    
    /// Class constructor
	public DataStorage(android.content.Context cContext)
	{
	    m_cContext = cContext;
	 
	    // Each instance keeps its own arrays; its helper and recreateDatabase() read them.
	    CREATE_TABLES = getCreateTables();
	    TABLES = getTableNames();
	    
	    // These overridable methods run from the base constructor, before any subclass field
	    // initializers. Overrides must not rely on subclass fields.
	    STORAGE_PATH = getStoragePath();
	    STORAGE_FILE = getDatabaseFileName();
	}

	///
	/// This method returns a list of create table commands that will be
	/// used by the database helper
	///
	/// @return an array of create table commands
	protected String[] getCreateTables()
	{
	    String[] sCreateTables = new String[]
            {
                CREATE_TABLE_SETTINGS,
            };
	    
	    return sCreateTables;
	}
	
	///
	/// This method returns a list of table names that will be used for
	/// dropping the tables during a database rebuild
	///
	/// @return an array of table names
	protected String[] getTableNames()
	{
	    String[] sTables = new String[]
            {
                TABLE_SETTINGS
            };
	    
	    return sTables;
	}

	///
    /// This methods needs to be override in order to specify the location
	/// of the database.
	///
	/// @return always null. Override this method to specify the usual storage path.
    protected String getStoragePath()
    {
        return null;
    }
    
	///
    /// This methods needs to be override in order to specify the name of
	/// the database file.
	///
	/// @return always null. Override this method to specify the storage file name.
    protected String getDatabaseFileName()
    {
        return null;
    }

    ///
	/// This method can be used to add any default data during new database
	/// creation
    protected void addDefaultTableData()
    {
        
    }
    
    ///
	/// This method can be used to add more code regarding new database version
	/// creation
    protected void upgradeDatabase(SQLiteDatabase db, int iOldVersion, int iNewVersion)
    {
        
    }

    /// Returns the application's database directory without a trailing slash
    protected String getInternalStoragePath()
    {
        // Asks for the path of a dummy database and cuts off the name. For example,
        // "/data/data/app/databases/temp" becomes "/data/data/app/databases".
        String sPath = m_cContext.getDatabasePath("temp").getAbsolutePath();
        int iPos = sPath.lastIndexOf("temp");
        sPath = sPath.substring(0, iPos);
        if (sPath.endsWith("/"))
            sPath = sPath.substring(0, sPath.length() - 1);
        return sPath;
    }
    
    /// Open the data storage. If the database is not created yet
	/// this method will create the new database and the necessary
	/// tables.
	///
	/// @return true if the operation was a success or false otherwise
	///
    public boolean open()
    {
        boolean bResult = false;
        try
        {
            // mkdir() creates only the last directory level, and its result is ignored. A missing
            // parent shows up later as an open failure.
            File file = new File(STORAGE_PATH);
            file.mkdir();
            m_cDBHelper = new DataStorageHelper(m_cContext);
            m_cDB = m_cDBHelper.getWritableDatabase();
            // Default data is added only when the file was just created, not on every open.
            if (m_cDBHelper.m_bCreatedDatabase)
                addDefaultTableData();
            
            bResult = m_cDB != null;
        }
        catch (SQLException e)
        {
            Log.e("DataStorage.open", "SQLException: " + e.toString());
        }
        return bResult;
    }
    
    /// Close the data storage.
	///
	/// @return true if the operation was a success or false otherwise
	///
    public boolean close()
    {
        boolean bResult = false;
        try
        {
            if (m_cDB != null)
                m_cDB.close();
            m_cDB = null;
            
            bResult = true;
        }
        catch (SQLException e)
        {
            Log.e("DataStorage.close", "SQLException: " + e.toString());
        }
        return bResult;
    }
    
    /// Rebuild the existing database.
	/// This will result of dropping every table and create the whole 
	/// database and tables.
	///
	/// @return true if the operation was a success or false otherwise
	///
    public boolean recreateDatabase()
    {
        boolean bResult = recreateDatabase(m_cDB);
        addDefaultTableData();
        return bResult;
    }

    /**
     * Drops every table listed in TABLES, then recreates them from CREATE_TABLES. All rows are
     * lost, including the stored version setting.
     */
    public boolean recreateDatabase(SQLiteDatabase db)
    {
        boolean bResult = true;
        try
        {
            int iCount = TABLES.length;
            for (int i = 0; i < iCount; i++)
            {
                db.execSQL("DROP TABLE IF EXISTS " + TABLES[i]);
            }
            m_cDBHelper.onCreate(db);
        }
        catch (Exception e)
        {
            Log.log(TAG, "recreateDatabase()", e);
            bResult = false;
        }
        return bResult;
    }
    
    ///
    /// Get one of the settings stored as a string
    ///
    /// @param sName The name of the setting
    /// @param sDefaultValue A default value in case of error
    /// 
    /// @return the found corresponding value
    public String getSettingString(String sName, String sDefaultValue)
    {
        return getSettingString(sName, sDefaultValue, m_cDB);
    }
    
    ///
    /// Get one of the settings stored as a string
    ///
    /// @param sName The name of the setting
    /// @param sDefaultValue A default value in case of error
    /// @param db The database
    /// 
    /// @return the found corresponding value
    public String getSettingString(String sName, String sDefaultValue, 
       SQLiteDatabase db)
    {
        String sValue = null;
        
        String[] sColumns = {"valueString"};
        
        // The name column is declared "collate nocase", so lookups ignore case. If several rows
        // share a name, only the first row returned is used.
        String sSelection = "name=?";
        String[] sSelectionArgs = {sName};
        
        try
        {
            // Runs against the passed db rather than m_cDB, so the helper can read settings before
            // m_cDB is assigned.
            Cursor cursor = db.query(TABLE_SETTINGS, sColumns, 
                sSelection, sSelectionArgs, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    sValue = cursor.getString(0);
                }
                else
                    sValue = sDefaultValue;
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.log(TAG, "getSettingString()", e);
            sValue = sDefaultValue;
        }
        
        return sValue;
    }

    ///
    /// Get one of the settings stored as integer (long)
    ///
    /// @param sName The name of the setting
    /// @param lDefaultValue A default value in case of error
    /// 
    /// @return the found corresponding value
    public long getSettingLong(String sName, long lDefaultValue)
    {
        return getSettingLong(sName, lDefaultValue, m_cDB);
    }

    ///
    /// Get one of the settings stored as integer (long)
    ///
    /// @param sName The name of the setting
    /// @param lDefaultValue A default value in case of error
    /// @param db The database
    /// 
    /// @return the found corresponding value
    public long getSettingLong(String sName, long lDefaultValue, 
            SQLiteDatabase db)
    {
        long lValue = 0;
        
        // Reads only valueLong. A setting name can hold a string and a long in the same row.
        String[] sColumns = {"valueLong"};
        
        String sSelection = "name=?";
        String[] sSelectionArgs = {sName};
        
        try
        {
            Cursor cursor = db.query(TABLE_SETTINGS, sColumns, 
                sSelection, sSelectionArgs, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    lValue = cursor.getLong(0);
                }
                else
                    lValue = lDefaultValue;
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.log(TAG, "getSettingLong()", e);
            lValue = lDefaultValue;
        }
        
        return lValue;
    }

    ///
    /// Store / Update one of the settings stored as a string
    ///
    /// @param sName The name of the setting
    /// @param sValue The value to be stored
    ///
    public void setSettingString(String sName, String sValue)
    {
        setSettingString(sName, sValue, m_cDB);
    }

    ///
    /// Store / Update one of the settings stored as a string
    ///
    /// @param sName The name of the setting
    /// @param sValue The value to be stored
    /// @param db The database
    ///
    public void setSettingString(String sName, String sValue, SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();

        boolean bUpdated = false;

        // Update the existing
        String sWhere = "name=?";
        String[] sWhereArgs = {sName};

        values.put("name", sName);
        values.put("valueString", sValue);
        try
        {
            // Updates first and inserts only when no row matched or the update threw. The name
            // column is not unique, so this update rewrites every row with that name. Failures are
            // swallowed.
            int iResult = db.update(TABLE_SETTINGS, values, sWhere, sWhereArgs);
            if (iResult > 0)
                bUpdated = true;
        }
        catch (Exception e)
        {
        }

        if (!bUpdated)
        {
            // Insert the new
            try
            {
                db.insert(TABLE_SETTINGS, null, values);
            }
            catch (Exception e)
            {
            }
        }
    }

    ///
    /// Store / Update one of the settings stored as integer (long)
    ///
    /// @param sName The name of the setting
    /// @param lValue The value to be stored
    ///
    public void setSettingLong(String sName, long lValue)
    {
        setSettingLong(sName, lValue, m_cDB);
    }

    ///
    /// Store / Update one of the settings stored as integer (long)
    ///
    /// @param sName The name of the setting
    /// @param lValue The value to be stored
    /// @param db The database
    ///
    public void setSettingLong(String sName, long lValue, SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        
        boolean bUpdated = false;
        
        // Update the existing
        String sWhere = "name=?";
        String[] sWhereArgs = {sName};
        
        values.put("name", sName);
        // The row's valueString is left untouched, so the string and long setters can share one
        // name.
        values.put("valueLong", lValue);
        try
        {
            int iResult = db.update(TABLE_SETTINGS, values, sWhere, sWhereArgs);
            if (iResult > 0)
                bUpdated = true;
        }
        catch (Exception e)
        {
        }
        
        if (!bUpdated)
        {
            // Insert the new
            try
            {
                db.insert(TABLE_SETTINGS, null, values);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Every table uses "_id" as its key. Override this per table when a table uses another column.
     */
    protected String getIDField(String sTable)
    {
        String sIDField = "_id";
        return sIDField;
    }

    /// Updates the record with the given ID, or inserts a new one when the ID is 0
    ///
    /// @return the ID of the record
    public long updateRecord(long lID, String sTable, ContentValues values)
    {
        String sIDField = getIDField(sTable);
        
        try
        {
            // An ID of 0 means "new record". A failed insert or update returns -1 to the caller.
            if (lID != 0)
            {
                String sWhere = sIDField + "=?";
                String[] sWhereArgs = {Long.toString(lID)};
                m_cDB.update(sTable, values, sWhere, sWhereArgs);
            }
            else
            {
                lID = m_cDB.insert(sTable, null, values); 
            }
        }
        catch (Exception e)
        {
            Log.log(TAG, "updateRecord(" + sTable + ")", e);
            lID = -1;
        }
        return lID;
    }

    /**
     * Returns null when the query throws. The caller owns and must close a non-null cursor.
     */
    public Cursor getCursor(String sTable, String[] sFields, 
       String sSelection, String[] sSelectionArgs, String sOrderBy)
    {
        Cursor cursor = null;
        try
        {
            cursor = m_cDB.query(sTable, sFields, sSelection, sSelectionArgs, 
                null, null, sOrderBy);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getCursor(" + sTable + ")", e);   
        }
        return cursor;
    }

    public Cursor getRecord(String sTable, String[] sFields, long lID)
    {
        String sIDField = getIDField(sTable);
        
        String sSelection = sIDField + "=?";
        String[] sSelectionArgs = {Long.toString(lID)};
        
        return getCursor(sTable, sFields, sSelection, sSelectionArgs, null);
    }

    protected boolean delete(String sTable, long lID)
    {
        boolean bResult = false;
        String sIDField = getIDField(sTable);

        try
        {
            String sWhere = sIDField + "=?";
            String[] sWhereArgs = {Long.toString(lID)};
            if (m_cDB.delete(sTable, sWhere, sWhereArgs) > 0)
                bResult = true;
        }
        catch (Exception e)
        {
            Log.log(TAG, "delete(" + sTable + ", " + lID + ")", e);
        }
        return bResult;
    }

    protected boolean delete(String sTable, String sSelection, 
       String[] sSelectionArgs)
    {
        boolean bResult = false;
        try
        {
            if (m_cDB.delete(sTable, sSelection, sSelectionArgs) > 0)
                bResult = true;
        }
        catch (Exception e)
        {
            Log.d(TAG, "delete(" + sTable + ")");
        }
        return bResult;
    }
    
    /**
     * Does nothing while the database is not open. Pair each call with endTransaction().
     */
    protected void beginTransaction()
    {
        if (m_cDB != null)
            m_cDB.beginTransaction();
    }

    protected void endTransaction()
    {
        // Commits by default. Pass false to roll back.
        endTransaction(true);
    }

    protected void endTransaction(boolean bCommit)
    {
        if (m_cDB != null)
        {
            if (bCommit)
                m_cDB.setTransactionSuccessful();
            m_cDB.endTransaction();
        }
    }

    protected int countRecords(String sTable)
    {
        return countRecords(sTable, null, null);
    }

    protected int countRecords(String sTable, String sSelection, 
       String[] sSelectionArgs)
    {
        String sIDField = getIDField(sTable);

        int iCount = 0;

        Cursor cursor = null;
        // sSelection is concatenated into the SQL as is; only sSelectionArgs are bound. A null or
        // empty selection counts every row.
        if ((sSelection != null) && (sSelection.length() > 0))
        {
            cursor = m_cDB.rawQuery("SELECT count(" + sIDField +
               ") FROM " + sTable + " WHERE " + sSelection, sSelectionArgs);
        }
        else
        {
            cursor = m_cDB.rawQuery("SELECT count(" + sIDField +
               ") FROM " + sTable, null);
        }
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                iCount = cursor.getInt(0);
            }
            cursor.close();
        }

        return iCount;
    }

    /// The Database Helper class in charge of managing the database
	/// upgrade as well as the database creation.
	///
    public class DataStorageHelper
    {
        public android.content.Context m_cContext = null;
        public boolean m_bCreatedDatabase = false;
        
        /// Class constructor
		/// 
        /// @param context Application context
        DataStorageHelper(android.content.Context context)
        {
            m_cContext = context;
        }

        public void onCreate(SQLiteDatabase db)
        {
            int iCount = CREATE_TABLES.length;
            for (int i = 0; i < iCount; i++)
            {
                db.execSQL(CREATE_TABLES[i]);
            }
        }
        
        public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
        {
            upgradeDatabase(db, iOldVersion, iNewVersion);
        }

        public SQLiteDatabase getWritableDatabase()
        {
            SQLiteDatabase db = null;

            String sFile = STORAGE_PATH + "/" + STORAGE_FILE;
            try
            {
                // Opens an existing file first. A missing file throws SQLiteException, which
                // leaves db null and falls through to creation below.
                db = SQLiteDatabase.openDatabase(sFile, null, 
                   android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);

                // 
                // Check the database version and proceed with database
				// upgrade if necessary
				//
                long lVersion = getSettingLong(SETTING_VERSION, 0, db);
                // A missing version setting reads as 0, so any stored value other than VERSION
                // triggers upgradeDatabase(). The version is then stored so the upgrade runs only
                // once.
                if (lVersion != VERSION)
                {
                    // VERSION is a long but is narrowed to int for the upgrade callback.
                    onUpgrade(db, (int)lVersion, (int)VERSION);
                    setSettingLong(SETTING_VERSION, VERSION, db);
                }
            }
            catch (SQLiteException sqle)
            {
                // database does not exist
            }
            if (db == null)
            {
                try
                {
                    db = SQLiteDatabase.openDatabase(sFile, null, 
                       android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
                    // Tables must exist before the version can be stored in the settings table.
                    onCreate(db);
                    m_bCreatedDatabase = true;
                    setSettingLong(SETTING_VERSION, VERSION, db);
                }
                catch (SQLiteException sqle)
                {
                    Log.log(TAG, "getWritableDatabase()", sqle);
                }
            }

            return db;
        }
        
    }
    
}
