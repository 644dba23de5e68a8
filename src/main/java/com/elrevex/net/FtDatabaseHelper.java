/*
 * Defines the local SQLite schema through Android's SQLiteOpenHelper. The schema has sixteen
 * tables with the same shape, each holding a start and an end date with a times value, plus one
 * DeviceInfo table for per-device connection details. The helper opens nothing by itself.
 * SQLiteOpenHelper calls onCreate the first time a database is requested and no file exists yet.
 * It calls onUpgrade when the stored version is lower than the one given to the constructor. The
 * public table-name constants are the names other code uses to reach these tables, and onUpgrade
 * relies on them to drop exactly the tables onCreate built.
 */
package com.elrevex.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* Android SQLite 创建数据库继承SQLiteOpenHelper类
*/
public class FtDatabaseHelper extends SQLiteOpenHelper {
	
    /**
     * The version number is stored in the database file. Raising it makes SQLiteOpenHelper call
     * onUpgrade on the next open, which drops and rebuilds every table, so all saved rows are
     * lost.
     */
    private static final int DATABASE_VERSION = 1;//数据库版本  
 
    /**
     * File name used by the one-argument constructor, so every helper built that way shares this
     * single database file in the app's database directory.
     */
    private static final String	DATABASE_NAME = "AstromicDB.db";  	  
    
    /**
     * Each name must stay identical to the bracketed name in its CREATE TABLE statement. onUpgrade
     * drops tables by these constants, and CREATE TABLE has no IF NOT EXISTS, so a mismatch would
     * leave the old table in place and make the rebuild fail with a table-already-exists error.
     */
    public static final String	TABLE_NAME1 = "AstromicTable1";  
    public static final String	TABLE_NAME2 = "AstromicTable2";
    public static final String	TABLE_NAME3 = "AstromicTable3";
    public static final String	TABLE_NAME4 = "AstromicTable4";
    public static final String	TABLE_NAME5 = "AstromicTable5";
    public static final String	TABLE_NAME6 = "AstromicTable6";
    public static final String	TABLE_NAME7 = "AstromicTable7";
    public static final String	TABLE_NAME8 = "AstromicTable8";
    public static final String	TABLE_NAME9 = "AstromicTable9";
    public static final String	TABLE_NAME10 = "AstromicTable10";
    public static final String	TABLE_NAME11 = "AstromicTable11";
    public static final String	TABLE_NAME12 = "AstromicTable12";
    public static final String	TABLE_NAME13 = "AstromicTable13";
    public static final String	TABLE_NAME14 = "AstromicTable14";
    public static final String	TABLE_NAME15 = "AstromicTable15";
    public static final String	TABLE_NAME16= "AstromicTable16";
    
    /**
     * Must match the CREATE TABLE [DeviceInfo] statement, for the same reason as the sixteen names
     * above.
     */
    public static final String Device_INFO = "DeviceInfo";
    /**
     * Passes every argument straight to SQLiteOpenHelper, so a caller can open a different file
     * name or version. A null factory gives standard cursors.
     */
    public FtDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {  
        //必须通过super调用父类的构造函数  
        super(context, name, factory, version);  
    }  
  
    /**
     * Opens AstromicDB.db at DATABASE_VERSION with standard cursors. Construction is cheap: the
     * file is only created or upgraded when a database is first requested.
     */
    public FtDatabaseHelper(Context context) {  
        this(context, DATABASE_NAME, null, DATABASE_VERSION);  
    }  
 
