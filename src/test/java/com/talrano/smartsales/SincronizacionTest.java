/*
 * Checks the background sync between the main screen, the local database and Portal. It covers
 * location reports, certification upload, and inspection photo registration, upload, counting and
 * failure handling, plus profile photo upload. Tests feed events through bridge calls, location
 * shadows and camera results. They then wait with esperar until the results show up in Portal's
 * maps, Portal's FTP file system or the inspeccionimagenes rows.
 */
package com.talrano.smartsales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.talrano.autoshow.R;
import com.talrano.smartsales.library.DatabaseHandler;

import org.junit.Test;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Portal;

public class SincronizacionTest extends Dispositivo {

    /**
     * Returns estado/nroimagen for the row with this image path: S/1 once sent and counted, X/
     * after an error with no count, or "" when no row exists.
     */
    private static String estadoFoto(Activity a, String imagen) {
        try (DatabaseHandler db = new DatabaseHandler(a); Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT estado || '/' || ifnull(nroimagen, '') FROM inspeccionimagenes WHERE imagen = ?", new String[] { imagen })) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /** An inspection photo taken and returned, its upper-cased name linked to it as the device's storage resolves it. */
    private static Intent fotoTomada(smartsales a, String accion) throws Exception {
        ok(a, "performClick", accion);
        Intent pedido = camara(a);
        Files.createSymbolicLink(new File(SD, salida(pedido).getName().toUpperCase()).toPath(), salida(pedido).toPath());
        // The result is delivered only after the file and its upper-cased link exist.
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, null);
        return pedido;
    }

    @Test
    public void ubicacionSeReportaParaElUsuario() throws Exception {
        smartsales a = portal("inspector2");
        LocationManager lm = (LocationManager) a.getSystemService(Activity.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(4.65);
        loc.setLongitude(-74.05);
        // The main looper must idle before the simulated location reaches the screen's listener.
        shadowOf(lm).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
        ok(a, "ubicacion", "x");
        // The position is recorded for this user as latitude,longitude, and the success dialog is
        // titled !!Importante.
        assertEquals("4.65,-74.05", Portal.posiciones.get("inspector2"));
        assertEquals("!!Importante", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A user that Portal doesn't know gets an Error dialog, and no position is recorded.
        smartsales otro = portal("nadie");
        ok(otro, "ubicacion", "x");
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(Portal.posiciones.containsKey("nadie"));

        // Turning the provider on and then off fires the provider-disabled callback, which shows
        // the GPS warning.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Usted ha iniciado sin conexion GPS, Activelo para poder continuar", dialogo());
    }

    @Test
    public void certificacionSeEnviaUnaVezYSoloEnLinea() throws Exception {
        smartsales a = portal("vendedor1");
        DatabaseHandler db = new DatabaseHandler(a);
        Portal.caido = true;
        try {
            ok(a, "certificacion", "C55", "VINCERT1", "3", "12", "vendedor1");
            // Gives background sending time to try while Portal is down; the record must stay
            // unsent locally.
            Thread.sleep(6500);
            assertEquals(1, db.traerCertificacionesTrazabilidad().getCount());
        } finally {
            Portal.caido = false;
        }
        // Once Portal is back, the record arrives with user, vin, id, row and position in that
        // order.
        esperar(() -> Portal.certificaciones.stream().anyMatch(c -> c.endsWith(";vendedor1;VINCERT1;C55;3;12")));
        // After a further wait there is still exactly one copy, so a sent certification is never
        // sent again and no local row stays unsent.
        Thread.sleep(5500);
        assertEquals(1, Portal.certificaciones.stream().filter(c -> c.contains(";VINCERT1;C55;")).count());
        assertEquals(0, db.traerCertificacionesTrazabilidad().getCount());
    }

    @Test
    public void fotoDeInspeccionSeRegistraSubeYSeCuenta() throws Exception {
        smartsales a = portal("inspector2");
        File foto = salida(fotoTomada(a, "a17XXb3XXVINFOTO1"));
        // The photo is written at the root of storage, named imginsp, then part of the action
        // string, then 32 lower-case hex digits and .jpg.
        assertEquals(SD, foto.getParentFile());
        String nombre = foto.getName();
        assertTrue(nombre.matches("imginspVINFOTO1_[0-9a-f]{32}\\.jpg"));
        assertEquals("Se ha agregado la Foto: " + nombre, dialogo());

        // A cancelled capture must leave no Portal entry and no local row.
        ok(a, "performClick", "a19XXb3XXVINOTRO");
        Intent cancelado = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(cancelado, Activity.RESULT_CANCELED, null);
        assertFalse(Portal.fotos.containsKey(salida(cancelado).getName().toLowerCase()));
        assertEquals("", estadoFoto(a, "/" + salida(cancelado).getName().toUpperCase()));

        // The row stores "/" plus the upper-cased name and must reach S with a count of 1.
        esperar(() -> estadoFoto(a, "/" + nombre.toUpperCase()).equals("S/1"));
        assertEquals("1", Portal.nroImagenes.get("a17XXb3XXVINFOTO1"));
        // The FTP copy under /beta/imagenes, with the upper-cased name, must match the file byte
        // for byte.
        FileEntry subida = (FileEntry) Portal.ftp.getEntry("/beta/imagenes/" + nombre.toUpperCase());
        assertArrayEquals(Files.readAllBytes(foto.toPath()), subida.createInputStream().readAllBytes());
        assertEquals("a17XXb3XXVINFOTO1", Portal.fotosCargadas.get(nombre.toLowerCase()));

        // A second photo for the same action raises the reported count to 2.
        fotoTomada(a, "a17XXb3XXVINFOTO1");
        esperar(() -> "2".equals(Portal.nroImagenes.get("a17XXb3XXVINFOTO1")));

        // Request code 3 with a data bitmap must show that thumbnail in imgView.
        a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) a.findViewById(R.id.imgView)).getDrawable());
    }

