/*
 * Gives access to a SQLite scoreboard that ships prebuilt as an app asset. The constructor
 * computes the app's databases folder. If mathgame.db is missing there, it creates the file
 * through the helper, overwrites it with the asset copy and then opens it read-write. Every query
 * method then uses that one held handle, and close releases it. onCreate and onUpgrade do nothing
 * because the schema and any starting rows come from the asset. The score methods give the lowest
 * score, the id of a lowest row, the row count, an insert, an update by id, and the full list
 * ordered by score.
 */
package com.evrenia.mathgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrenia.mathgame.data.Score;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DB_Manager extends SQLiteOpenHelper {
    private static final String DATA_TABLE = "scoreboard";
    /**
     * The path is static and is reset by every constructor, so all instances share the last
     * computed folder.
     */
    private static String DB_PATH = null;
    private static final String DB_NAME = "mathgame.db";
    private static final String ID_FIELD = "id";
    private static final String NAME_FIELD = "name";
    private static final String SCORE_FIELD = "score";
    private static DB_Manager managerInstance = null;
    private Context context;
    private SQLiteDatabase database;

    public DB_Manager(Context context) {
        super(context, DB_NAME, null, 1);
        this.database = null;
        this.context = context;
        // DB_PATH must be set before openDatabase runs, because both openDatabase and the copy
        // build the file path from it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.database = openDatabase();
    }

    /**
     * Lazily creates one shared instance, but the constructor is public too, and each directly
     * built instance opens its own handle.
     */
    public static DB_Manager getInstance(Context context) {
        if (managerInstance == null) {
            managerInstance = new DB_Manager(context);
        }
        return managerInstance;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        String myPath = DB_PATH + DB_NAME;
        // The null check opens the file only once; later calls return the same handle.
        if (this.database == null) {
            createDatabase();
            this.database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return this.database;
    }

    private void createDatabase() {
        String myPath = DB_PATH + DB_NAME;
        File dbFile = new File(myPath);
        if (!dbFile.exists()) {
            // Letting the helper create the file first ensures the folder and file exist before
            // the asset bytes are written over it.
            getReadableDatabase();
            copyDatabase();
        }
    }

    // Copies the prebuilt database from the assets into the databases folder
    private void copyDatabase() {
        try {
            InputStream source = this.context.getAssets().open(DB_NAME);
            String outPath = DB_PATH + DB_NAME;
            OutputStream dest = new FileOutputStream(outPath);
            byte[] buff = new byte[4096];
            while (true) {
                int count = source.read(buff);
                // read returns -1 at the end of the asset, which stops the loop; each pass copies
                // up to 4096 bytes.
                if (count <= 0) {
                    break;
                }
                dest.write(buff, 0, count);
            }
            source.close();
            dest.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public int getMinScore() {
        // An aggregate query always returns one row; on an empty table min(score) is NULL, which
        // getInt reads as 0.
        Cursor cursor = this.database.query(DATA_TABLE, new String[]{"min(score)"}, null, null, null, null, null);
        cursor.moveToFirst();
        int num = cursor.getInt(0);
        cursor.close();
        return num;
    }

    // Returns the id of a row holding the lowest score
    public int getMinId() {
        int score = 0;
        int id = 0;
        Cursor cursorScore = this.database.query(DATA_TABLE, new String[]{"min(score)"}, null, null, null, null, null);
        if (cursorScore != null && cursorScore.getCount() > 0) {
            cursorScore.moveToFirst();
            score = cursorScore.getInt(0);
        }
        cursorScore.close();
        // With tied lowest scores, such as 5, 5 and 9, the id comes from whichever 5 row the query
        // returns first.
        Cursor cursor = this.database.query(DATA_TABLE, new String[]{"id"}, "score=?", new String[]{String.valueOf(score)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public int getCountId() {
        Cursor cursor = this.database.query(DATA_TABLE, new String[]{"count(id)"}, null, null, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void insertScore(String name, int score) {
        ContentValues values = new ContentValues();
        values.put(NAME_FIELD, name);
        values.put(SCORE_FIELD, score);
        this.database.insert(DATA_TABLE, null, values);
    }

    /**
     * Rows are matched by id alone; if no row has the given id, nothing changes.
     */
    public void updateScore(String name, int score, int id) {
        ContentValues values = new ContentValues();
        values.put(NAME_FIELD, name);
        values.put(SCORE_FIELD, score);
        this.database.update(DATA_TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public ArrayList<Score> getScoreCard() {
        ArrayList<Score> scores = new ArrayList<>();
        // All columns are returned with the highest score first, so the list index gives the
        // ranking.
        Cursor cursor = this.database.query(DATA_TABLE, null, null, null, null, null, "score DESC");
        if (cursor.getCount() > 0 && cursor != null) {
            cursor.moveToFirst();
            // The loop walks the rows in query order and builds one Score from each row's name and
            // score columns.
            for (int i = 0; i < cursor.getCount(); i++) {
                scores.add(new Score(cursor.getString(cursor.getColumnIndex(NAME_FIELD)), cursor.getInt(cursor.getColumnIndex(SCORE_FIELD))));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scores;
    }
}