    /**
     * Runs only when no database exists yet. SQLiteOpenHelper wraps this call in a transaction, so
     * if any execSQL throws, none of the tables are kept and the open fails.
     */
    @Override  
    public void onCreate(SQLiteDatabase db) {  
    	// One buffer is reused for all seventeen statements. Each block appends one full CREATE
    	// TABLE, runs it, and the next block empties the buffer first, so execSQL receives exactly
    	// one statement each time.
    	StringBuffer sBuffer = new StringBuffer();
    	
    	// Square brackets quote identifiers in SQLite. MasterID is an AUTOINCREMENT key, so SQLite
    	// does not hand out an id again even after its row is deleted. Each date is split into
    	// year, months and day, followed by an integer times value.
    	sBuffer.append("CREATE TABLE [AstromicTable1] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	  
    	
    	// Empties the previous statement. Without this step the buffer would hold two CREATE
    	// statements run together, which SQLite rejects as a syntax error.
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable2] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	 
    	
    	// Each block differs only in the table name. A schema change has to be repeated in all
    	// sixteen blocks and paired with a higher DATABASE_VERSION, because onCreate never runs
    	// again on an existing database.
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable3] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	      
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable4] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	       
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable5] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	     
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable6] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	  
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable7] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	     
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable8] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	      
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable9] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	      
    
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable10] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());  	
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable11] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());  
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable12] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());   
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable13] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());  	
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable14] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());  
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable15] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	 
    	
    	sBuffer.delete(0, sBuffer.length());
    	sBuffer.append("CREATE TABLE [AstromicTable16] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[iStartYear] SMALLINT,");
    	sBuffer.append("[iStartMonths] SMALLINT,");
    	sBuffer.append("[iStartDay] SMALLINT,");
    	sBuffer.append("[iStartTimes] INTEGER,");
    	sBuffer.append("[iEndYear] SMALLINT,");
    	sBuffer.append("[iEndMonths] SMALLINT,");
    	sBuffer.append("[iEndDay] SMALLINT,");
    	sBuffer.append("[iEndTimes] INTEGER)");
    	db.execSQL(sBuffer.toString());	
    	
    	
    	sBuffer.delete(0, sBuffer.length());
    	// DeviceInfo's ten columns line up one to one, by name, with the public fields of
    	// FtDeviceInfoObject. Setting is a BLOB holding that object's byte array.
    	sBuffer.append("CREATE TABLE [DeviceInfo] (");
    	sBuffer.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
    	sBuffer.append("[DeviceId] VARCHAR,");
    	sBuffer.append("[AstromicTable] VARCHAR,");
    	sBuffer.append("[DerectLinkFlag] INTEGER,");
    	sBuffer.append("[devIP] VARCHAR,");
    	sBuffer.append("[devPort] INTEGER,");
    	sBuffer.append("[p2pIP] VARCHAR,");
    	sBuffer.append("[cmsIP] VARCHAR,");
    	sBuffer.append("[p2pIP_Sec] VARCHAR,");
    	sBuffer.append("[Setting] BLOB)"); 	
    	db.execSQL(sBuffer.toString());
    }  
  
    @Override  
    public void onOpen(SQLiteDatabase db) {  
        // Only delegates. SQLiteOpenHelper calls this on every open, after any create or upgrade
        // has finished.
        super.onOpen(db);  
    }  
 
    /**
     * The version arguments are ignored, so any upgrade, for example 1 to 2 or 1 to 5, has the
     * same effect.
     */
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // Discards data instead of migrating it: every table is dropped, then onCreate rebuilds an
        // empty schema. IF EXISTS lets a drop succeed when a table is absent. This list must name
        // every table onCreate makes, or the rebuild hits a table that still exists, throws, and
        // the upgrade rolls back.
        for (String table : new String[] {TABLE_NAME1, TABLE_NAME2, TABLE_NAME3, TABLE_NAME4, TABLE_NAME5, TABLE_NAME6, TABLE_NAME7, TABLE_NAME8,
                TABLE_NAME9, TABLE_NAME10, TABLE_NAME11, TABLE_NAME12, TABLE_NAME13, TABLE_NAME14, TABLE_NAME15, TABLE_NAME16, Device_INFO}) {
            String sql = "DROP TABLE IF EXISTS "+ table;  
            db.execSQL(sql);  
        }
        //调用onCreate创建新表  
        onCreate(db);  
    }

}
