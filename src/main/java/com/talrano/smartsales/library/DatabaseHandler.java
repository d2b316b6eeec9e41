/*
 * Keeps a local SQLite queue of certifications and inspection photos waiting to be sent. A
 * certification is added with a timestamp and enviado 0, read back while unsent, and marked sent
 * by vin and id. A photo row moves through estado P, E, S and X, keyed by vin and image path. For
 * groups of sent photos that still lack a reported count, the code lists the count and then stamps
 * it onto those rows.
 */
package com.talrano.smartsales.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smartsales";
    /**
     * The version is 1 and onUpgrade is empty, so a schema change made here reaches only fresh
     * installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so adding the same certification twice stores two rows.
        db.execSQL("CREATE TABLE certificaciones (fecha TEXT, usuario TEXT, vin TEXT, idcertificacion TEXT, fila TEXT, posicion TEXT, enviado INTEGER DEFAULT 0)");
        // estado: P por enviar, E enviando, S enviada, X error de envio; nroimagen: conteo ya reportado
        db.execSQL("CREATE TABLE inspeccionimagenes (idinspeccion TEXT, imagen TEXT, vin TEXT, zona TEXT, descripcion TEXT, estado TEXT DEFAULT 'P', nroimagen TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCertificacion(String idcertificacion, String vin, String fila, String posicion, String usuario) {
        ContentValues values = new ContentValues();
        // The timestamp uses the device's local time, the default locale and minute precision.
        values.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime()));
        values.put("usuario", usuario);
        values.put("vin", vin);
        values.put("idcertificacion", idcertificacion);
        values.put("fila", fila);
        values.put("posicion", posicion);
        getWritableDatabase().insert("certificaciones", null, values);
    }

    public Cursor traerCertificacionesTrazabilidad() {
        // Only rows with enviado 0 are returned. The caller owns the cursor and must close it.
        return getReadableDatabase().rawQuery("SELECT fecha, usuario, vin, idcertificacion, fila, posicion FROM certificaciones WHERE enviado = 0", null);
    }

    public void actCertificacion(String vin, String idcertificacion) {
        // Every row that matches both vin and id is marked, duplicates included.
        getWritableDatabase().execSQL("UPDATE certificaciones SET enviado = 1 WHERE vin = ? AND idcertificacion = ?", new Object[] { vin, idcertificacion });
    }

    public void addInspeccionImage(String idinspeccion, String imagen, String vin, String zona, String descripcion) {
        ContentValues values = new ContentValues();
        values.put("idinspeccion", idinspeccion);
        values.put("imagen", imagen);
        values.put("vin", vin);
        values.put("zona", zona);
        values.put("descripcion", descripcion);
        getWritableDatabase().insert("inspeccionimagenes", null, values);
    }

    public Cursor traerInspeccionesimagenes() {
        // Only P rows are returned, so a row moved to E, S or X is never listed here again.
        return getReadableDatabase().rawQuery("SELECT imagen, vin, idinspeccion FROM inspeccionimagenes WHERE estado = 'P'", null);
    }

    public void actInspeccionimagenenv(String vin, String imagen) {
        estadoImagen("E", vin, imagen);
    }

    public void actInspeccionimagen(String vin, String imagen) {
        estadoImagen("S", vin, imagen);
    }

    public void actInspeccionimagenerr(String vin, String imagen) {
        estadoImagen("X", vin, imagen);
    }

    private void estadoImagen(String estado, String vin, String imagen) {
        // Changes every row with this vin and image path, so duplicate registrations change
        // together.
        getWritableDatabase().execSQL("UPDATE inspeccionimagenes SET estado = ? WHERE vin = ? AND imagen = ?", new Object[] { estado, vin, imagen });
    }

    public Cursor traerInspeccionesnroimagenes() {
        // Groups S rows by vin and inspection and keeps only groups with at least one row whose
        // nroimagen is still null. SUM of the null test counts those rows. COUNT(*) counts all S
        // rows in the group, so one stamped row and one new row report 2.
        return getReadableDatabase().rawQuery("SELECT vin, COUNT(*), idinspeccion FROM inspeccionimagenes WHERE estado = 'S' GROUP BY vin, idinspeccion HAVING SUM(nroimagen IS NULL) > 0", null);
    }

    public void actInspeccionimagennro(String vin, String nroimagenes) {
        // Filters by vin only, not by inspection, and touches only S rows still missing a count.
        // Rows stamped earlier keep their older count.
        getWritableDatabase().execSQL("UPDATE inspeccionimagenes SET nroimagen = ? WHERE vin = ? AND estado = 'S' AND nroimagen IS NULL", new Object[] { nroimagenes, vin });
    }
}
