package com.welverel.funnyfakechat.fakevideocall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a prebuilt SQLite file from assets into the app's databases folder on first use. It keeps
 * one process-wide open database in a static field.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance = null;
    private static SQLiteDatabase database = null;
    private Context context;

    /**
     * Constructor lưu context dùng để mở cơ sở dữ liệu
     */
    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Phương thức instance trả về đối tượng `DatabaseHelper`
     * Nếu `instance` chưa được khởi tạo, phương thức sẽ tạo một đối tượng `DatabaseHelper` mới với context
     * truyền vào theo tham số của phương thức
     * Cuối cùng, phương thức trả về đối tượng `instance`
     */
    private static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Mở một cơ sở dữ liệu có tên truyền vào theo dirPath.
     *
     * Phương thức sẽ copy cơ sở dữ liệu được cung cấp
     * trong thư mục assets của ứng dụng, và vào thư mục dữ liệu
     * của ứng dụng ở nội bộ thiết bị.
     * Nếu cơ sở dữ liệu có cùng tên đã được tạo trước đó. thì nó sẽ mở cơ sở dử
     * Liệu đấy lên và return về đối tượng SqliteDatabase
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase openDatabase(String dirPath) {
        // The copy-and-open step runs only while instance is null. After the first call,
        // getInstance sets instance, so later calls return the same static database and ignore
        // dirPath.
        if (instance == null) {
            String databaseDir;
            InputStream databaseInput;
            try {
                databaseDir = context.getApplicationInfo().dataDir + "/databases/"; // Đường dẫn tới cơ sở dữ liệu nội bộ thiết bị
                // An existing file is never overwritten, so a newer asset only reaches devices
                // without the copy.
                if (!new File(databaseDir + dirPath).exists()) { // Nếu chưa tạo cơ sở dữ liệu này thì copy từ assets
                    databaseInput = context.getAssets().open(dirPath);
                    File f = new File(databaseDir);
                    if (!f.exists()) {
                        // The asset is opened before this directory is created, so a missing asset
                        // throws before anything is written.
                        f.mkdir();
                    }
                    try (InputStream input = databaseInput; FileOutputStream os = new FileOutputStream(databaseDir + dirPath)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Ghi lại cơ sở dữ liệu đấy vào đường dẫn truyền vào.
                        while ((length = input.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.flush();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DATABAASE//????", e.getMessage());
                // A failed copy is removed and reported: a partial or empty file would be opened
                // now and, since it exists, never copied again.
                context.getDatabasePath(dirPath).delete();
                throw new IllegalStateException(e);
            }
            // Lấy mở cơ sở dữ liệu lên
            database = context.openOrCreateDatabase(dirPath, Context.MODE_PRIVATE, null);
            getInstance(context);
        }
        // Trả về database
        return database;
    }
}
