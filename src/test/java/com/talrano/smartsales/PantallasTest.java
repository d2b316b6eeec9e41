/*
 * Drives the screens end to end under Robolectric against Portal. The tests cover login success
 * and failure, the main screen's page load and location request, and the return to login after a
 * page error or close. They also cover the bridge actions for signatures, messages, vibration, the
 * photo viewer, other apps and video. Each test acts through clicks and bridge calls, then checks
 * the started intents, dialogs, views and system-service shadows.
 */
package com.talrano.smartsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrano.autoshow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;

public class PantallasTest extends Dispositivo {

    /**
     * The click runs the login request on the calling thread, so the result is in place when this
     * returns.
     */
    private static Activity ingresar(String usuario, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginUser)).setText(usuario);
        ((TextView) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void ingresoAbrePortalConSusExtras() {
        Activity login = ingresar("vendedor1", "clave1");
        // getNextStartedActivity removes the intent it returns, so each start can be checked only
        // once.
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(smartsales.class.getName(), i.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The store, warehouses and modules must be the values that Portal's reply gives for
        // vendedor1, passed through unchanged.
        assertEquals("vendedor1|clave1|T01|B01,B02|ventas,inspeccion", String.join("|", i.getStringExtra("LOGINUSER"),
                i.getStringExtra("password"), i.getStringExtra("codtienda"), i.getStringExtra("bodegas"), i.getStringExtra("modulos")));

        smartsales a = Robolectric.buildActivity(smartsales.class, i).setup().get();
        WebView web = a.findViewById(R.id.webView3);
        // The page URL is the route extra plus movil=SI and the user's id and password as query
        // parameters.
        assertEquals("http://www.portal.example/trazabilidad/index.php?movil=SI&userid=vendedor1&password=clave1", shadowOf(web).getLastLoadedUrl());
        LocationManager lm = (LocationManager) a.getSystemService(Activity.LOCATION_SERVICE);
        // Creating the screen must register exactly one network-provider location request.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void claveErradaSeQuedaConElMensaje() {
        Activity login = ingresar("vendedor1", "otra");
        // Null means no activity was started, so the user stays on login.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The shown text is the reply's mensaje, not the no-connection fallback.
        assertEquals("Usuario o contraseña incorrectos", ((TextView) login.findViewById(R.id.login_error)).getText().toString());
    }

    @Test
    public void portalCaidoVuelveAlLoginConLosExtras() {
        smartsales a = portal("vendedor1");
        WebView web = a.findViewById(R.id.webView3);
        // Simulates a host lookup failure while the page loads.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "sin red", "http://www.portal.example/");
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // All six extras go back to login, with RUTA unchanged, so the user can retry without
        // retyping.
        assertEquals(6, i.getExtras().size());
        assertEquals("http://www.portal.example/trazabilidad/index.php", i.getStringExtra("RUTA"));
    }

    @Test
    public void cadaFirmaAbreLaCapturaYGuardaLaImagen() throws Exception {
        smartsales a = portal("vendedor1");
        // Each of the four signature bridge methods must show the two codes joined in a dialog and
        // start the capture screen with tipo and the user.
        for (String tipo : new String[] { "dealer", "receptor", "entrega", "conductor" }) {
            ok(a, "firma" + tipo, "DOC7", "CON9");
            assertEquals("DOC7CON9", dialogo());
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(CaptureSignatureActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(tipo, i.getStringExtra("tipo"));
            assertEquals("vendedor1", i.getStringExtra("LOGINUSER"));
            // Only the conductor case goes on to draw and save; the others stop at checking the
            // intent.
            if (!tipo.equals("conductor")) continue;

            File firma = new File(SD, "firma_conductor_DOC7_CON9.png");
            // Deleting any earlier file makes the length check prove that this run wrote it.
            firma.delete();
            Activity captura = Robolectric.buildActivity(CaptureSignatureActivity.class, i).setup().get();
            View pad = captura.findViewById(R.id.firma);
            long t = SystemClock.uptimeMillis();
            // A down event at (5,5) then a move to (50,40) draws one stroke, so the saved image is
            // not blank.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 40, 0));
            captura.findViewById(R.id.btnGuardar).performClick();
            // length() is 0 for a missing file, so this also checks that the file exists.
            assertTrue(firma.length() > 0);
            assertTrue(captura.isFinishing());
        }
    }

    @Test
    public void mensajeYVibracion() throws Exception {
        smartsales a = portal("vendedor1");
        ok(a, "mensaje", "Revise el inventario");
        assertEquals("Revise el inventario", dialogo());
        ok(a, "vibra", "x");
        // The vibra bridge call must vibrate for 500 ms, whatever argument it gets.
        assertEquals(500, ((ShadowVibrator) shadowOf(a.getSystemService(Vibrator.class))).getMilliseconds());
    }

    @Test
    public void cerrarVuelveAlLogin() throws Exception {
        ActivityController<smartsales> pantalla = Robolectric.buildActivity(smartsales.class, extras(smartsales.class, "vendedor1")).setup();
        smartsales a = pantalla.get();
        // Counts the Timer- threads before closing, so the check below can see the screen's timer
        // stop.
        long timers = timers();
        ok(a, "cerrar", "x");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        pantalla.destroy();
        // Destroying the screen must remove all of its location listeners.
        assertTrue(shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        // A timer thread ends asynchronously, so the test polls until exactly one fewer is
        // running.
        esperar(() -> timers() == timers - 1);
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void visorListaLasFotosDeInspeccionYMuestraLaTocada() throws Exception {
        // Two inspection photos and one other file in a fresh directory test the name filter.
        File dir = Files.createTempDirectory("sd").toFile();
        for (String n : new String[] { "imginspA_1.jpg", "imginspB_2.jpg", "fotoperfilx_3.jpg" }) jpeg(new File(dir, n));
        smartsales a = portal("vendedor1");
        // Storage is switched after the main screen opens, so the viewer reads this directory.
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ok(a, "visorimagenes");
        Intent i = shadowOf(a).getNextStartedActivity();
        Activity visor = Robolectric.buildActivity(visoraverias.class, i).setup().get();
        ListView lista = visor.findViewById(R.id.listaImagenes);
        // Only the two imginsp files pass the filter; after sorting, position 1 is imginspB_2.jpg.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("imginspB_2.jpg", lista.getAdapter().getItem(1));
        // Tapping position 1 must decode that file into the image view.
        lista.performItemClick(null, 1, 1);
        assertNotNull(((ImageView) visor.findViewById(R.id.imagenAveria)).getDrawable());
    }

    @Test
    public void otrasAppsAbrenSoloSiEstanInstaladas() throws Exception {
        smartsales a = portal("vendedor1");
        // Each pair is a bridge method and the package it should launch.
        String[][] apps = { { "chevystar", "com.roadtrack.rtmobile" }, { "waze", "com.waze" } };
        for (String[] app : apps) {
            ok(a, app[0], "x");
            // While the package isn't installed, the call starts nothing.
            assertNull(shadowOf(a).getNextStartedActivity());
            ComponentName main = new ComponentName(app[1], app[1] + ".Main");
            IntentFilter lanzador = new IntentFilter(Intent.ACTION_MAIN);
            lanzador.addCategory(Intent.CATEGORY_LAUNCHER);
            // Registering a launcher activity for the package makes it count as installed, so the
            // second call must start it.
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, lanzador);
            ok(a, app[0], "x");
            assertEquals(app[1], shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void videoSeMuestraYSeCierra() throws Exception {
        smartsales a = portal("vendedor1");
        View video = a.findViewById(R.id.videoView2), cerrar = a.findViewById(R.id.btnCerrar);
        ok(a, "video", "http://www.portal.example/videos/uno.mp4");
        // The video view and the close button both appear, with the given URI loaded.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, cerrar.getVisibility());
        assertEquals("http://www.portal.example/videos/uno.mp4", shadowOf((VideoView) video).getVideoURIString());
        cerrar.performClick();
        // The close button hides itself.
        assertEquals(View.INVISIBLE, cerrar.getVisibility());
        ok(a, "video", "http://www.portal.example/videos/uno.mp4");
        // Tapping the web page must also hide a playing video.
        a.findViewById(R.id.webView3).performClick();
        assertEquals(View.INVISIBLE, video.getVisibility());
    }
}
