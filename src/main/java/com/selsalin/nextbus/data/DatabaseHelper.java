package com.selsalin.nextbus.data;

import android.content.Context;

import com.selsalin.nextbus.utils.AppProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the stop database shipped in the assets into the app's database folder.
 */
public class DatabaseHelper {
    private final Context context;
    private final String dbName;

    public DatabaseHelper(Context context) {
        this.context = context;
        this.dbName = AppProperties.getInstance(context).getDBName();
    }

    /**
     * Only the presence of the file is checked, not its content.
     */
    public boolean checkIfDatabaseExist() {
        return context.getDatabasePath(dbName).exists();
    }

    /**
     * Copies the asset under a temporary name first, so an interrupted copy is never taken for the
     * database.
     */
    public void createStopDatabase() throws IOException {
        File target = context.getDatabasePath(dbName);
        File temp = new File(target.getPath() + ".tmp");
        // The database folder may not exist before the first database is made.
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(dbName);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Only a complete copy is renamed; a failed rename is reported as IOException.
        if (!temp.renameTo(target)) {
            throw new IOException("cannot install " + target);
        }
    }
}
