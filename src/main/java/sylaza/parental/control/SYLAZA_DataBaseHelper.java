/*
 * Keeps a local SQLite database that starts life as a bundled asset named ParentControlDB. It
 * serves queries, inserts and deletes over two tables: parentcontrol (package name plus an ischeck
 * flag) and childrequest (package name plus a time string). Callers run createDatabase first,
 * which copies the asset only when no file exists at DB_PATH + DB_NAME, and then openDatabase,
 * which opens that file into myDataBase. The query and write methods mostly go through
 * SQLiteOpenHelper's getWritableDatabase on the same database name. DB_PATH is static and
 * rewritten by each constructor, so every instance shares the last value set.
 */
package sylaza.parental.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import sylaza.parental.control.ModelFol.SYLAZA_ModelPackageInfo;

public class SYLAZA_DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Stays empty until the first constructor runs; checkDatabase, copyDatabase and openDatabase
     * all build their file path from it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "ParentControlDB";
    String TableMain = "parentcontrol", TableRequest = "childrequest";
    String ID = "id", PACKAGENAME = "packagename", ISCHECK = "ischeck", TIME = "time";

    private SQLiteDatabase myDataBase;
    private Context myContext;

    public SYLAZA_DataBaseHelper(Context context) {
        // Version 10 is passed to SQLiteOpenHelper, which compares it with the version stored in
        // the file to decide whether onUpgrade runs.
        super(context, DB_NAME, null, 10);
        // From API 17 the databases folder is taken from the application's dataDir; older builds
        // assemble the same folder from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Copies the bundled database from assets when it is not yet on the device. */
    public void createDatabase() throws IOException {
        // The check only tests whether the file exists, so an existing file is never overwritten
        // by the asset.
        boolean dbExist = checkDatabase();
        if (dbExist) {
        } else {
            // Opening through the helper first creates the databases directory and a file there,
            // so the FileOutputStream in copyDatabase can open the target path; the copy then
            // overwrites that file.
            this.getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Boolean checkDatabase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        if (dbFile.exists()) {
            Log.e("AAA", "exists");
        } else {
            Log.e("AAA", "Not exists");
        }
        return dbFile.exists();
    }

    private void copyDatabase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        // The asset is copied in 10-byte chunks until read returns -1; a 25-byte asset, for
        // example, is written as 10, 10 and then 5 bytes.
        byte[] buffer = new byte[10];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDatabase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // The file is opened read-write (no OPEN_READONLY flag) and without localized collators,
        // and the handle is kept in myDataBase until close().
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        // Both the handle from openDatabase and the helper's own connection are closed; myDataBase
        // is null when openDatabase was never called.
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    public Cursor getAlldata() throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        // Null selection arguments return every row, and the columns come back in the order id,
        // packagename, ischeck, so callers can read them by index 0 to 2.
        Cursor cursor = db.query(TableMain, new String[]
                        {ID, PACKAGENAME, ISCHECK},
                null, null, null, null, null);
        return cursor;
    }
    public Cursor getAllReq(){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.query(TableRequest,new String[]
                        {ID,PACKAGENAME,TIME},
                null,null,null,null,TIME+" DESC");
        return cursor;
    }

    public Cursor getselModelData(int isCheck) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        // The flag value is bound as a string argument and compared with ischeck, returning only
        // rows whose flag equals it.
        Cursor cursor = db.query(TableMain, new String[]
                        {ID, PACKAGENAME, ISCHECK}, ISCHECK + "=?",
                new String[]{String.valueOf(isCheck)},
                null, null, null);
        return cursor;
    }

    public Cursor getselReq(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TableRequest, new String[]
                        {ID, PACKAGENAME, TIME},
                PACKAGENAME + "=?", new String[]{packageName},
                null, null, null);
        return cursor;
    }

    public int updateisCheck(int id, int isCheck) {
        // The update goes through a second helper instance: it creates or copies the file, opens
        // its own myDataBase, writes, and closes. This instance's connection is not used.
        SYLAZA_DataBaseHelper myhelper = new SYLAZA_DataBaseHelper(myContext);
        try {
            myhelper.createDatabase();
            myhelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        cv.put(ISCHECK, isCheck);
        // Returns the number of rows changed, which is 0 when no row has that id.
        int no = myhelper.myDataBase.update(TableMain,
                cv, ID + "=?", new String[]{"" + id});
        Log.e("AAA", "Update : " + no);
        myhelper.close();
        return no;
    }

    public int deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in parentcontrol and returns how many were
        // removed.
        int i = db.delete(TableMain, null, null);
        return i;
    }

    public int deleteReq(int Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int a = db.delete(TableRequest, ID + "=?", new String[]{String.valueOf(Id)});
        // A count of 0 means no request row had that id; the user gets a toast, and the 0 is still
        // returned.
        if (a <= 0) {
            SYLAZA_MyUtils.Toast(myContext,"Delete Fail");
        }
        return a;
    }

    public int deleteBlockPackage(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this package name is removed, so duplicate entries for one package all go
        // in a single call.
        int a = db.delete(TableMain, PACKAGENAME + "=?", new String[]{packageName});
        if (a <= 0) {
            SYLAZA_MyUtils.Toast(myContext,"Delete Fail");
        }
        return a;
    }

    public boolean addPackageInfo(SYLAZA_ModelPackageInfo modelPackageInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The stored name is the package of the activity in the model's ResolveInfo.
        String packageName = modelPackageInfo.getResolveInfo().activityInfo.packageName;
        values.put(PACKAGENAME, packageName);
        values.put(ISCHECK, modelPackageInfo.getIscheck());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, which is mapped
        // here to a toast and false.
        long in = db.insert(TableMain, null, values);
        if (in == -1) {
            SYLAZA_MyUtils.Toast(myContext,"Not Added Data");
            return false;
        } else {
            return true;
        }
    }

    public boolean addReq(String packageName, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PACKAGENAME, packageName);
        values.put(TIME, time);
        long in = db.insert(TableRequest, null, values);
        if (in == -1) {
            SYLAZA_MyUtils.Toast(myContext,"Not Added Data");
            return false;
        } else {
            return true;
        }

    }

    public int deletedata(int Id) {
        String id = Integer.toString(Id);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id from parentcontrol, like deleteReq does for childrequest, but without a
        // toast when nothing matched.
        int i = db.delete(TableMain, "id=?", new String[]{id});
        return i;
    }

}
