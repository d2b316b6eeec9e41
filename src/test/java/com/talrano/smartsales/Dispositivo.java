/*
 * Shared setup and helpers for the Robolectric tests. Before each test, it starts Portal, points
 * external storage at /mnt/sdcard, sets the device's ANDROID_ID to equipo1 and registers
 * MediaProvider under the media authority. The static helpers build login-style extras, open the
 * main screen, call bridge methods, read the latest dialog, poll for conditions and act as the
 * camera.
 */
package com.talrano.smartsales;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.talrano.autoshow.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubs.MediaProvider;
import stubs.Portal;

/** The device and the host's parts that the tests play: storage at /mnt/sdcard, ANDROID_ID, the media store, the camera. */
@RunWith(RobolectricTestRunner.class)
public abstract class Dispositivo {
    static final File SD = new File("/mnt/sdcard");

    @Before
    public void dispositivo() throws Exception {
        Portal.start();
        SD.mkdirs();
        // The tests read files through this same SD path, so the app and the tests see one
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "equipo1");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Gives the six extras that LoginActivity sets on success, with a fixed password, store,
     * warehouses, modules and route. This lets a test open a screen without logging in.
     */
    static Intent extras(Class<?> destino, String usuario) {
        return new Intent(RuntimeEnvironment.getApplication(), destino).putExtra("LOGINUSER", usuario).putExtra("password", "clave1")
                .putExtra("codtienda", "T01").putExtra("bodegas", "B01").putExtra("modulos", "ventas")
                .putExtra("RUTA", "http://www.portal.example/trazabilidad/index.php");
    }

    /**
     * setup runs create, start and resume, so the screen is live when returned.
     */
    static smartsales portal(String usuario) {
        return Robolectric.buildActivity(smartsales.class, extras(smartsales.class, usuario)).setup().get();
    }

    /** Calls a method of the bridge object "ok", as the portal's pages do. */
    static void ok(Activity a, String metodo, String... args) throws Exception {
        Object ok = shadowOf((WebView) a.findViewById(R.id.webView3)).getJavascriptInterface("ok");
        // Every public method with that name is invoked, including inherited ones and all
        // overloads.
        for (Method m : ok.getClass().getMethods()) {
            if (m.getName().equals(metodo)) {
                m.setAccessible(true);
                // args becomes the parameter list, so its length must match the method's String
                // parameters or invoke throws.
                m.invoke(ok, (Object[]) args);
            }
        }
    }

    static String dialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Polls up to 300 times at 50 ms, about 15 seconds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !condicion.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condicion.getAsBoolean());
    }

    /** The camera app: a small JPEG at the intent's EXTRA_OUTPUT. */
    static Intent camara(Activity a) throws Exception {
        // Takes, and so consumes, the latest intent started for a result.
        Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
        jpeg(salida(pedido));
        return pedido;
    }

    static File salida(Intent pedido) {
        // The EXTRA_OUTPUT Uri's path is used directly as a file path, so the helper expects a
        // file Uri.
        return new File(((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    static void jpeg(File archivo) throws Exception {
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            // Writes a real 4×4 JPEG at quality 90, so the file can later be decoded and compared.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
