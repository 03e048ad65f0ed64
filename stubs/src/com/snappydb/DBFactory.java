// Stand-in for SnappyDB (com.snappydb.DBFactory): opens a named key-value database kept in a folder
// of that name under the app's files folder, so its contents survive a restart.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private DBFactory() {
    }

    public static DB open(Context context, String dbName) throws SnappydbException {
        return new DB(new File(context.getFilesDir(), dbName));
    }
}
