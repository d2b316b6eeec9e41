/*
 * Lists the inspection photos stored at the root of external storage and shows the one the user
 * taps. Names that start with imginsp and end in .jpg are collected once in onCreate, sorted and
 * shown in the list. A tap decodes that file into the image view.
 */
package com.talrano.smartsales;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrano.autoshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class visoraverias extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visor);
        final ArrayList<String> fotos = new ArrayList<String>();
        File[] archivos = Environment.getExternalStorageDirectory().listFiles();
        // listFiles returns null when the directory can't be read; the list then stays empty.
        if (archivos != null) {
            for (File archivo : archivos) {
                // The match is case-sensitive, so upper-cased names such as IMGINSP… are left out.
                if (archivo.getName().startsWith("imginsp") && archivo.getName().endsWith(".jpg")) {
                    fotos.add(archivo.getName());
                }
            }
        }
        // Sorting is plain string order, so imginspA_1.jpg comes before imginspB_2.jpg.
        Collections.sort(fotos);
        final ImageView imagen = (ImageView) findViewById(R.id.imagenAveria);
        ListView lista = (ListView) findViewById(R.id.listaImagenes);
        lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fotos));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // decodeFile returns null for a missing or unreadable file, which clears the
                // image.
                imagen.setImageBitmap(BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), fotos.get(position)).getPath()));
            }
        });
    }
}
