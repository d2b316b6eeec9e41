/*
 * Lets the user draw a signature with a finger and saves it as a PNG at the root of external
 * storage. onCreate finds the Firma view from the layout and wires the save button, which builds a
 * file name from the intent extras tipo, documento and concesionario. Firma collects touch points
 * into one Path and renders itself into a bitmap when asked. The activity finishes only when the
 * write succeeds; an IOException keeps it open and shows an error toast.
 */
package com.talrano.smartsales;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talrano.autoshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureSignatureActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        final Firma firma = (Firma) findViewById(R.id.firma);
        Button btnGuardar = (Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A missing extra is concatenated as the text null. Example: tipo conductor,
                // documento DOC7 and concesionario CON9 give firma_conductor_DOC7_CON9.png.
                String nombre = "firma_" + getIntent().getStringExtra("tipo") + "_" + getIntent().getStringExtra("documento")
                        + "_" + getIntent().getStringExtra("concesionario") + ".png";
                try {
                    FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), nombre));
                    // PNG is lossless, so the quality value 100 has no effect.
                    firma.imagen().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    Toast.makeText(getApplicationContext(), "Firma guardada: " + nombre, Toast.LENGTH_LONG).show();
                    finish();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "No se pudo guardar la firma", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Every stroke goes into a single Path that nothing resets, so strokes pile up for as long as
     * the view lives.
     */
    public static class Firma extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint();

        public Firma(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event starts a new stroke without joining it to the last one. Every other
            // action, including up and cancel, extends the stroke to the event point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps receiving its later move
            // events.
            return true;
        }

        /**
         * draw paints the background and then calls onDraw, so the bitmap holds the strokes at the
         * view's laid-out size.
         */
        Bitmap imagen() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
