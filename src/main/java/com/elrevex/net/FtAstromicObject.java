/*
 * Plain row holder for one schedule entry: a MasterID key plus start and end year, month, day and
 * time fields. Its nine fields match, in order, the positional values that FtDBManager.add inserts
 * and the column names that query reads back. MasterID selects the rows for update and delete.
 */
package com.elrevex.net;

public class FtAstromicObject {

    public int MasterID;

    public short iStartYear;
    public byte  iStartMonths;
    public byte  iStartDay;
    public int iStartTimes;

    public short iEndYear;
    public byte  iEndMonths;
    public byte  iEndDay;
    public int iEndTimes;

    public FtAstromicObject() {

    }

    public FtAstromicObject (int MasterID, short iStartYear, byte iStartMonths, byte iStartDay,
                              int iStartTimes, short iEndYear, byte iEndMonths, byte iEndDay, int iEndTimes    ) {
        this.MasterID     = MasterID;

        this.iStartYear   = iStartYear;
        this.iStartMonths = iStartMonths;
        this.iStartDay    = iStartDay;
        this.iStartTimes  = iStartTimes;

        this.iEndYear      = iEndYear;
        this.iEndMonths    = iEndMonths;
        this.iEndDay       = iEndDay;
        this.iEndTimes     = iEndTimes;
    }
}
