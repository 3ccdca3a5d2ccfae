/*
 * Keeps the favourite program ids in a local SQLite table whose one integer column is the primary
 * key, reached through one shared helper instance. Each read, insert or delete opens the database,
 * does one operation and closes it again.
 */
package es.oblerio.canalsurtv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

public class DBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CanalSurTV.db";
    private static final String TABLA_PROGRAMAS_FAVORITOS = "PROGRAMAS_FAVORITOS";
    private static final String ID_PROGRAMA = "ID_PROGRAMA";
    private static DBHelper instance = null;

    /**
     * Result codes returned by altaProgramaFavorito.
     */
    public static final int OK = 0;
    public static final int CLAVE_DUPLICADA= 1;
    public static final int ERROR_SQL = 2;

    /**
     * Creates the instance on first use; synchronized so two threads can't each build one, and
     * built on the application context so it doesn't keep an activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBHelper(context.getApplicationContext());

        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "CREATE TABLE "+TABLA_PROGRAMAS_FAVORITOS+" ("+
                ID_PROGRAMA + " INTEGER PRIMARY KEY)";

        db.execSQL(create);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads every row into a set; an empty table gives an empty set.
     */
    public HashSet<Integer> getProgramasFavoritos()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLA_PROGRAMAS_FAVORITOS, null);
        HashSet<Integer> programas = new HashSet<Integer>();
        int i = c.getColumnIndex(ID_PROGRAMA);
        while(c.moveToNext()) {
            programas.add(c.getInt(i));
        }

        c.close();
        db.close();
        return programas;
    }

    /**
     * Returns OK on insert, CLAVE_DUPLICADA when the id is already stored (primary-key violation),
     * or ERROR_SQL on any other SQL failure. The constraint exception is caught first because it
     * is a subclass of SQLException. The database is closed in every case.
     */
    public int altaProgramaFavorito(int idPrograma)
    {
        int error;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues(1);

        values.put(ID_PROGRAMA, idPrograma);

        try {
            db.insertOrThrow(TABLA_PROGRAMAS_FAVORITOS, null, values);
            error = OK;
        } catch(SQLiteConstraintException e) {
            error = CLAVE_DUPLICADA;

        } catch(SQLException e) {
            error = ERROR_SQL;

        } finally {
            db.close();
        }

        return error;
    }

    /**
     * Deletes the row if present; always returns true, also when the id wasn't stored.
     */
    public boolean bajaProgramaFavorito(int idPrograma)
    {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = ID_PROGRAMA + " = ?";

        String []whereArgs = { Integer.toString(idPrograma) };

        db.delete(TABLA_PROGRAMAS_FAVORITOS, whereClause, whereArgs);

        db.close();

        return true;
    }


}
