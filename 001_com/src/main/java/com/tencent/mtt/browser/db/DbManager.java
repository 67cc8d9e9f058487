package com.tencent.mtt.browser.db;

/** Closes the databases when the browser shuts down: the public and user ones, then the others. */
public class DbManager {
    public static void closeMainDb() {
        DbMaster.closeUserDb();
        DbMaster.closePublicDb();
    }

    public static void closeOtherDbs() {
        ClipboardDbHelper.getInstance().close();
        PedometerDbHelper.getInstance().close();
    }
}
