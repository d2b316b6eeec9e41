/*
 * Launches the package's launcher activity under Robolectric and prints every TextView in its
 * window, depth first, with its text and hint.
 */
package com.talrano.smartsales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app here (see README): the stand-ins of stubs/, then the manifest's launcher activity; prints what shows. */
public class Start extends Dispositivo {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; if the package declares none
        // this is null and the next line throws a NullPointerException.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
        // setup() runs create, start and resume, so the layout is inflated and attached before the
        // walk.
        Activity a = Robolectric.buildActivity(clase, lanzador).setup().get();
        System.out.println("Showing: " + a.getClass().getName());
        mostrar(a.getWindow().getDecorView());
    }

    /**
     * Prints a TextView, or any subclass such as Button or EditText, before its children; an unset
     * hint prints as "null".
     */
    private static void mostrar(View v) {
        if (v instanceof TextView) {
            System.out.println("  " + v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\" (" + ((TextView) v).getHint() + ")");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            mostrar(((ViewGroup) v).getChildAt(i));
        }
    }
}
