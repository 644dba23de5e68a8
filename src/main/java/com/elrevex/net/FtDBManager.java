/*
 * Stores schedule rows and device records in a local SQLite database. The constructor opens one
 * writable handle through FtDatabaseHelper, and every method reuses that handle until closeDB.
 * Schedule rows live in tables whose name the caller passes, and device records live in
 * DeviceInfo; both are matched on MasterID for update and delete. Inserts rely on column position
 * while reads rely on column name, so the table layout must keep both in step.
 */
package com.elrevex.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FtDBManager {
    private FtDatabaseHelper helper;
    private SQLiteDatabase db;

    public FtDBManager(Context context) {
        helper = new FtDatabaseHelper(context);
        // Because the database is opened here, a failure to create or open it surfaces from the
        // constructor.
        db = helper.getWritableDatabase();
    }

    public void add(String tableName, List<FtAstromicObject> rowobjects){

        db.beginTransaction();
        try {
            for (FtAstromicObject row_obj : rowobjects) {
                // This insert is positional, so the table's columns must be in exactly this order.
                // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back every row of the batch; an empty list commits nothing.
                db.execSQL("INSERT INTO "+ tableName +" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{row_obj.MasterID,
                        row_obj.iStartYear, row_obj.iStartMonths, row_obj.iStartDay, row_obj.iStartTimes,
                        row_obj.iEndYear,   row_obj.iEndMonths,   row_obj.iEndDay,   row_obj.iEndTimes   });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addDeviceInfo (FtDeviceInfoObject deviceobject){
        db.beginTransaction();
        try {
            // Ten positional values, so DeviceInfo's columns must follow this order, ending with
            // the Setting blob.
            db.execSQL("INSERT INTO " + "DeviceInfo VALUES(?, ?, ?, ?, ?, ?, ?,?,?,?)", new Object[]{deviceobject.MasterID,
                    deviceobject.DeviceId, deviceobject.AstromicTable,deviceobject.DerectLinkFlag,
                    deviceobject.devIP, deviceobject.devPort,deviceobject.p2pIP,deviceobject.cmsIP,
                    deviceobject.p2pIP_Sec,deviceobject.Setting});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The handle is not reopened, so further calls on this manager fail.
     */
    public void closeDB() {
        db.close();
    }

    public void deleteAstromic(FtAstromicObject row){

        // Works on AstromicTable1 only and removes every row with the same MasterID.
        db.delete("AstromicTable1", "MasterID == ?", new String[] {String.valueOf(row.MasterID)});
    }


    public void deleteDevcieInfo (FtDeviceInfoObject deviceInfoObject) {

        db.delete("DeviceInfo", "MasterID == ?", new String[] {String.valueOf(deviceInfoObject.MasterID)});
    }

    /**
     * Reads every row of the named table into new objects and closes the cursor before returning;
     * an empty table gives an empty list.
     */
    public List<FtAstromicObject> query(String tableName) {
        ArrayList<FtAstromicObject> rowobjects = new ArrayList<FtAstromicObject>();
        Cursor c = queryTheCursor(tableName);
        while (c.moveToNext()) {
            FtAstromicObject row_obj = new FtAstromicObject();
            row_obj.MasterID        = c.getInt(c.getColumnIndex("MasterID"));

            row_obj.iStartYear   = c.getShort(c.getColumnIndex("iStartYear"));
            // Months and days come back as int and are narrowed to byte to match the field types.
            row_obj.iStartMonths = (byte)c.getInt(c.getColumnIndex("iStartMonths"));
            row_obj.iStartDay    = (byte)c.getInt(c.getColumnIndex("iStartDay"));
            row_obj.iStartTimes  = c.getInt(c.getColumnIndex("iStartTimes"));

            row_obj.iEndYear      = c.getShort(c.getColumnIndex("iEndYear"));
            row_obj.iEndMonths    = (byte)c.getInt(c.getColumnIndex("iEndMonths"));
            row_obj.iEndDay       = (byte)c.getInt(c.getColumnIndex("iEndDay"));
            row_obj.iEndTimes     = c.getInt(c.getColumnIndex("iEndTimes"));

            rowobjects.add(row_obj);
        }
        c.close();
        return rowobjects;
    }

    public List<FtDeviceInfoObject> queryDeviceInfo() {
        ArrayList<FtDeviceInfoObject> deviceInfoObjects =  new ArrayList<FtDeviceInfoObject>();
        Cursor cursor = queryTheCursor("DeviceInfo");
        while (cursor.moveToNext()) {
            FtDeviceInfoObject deviceobj = new FtDeviceInfoObject();
            deviceobj.MasterID = cursor.getInt(cursor.getColumnIndex("MasterID"));
            deviceobj.DeviceId = cursor.getString(cursor.getColumnIndex("DeviceId"));
            deviceobj.AstromicTable = cursor.getString(cursor.getColumnIndex("AstromicTable"));
            deviceobj.DerectLinkFlag = cursor.getInt(cursor.getColumnIndex("DerectLinkFlag"));
            deviceobj.devIP = cursor.getString(cursor.getColumnIndex("devIP"));
            deviceobj.devPort = cursor.getInt(cursor.getColumnIndex("devPort"));
            deviceobj.p2pIP = cursor.getString(cursor.getColumnIndex("p2pIP"));
            deviceobj.cmsIP = cursor.getString(cursor.getColumnIndex("cmsIP"));
            deviceobj.p2pIP_Sec = cursor.getString(cursor.getColumnIndex("p2pIP_Sec"));
            // Setting is read back as raw bytes, as stored by addDeviceInfo.
            deviceobj.Setting = cursor.getBlob(cursor.getColumnIndex("Setting"));
            deviceInfoObjects.add(deviceobj);
        }
        cursor.close();
        return deviceInfoObjects;
    }

    /**
     * Returns an open cursor over the whole table. Callers own it and must close it, as query and
     * queryDeviceInfo do.
     */
    public Cursor queryTheCursor(String tableName) {
        return db.rawQuery("SELECT * FROM "+tableName, null);
    }

    public void updateDeviceInfo (FtDeviceInfoObject deviceobject) {

        ContentValues cv = new ContentValues();
        cv.put("MasterID",       deviceobject.MasterID);
        cv.put("DeviceId",       deviceobject.DeviceId);
        cv.put("AstromicTable", deviceobject.AstromicTable);
        cv.put("DerectLinkFlag", deviceobject.DerectLinkFlag);
        cv.put("devIP",          deviceobject.devIP);
        cv.put("devPort",        deviceobject.devPort);
        cv.put("p2pIP",          deviceobject.p2pIP);
        cv.put("cmsIP",          deviceobject.cmsIP);
        cv.put("p2pIP_Sec",      deviceobject.p2pIP_Sec);
        cv.put("Setting",       deviceobject.Setting);

        // Rewrites every column of the rows whose MasterID matches; if none match, nothing changes
        // and no row is inserted.
        db.update("DeviceInfo",cv,"MasterID = ?",new String[]{Integer.toString(deviceobject.MasterID)});
    }

    public void updateRecord(String tableName, List<FtAstromicObject> rowobjects) {
        for (int i = 0; i < rowobjects.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("iStartYear",    rowobjects.get(i).iStartYear);
            cv.put("iStartMonths",  String.valueOf(rowobjects.get(i).iStartMonths));
            cv.put("iStartDay",     String.valueOf(rowobjects.get(i).iStartDay));
            cv.put("iStartTimes",   rowobjects.get(i).iStartTimes);

            cv.put("iEndYear",      rowobjects.get(i).iEndYear);
            cv.put("iEndMonths",    String.valueOf(rowobjects.get(i).iEndMonths));
            cv.put("iEndDay",       String.valueOf(rowobjects.get(i).iEndDay));
            cv.put("iEndTimes",     rowobjects.get(i).iEndTimes);

            // Each row is updated on its own with no transaction, so an exception partway through
            // leaves the earlier rows changed. MasterID serves only as the match key, and months
            // and days are written as decimal text, for example byte 7 as "7".
            db.update(tableName, cv, "MasterID = ?", new String[] { Integer.toString(rowobjects.get(i).MasterID)});
        }
    }
}