    @Test
    public void fotoSinArchivoQuedaEnErrorYNoSeSube() throws Exception {
        smartsales a = portal("inspector2");
        ok(a, "performClick", "a18XXb3XXVINFALTA");
        Intent pedido = camara(a);
        String nombre = "/" + salida(pedido).getName().toUpperCase();
        // RESULT_OK arrives with no file written, so the row must end in X with no count, no
        // upload and no count report.
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, null);
        esperar(() -> estadoFoto(a, nombre).equals("X/"));
        assertFalse(Portal.ftp.exists("/beta/imagenes" + nombre));
        assertFalse(Portal.nroImagenes.containsKey("a18XXb3XXVINFALTA"));

        pedido = fotoTomada(a, "a18XXb3XXVINFALTA");
        // Removing Portal's record of the photo after it is taken makes the later step fail, and
        // the last toast must end with Cod (01).
        Portal.fotos.remove(salida(pedido).getName().toLowerCase());
        esperar(() -> {
            // Idling inside the poll lets toasts posted from background work reach the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getTextOfLatestToast().endsWith("Cod (01).");
        });
    }

    @Test
    public void fotoDePerfilSubeYCambiaElPerfil() throws Exception {
        smartsales a = portal("vendedor1");
        ok(a, "performFoto", "vendedor1");
        Intent pedido = camara(a);
        String nombre = salida(pedido).getName();
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, null);
        // A profile photo must show the sign-in-again dialog, be recorded for the user and land
        // under /trazabilidad/users/img/ with the same name.
        assertEquals("Se ha cambiado la foto de su perfil, por favor cierre sesión y vuelva ingresar", dialogo());
        assertEquals(nombre, Portal.fotosPerfil.get("vendedor1"));
        assertTrue(Portal.ftp.isFile("/trazabilidad/users/img/" + nombre));
    }
}
