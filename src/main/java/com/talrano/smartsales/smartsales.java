package com.talrano.smartsales;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talrano.autoshow.R;
import com.talrano.smartsales.library.DatabaseHandler;
import com.talrano.smartsales.library.UserFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;

public class smartsales extends Activity {

	
	static final String[] DESCRIPCION = new String[] { "Afghanistan",
			"Albania", "Algeria", "American Samoa", "Andorra", "Angola",
			"Anguilla", "Antarctica", "Antigua and Barbuda", "Argentina",
			"Armenia", "Aruba", "Australia", "Austria", "Azerbaijan",
			"Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium",
			"Belize", "Benin", "Bermuda", "Bhutan", "Bolivia" };
    public AutoCompleteTextView autoComplete;
    DbAdapter db;
    ArrayList<String> listaErrores = new ArrayList<String>();
    String versioninspeccion = "1.0.0";
    String vin = "";
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Holds the full "XX"-separated argument of the last performClick call. onActivityResult
     * stores it as the inspection id for the new image row and sends it to the server.
     */
    private String idinspeccion = "";
    /**
     * Counts photos saved since the activity was created. It only feeds the toast text and is
     * never reset.
     */
    private int nrofoto = 0;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to pick its
     * branch: 1 for a profile photo, 3 for an inspection photo, 2 for a picked image.
     */
    private static int TAKE_PICTURE = 1;
    private static int TAKE_PICTURE2 = 3;
    private static int SELECT_PICTURE = 2;
    private ListView lvItem;
    public List<String> suggest;
    /**
     * name2 is the slash-prefixed file name of the photo being taken, and name is that file's full
     * path under external storage. Both are overwritten by each performClick or performFoto call
     * and read back when the camera returns.
     */
    String name, name2;
    private BluetoothAdapter btAdapter = null;
    private BluetoothSocket btSocket = null;
    private OutputStream outStream = null;
    private static String address = "00:1D:DF:87:12:AF";
    private ArrayAdapter<String> itemAdapter;
    private ArrayList<String> itemArrey;
    private VideoView videoView;
    private static final int REQUEST_ENABLE_BT = 1;
    public String data;
    public EditText dano;
    public TextView idserialfoto;
    ImageButton btn00Action;
    ImageButton btn01Action;
    String textmida;

    /**
     * v_usuario receives the raw argument of performClick or performFoto. After a profile photo it
     * is sent as the user with the cambiofoto request.
     */
    String campoaccion, v_usuario;
    String v_combustible, v_descripcion, v_gravedad, v_impacto, v_kms, v_medidas, v_observaciones, v_origen, v_responsable, v_ubicacion, v_zonas;
    TextView out;
    Button imprime, generarIngreso, btnGrabar, btnLimpiar, btnCerrar;
    /**
     * Read from the starting intent in onCreate and used to build the first page address.
     */
    private String ruta = "", password = "", userid = "";
    /**
     * The latest network fix as text. Both stay empty until the first location update arrives.
     */
    private String xlatitud = "", xlongitud = "";
    private Timer timer2;
    private LocationManager mlocManager;
    private MyLocationListener2 mlocListener;
    TextView nrofotos;
    public ArrayAdapter<String> aAdapter;

    CheckBox confirmo, sincontroles, sucio, empa, sinllaves, confirmo2, c3, sinmanual, sinmanualgarantia,proteccion;

    EditText Observaciones, RecibidoDe, RecibidoEn, Vin;
    public EditText vinSalida;
    /**
     * Returns the MD5 digest of the input's bytes, in the platform default charset, as 32
     * lowercase hex characters. The callers hash the current time in milliseconds to get a file
     * name part that differs from one photo to the next.
     */
    public static String getMD5(String input)
    {
        try {
            // Create MD5 Hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());

            // Create Hex String, padded to 32 characters
            String hashtext = new BigInteger(1, messageDigest).toString(16);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x00 prints as only
            // 30 hex characters. This loop adds two "0" characters to get back to 32.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;

        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
	/**
	 * Sets up the location feed and the five-second sync timer, then the video overlay and the
	 * WebView with its bridge, and finally loads the start page with the login credentials in the
	 * query string.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_smartsales);
        timer2 = new Timer();
        // The first run comes one second after creation, then one every five seconds at a fixed
        // rate, on the Timer's own thread.
        timer2.scheduleAtFixedRate(new MyTimerTask2(), 1000, 5000);
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener2();
        mlocListener.setMainActivity(smartsales.this);
        // A minimum time and distance of 0 ask for every update the network provider sends. Each
        // update overwrites xlatitud and xlongitud through MyLocationListener2.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

        // Kept both as a final local, so the click listener and bridge callbacks can capture it,
        // and as a field for ocultarVideo. It stays hidden until the bridge's video call shows it.
        final VideoView videoView = (VideoView) findViewById(R.id.videoView2);
        this.videoView = videoView;
        videoView.setVisibility(View.INVISIBLE);
        final Button btnCerrar = (Button) findViewById(R.id.btnCerrar);
        btnCerrar.setVisibility(View.INVISIBLE);
        // The close button hides the video and itself. The video's playback is not stopped here.
        btnCerrar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    videoView.setVisibility(View.INVISIBLE);
                    btnCerrar.setVisibility(View.INVISIBLE);

                } catch (Exception excp3) {
                }
            }
        });
        final WebView myWebView = (WebView) findViewById(R.id.webView3);
        // Any page load error closes this screen and opens LoginActivity. The six extras from the
        // starting intent are passed on, trimmed, so each of them must be present.
        myWebView.setWebViewClient(new WebViewClient(){
        	 	@Override
        	 	public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
        	 		
					finish();
			        Intent i = new Intent(getApplicationContext(),LoginActivity.class);
				    i.putExtra("LOGINUSER",getIntent().getSerializableExtra("LOGINUSER").toString().trim());
				    i.putExtra("password",getIntent().getSerializableExtra("password").toString().trim());
				    i.putExtra("codtienda",getIntent().getSerializableExtra("codtienda").toString().trim());
				    i.putExtra("bodegas",getIntent().getSerializableExtra("bodegas").toString().trim());
				    i.putExtra("modulos",getIntent().getSerializableExtra("modulos").toString().trim()); 
				    i.putExtra("RUTA",getIntent().getSerializableExtra("RUTA").toString().trim());  
				    startActivity(i);
					
				}
        });
            myWebView.getSettings().setJavaScriptEnabled(true);
            // Every public method of this anonymous object is offered to page scripts under the
            // name "ok" given below. Calls from the page arrive off the UI thread, with string
            // arguments.
            myWebView.addJavascriptInterface(
                    new Object() {
                        // show() does not block, so the signature screen starts right after the
                        // dialog appears, without waiting for "Acepto". The next three methods do
                        // the same and differ only in the "tipo" extra: receptor, entrega or
                        // conductor.
                        public void firmadealer(String documento,String concesionario) {
                    		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                    		adb.setTitle("!!Importante");
                    		adb.setMessage(documento+concesionario);
                            adb.setPositiveButton("Acepto", null);
                            adb.show();
                            Intent i = new Intent(getApplicationContext(),CaptureSignatureActivity.class);
                            i.putExtra("tipo","dealer");
                            i.putExtra("documento",documento);
                            i.putExtra("concesionario",concesionario);
                            i.putExtra("LOGINUSER",getIntent().getSerializableExtra("LOGINUSER").toString());
                            startActivity(i);
                        }
                      public void firmareceptor(String documento,String concesionario) {
                  		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                  		adb.setTitle("!!Importante");
                  		adb.setMessage(documento+concesionario);
                        adb.setPositiveButton("Acepto", null);
                        adb.show();
                          Intent i = new Intent(getApplicationContext(),CaptureSignatureActivity.class);
                          i.putExtra("tipo","receptor");
                          i.putExtra("documento",documento);
                          i.putExtra("concesionario",concesionario);
                          i.putExtra("LOGINUSER",getIntent().getSerializableExtra("LOGINUSER").toString());
                          startActivity(i);
                      }
                      public void firmaentrega(String documento,String concesionario) {
                    	  AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                    	  adb.setTitle("!!Importante");
                    	  adb.setMessage(documento+concesionario);
                    	  adb.setPositiveButton("Acepto", null);
                    	  adb.show();
                    	  Intent i = new Intent(getApplicationContext(),CaptureSignatureActivity.class);
                    	  i.putExtra("tipo","entrega");
                    	  i.putExtra("documento",documento);
                    	  i.putExtra("concesionario",concesionario);
                    	  i.putExtra("LOGINUSER",getIntent().getSerializableExtra("LOGINUSER").toString());
                    	  startActivity(i);
                      }
                      public void firmaconductor(String documento,String concesionario) {
                  		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                  		adb.setTitle("!!Importante");
                  		adb.setMessage(documento+concesionario);
                        adb.setPositiveButton("Acepto", null);
                        adb.show();
                          Intent i = new Intent(getApplicationContext(),CaptureSignatureActivity.class);
                          i.putExtra("tipo","conductor");
                          i.putExtra("documento",documento);
                          i.putExtra("concesionario",concesionario);
                          i.putExtra("LOGINUSER",getIntent().getSerializableExtra("LOGINUSER").toString());
                          startActivity(i);
                      }
                      public void mensaje(String mensaje) {
                  		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                  		adb.setTitle("!!Importante");
                  		adb.setMessage(mensaje);
                        adb.setPositiveButton("Acepto", null);
                        adb.show();
                      }
                      // Sends "latitude,longitude" and the login user through ubicaciongps. Before
                      // the first fix this string is just ",". A response without "realizado"
                      // shows nothing; "SI" shows the success dialog, and any other value or a
                      // JSON error shows the error dialog.
                      public void ubicacion(String accion) {
                 		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                 		UserFunctions userFunction = new UserFunctions();
             			JSONObject json4 = userFunction.ubicaciongps(xlatitud.trim()+","+xlongitud.trim(),getIntent().getSerializableExtra("LOGINUSER").toString().trim());
                 		try {
    	    	 		if (!json4.isNull("realizado")) {
                 		if (json4.getString("realizado").trim().equals("SI") ) 
                 		{
 	    	 			adb.setTitle("!!Importante");
 	    	 			adb.setMessage("Se ha cambiado la foto de su perfil, por favor cierre sesión y vuelva ingresar");
 	                    adb.setPositiveButton("Acepto", null);
 	                    adb.show();
                 		}
                 		else { 
                 				adb.setTitle("Error");
                 				adb.setMessage("No Se ha cambiado la foto de su perfil, comuniquese con el Administrador del Sistema"); 
                 				adb.setPositiveButton("Acepto", null); 
                 				adb.show(); 
             				}
                 		}
	                } catch (JSONException excp3) {
        				adb.setTitle("Error");
        				adb.setMessage("No Se ha cambiado la foto de su perfil, comuniquese con el Administrador del Sistema"); 
        				adb.setPositiveButton("Acepto", null); 
        				adb.show(); 
					}
                      }
                      // getLaunchIntentForPackage returns null when the named package is not
                      // installed, so in that case the call does nothing. chevystar below works
                      // the same way with another package.
                      public void waze(String accion) {
                    	  PackageManager manager = getPackageManager();
	                        Intent i = manager.getLaunchIntentForPackage("com.waze");
	                        if (i != null) {
	                      startActivity(i);
	                        }
                      }
                      // Vibrates for 500 ms. The message argument is ignored.
                      public void vibra(String mensaje) {
                    	   Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    	   vibrator.vibrate(500);

                      }
                      public void loadidl(String idserial) {
                      }
                      // Returns to LoginActivity without extras and closes this screen.
                      public void cerrar(String accion) {
                          Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                          startActivity(i);
                          finish();
                      }
                      public void visorimagenes() {
                          Intent i = new Intent(getApplicationContext(),visoraverias.class);
                          startActivity(i);
                      }
                      public void chevystar(String accion) {
                    	  PackageManager manager = getPackageManager();
	                        Intent i = manager.getLaunchIntentForPackage("com.roadtrack.rtmobile");
	                        if (i != null) {
	                      startActivity(i);
	                        }
                      }
                      // Bridge calls do not run on the UI thread, so the view changes are posted
                      // with runOnUiThread. The argument is parsed as a URI and played in the
                      // overlay, and btnCerrar is shown so the user can hide it.
                      public void video(final String accion) {
                          runOnUiThread(new Runnable() {
                              public void run() {
                                  videoView.setVisibility(View.VISIBLE);
                                  btnCerrar.setVisibility(View.VISIBLE);
                                  videoView.setVideoURI(Uri.parse(accion));
                                  videoView.start();
                              }
                          });
                      }
                        // Only logs the values and stores them through
                        // DatabaseHandler.addCertificacion. Sending to the server is left to the
                        // timer's background task.
                        public void certificacion(String idcertificacion,String Vin,String fila, String posicion, String user) {
                    	  DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    	  Log.d("click idcertificacion", idcertificacion);
      	            	Log.d("click Vin", Vin);
      	            	Log.d("click fila", fila);
      	            	Log.d("click posicion", posicion);
      	            	Log.d("click v_usuario", user);
                    	  db.addCertificacion(idcertificacion, Vin, fila,  posicion, user);
                      }
                        // Starts the camera for an inspection photo. The argument must split on
                        // "XX" into at least three parts, because the third part becomes part of
                        // the file name.
                        public void performClick(String accion) {
                    	  v_usuario = accion;
                            String[] vinbus = accion.split("XX");
                    		campoaccion = accion;
                    		// Example: "aXXbXXVIN123" splits into "a", "b", "VIN123", which gives
                    		// name2 = "/imginspVIN123_<32 hex>.jpg".
                    		name2 = "/imginsp" + vinbus[2].trim()+"_"+ getMD5(String.valueOf(System.currentTimeMillis()))+ ".jpg";
                    		
                    		AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
                      		adb.setTitle("!!Importante");
                      		adb.setMessage("Se inicia el proceso de Toma de Foto... Espere unos segundos.");
                            adb.setPositiveButton("Acepto", null);
                            adb.show();        
        		            idinspeccion =  accion.trim();
        		            name = Environment.getExternalStorageDirectory()+ name2;
        		   
                            // EXTRA_OUTPUT tells the camera to write the full image to the path in
                            // name. Request code TAKE_PICTURE2 sends the result to the inspection
                            // branch of onActivityResult.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri output = Uri.fromFile(new File(name));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                            startActivityForResult(intent, TAKE_PICTURE2);
                    }
                      
                      // Same flow for a profile photo. The file is
                      // "/fotoperfil<argument>_<hash>.jpg", and request code TAKE_PICTURE routes
                      // the result to the FTP upload branch.
                      public void performFoto(String accion) {
                    	    v_usuario = accion;
                    		name2 = "/fotoperfil" + accion.trim()+"_"+ getMD5(String.valueOf(System.currentTimeMillis()))+ ".jpg";
                    		name = Environment.getExternalStorageDirectory()+ name2;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri output = Uri.fromFile(new File(name));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                            startActivityForResult(intent, TAKE_PICTURE);
                      }
                    }, "ok");
            // These extras must be present, or toString() throws a NullPointerException during
            // onCreate.
            ruta = getIntent().getSerializableExtra("RUTA").toString().trim();
            userid = getIntent().getSerializableExtra("LOGINUSER").toString().trim();
            password = getIntent().getSerializableExtra("password").toString().trim();
            myWebView.stopLoading();
            // Clears the cache before the first load so pages are fetched again, not served from
            // an earlier session.
            myWebView.clearCache(true);
            // The start page gets movil=SI together with the user id and password as query
            // parameters.
            myWebView.loadUrl(ruta.trim()+"?movil=SI&userid="+userid.trim()+"&password="+password.trim());
            // Logs the same address with the password replaced by asterisks.
            Log.d("click cadena",ruta+"?movil=SI&userid="+getIntent().getSerializableExtra("LOGINUSER").toString().trim()+"&password=****");
	        myWebView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                ocultarVideo(view);
	            }
	        });
	}
	/**
	 * Hides only the video. The close button keeps its current visibility.
	 */
	private void ocultarVideo(View view) {
	        videoView.setVisibility(View.INVISIBLE);
	}
	/**
	 * Left empty, so the back key does nothing. The screen is left through the bridge's cerrar
	 * call or the load-error path.
	 */
	@Override
	public void onBackPressed() {
	}
	/**
	 * Stops the repeating timer and the location listener before calling super, so no further sync
	 * tasks start and no further location updates arrive.
	 */
	@Override
	protected void onDestroy() {
	        timer2.cancel();
	        mlocManager.removeUpdates(mlocListener);
	        super.onDestroy();
	}
	/**
	 * Each tick creates and executes a new MiTareaAsincrona2 and keeps only the latest one in
	 * tarea2. A run that is still busy is not checked before the next one starts.
	 */
	class MyTimerTask2 extends TimerTask {
        public void run() {
        	tarea2 = new MiTareaAsincrona2();
            tarea2.execute();
        }
    }
    /**
     * Receives updates from the network provider registered in onCreate. It writes the outer
     * activity's coordinate fields; the mainActivity reference is only set and returned.
     */
    public class MyLocationListener2 implements LocationListener
    {
        smartsales mainActivity;
        public smartsales getMainActivity() {
            return mainActivity;
        }
        public void setMainActivity(smartsales mainActivity) {
            this.mainActivity = mainActivity;
        }
        /**
         * The values are stored as strings exactly as String.valueOf formats the doubles, for
         * example "4.60971" and "-74.08175".
         */
        public void onLocationChanged(Location loc)
        {
            try {
            xlatitud = String.valueOf(loc.getLatitude());
            xlongitud = String.valueOf(loc.getLongitude());
            } catch (Exception excp3) {
            }
        }

        /**
         * Warns the user when the provider is switched off. If the dialog cannot be shown, a fresh
         * instance of this activity is started and this one is finished.
         */
        public void onProviderDisabled(String provider)
        {

            try {
            Log.d("click gps","disabled");
            AlertDialog.Builder adb = new AlertDialog.Builder(smartsales.this);
            adb.setTitle("Señor Usuario");
            adb.setMessage("Usted ha iniciado sin conexion GPS, Activelo para poder continuar");
            adb.setPositiveButton("Acepto y entiendo", null);
            adb.show();
            } catch (Exception e) {
                Intent i = new Intent(getApplicationContext(), smartsales.class);
                startActivity(i);
                finish();

            }
        }

        public void onProviderEnabled(String provider)
        {
            Log.d("click gps","enabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d("click gps","cambio status");
        }
    }
    
    /**
     * The most recent sync task started by MyTimerTask2.
     */
    private MiTareaAsincrona2 tarea2;
	
	
	/**
	 * The background half of the five-second sync. The other callbacks only log.
	 */
	private class MiTareaAsincrona2 extends AsyncTask<Void,Integer,Boolean>
    {
		
	    @Override
	    protected Boolean doInBackground(Void... params)
	    {	    	
	    	// One probe request gates the whole run, and the result is true whether or not
	    	// anything was sent. Certifications go first, then images and image counts.
	    	if (isOnline()) {
	    			Log.d("click inicio tarealarga","Conectando");
	    			tareaLargaCertificacion();
	    	    	tareaLargaImagenes();
			}
	        return true;
	    }
	 
	    @Override
	    protected void onProgressUpdate(Integer... values)
	    {
	        Log.d("click inicio tarealarga","Progreso");
	    }
	 
	    @Override
	    protected void onPreExecute()
	    {
	        Log.d("click inicio tarealarga","Antes De");
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	    	Log.d("click inicio tarealarga","Despues De");
	    }
	 
	    @Override
	    protected void onCancelled()
	    {
	        Log.d("click inicio tarealarga","Cancelado");
	    }
    }
	
	
	/**
	 * Probes the server with a blocking HTTP GET and reads the whole response to stdout. It
	 * returns false when opening or reading the connection throws. Because it does network I/O, it
	 * must not be called on the UI thread.
	 */
	public boolean isOnline() {
		URL url;
		HttpURLConnection urlConnection = null;
		boolean salida = true;
		try
		{
			url = new URL("http://www.portal.example/login_api/indexpdi.php");
			urlConnection = (HttpURLConnection) url.openConnection();

			InputStream in = urlConnection.getInputStream();

			InputStreamReader isw = new InputStreamReader(in);

			int data = isw.read();
			while (data != -1) {
				char current = (char) data;
				data = isw.read();
				System.out.print(current);
			}

		} catch (Exception e) {
			salida = false;
		} finally {

			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				// si la conexion no se pudo cerrar se informa como en linea
				salida = true;
			}

		}
		return salida;
	}

    /**
     * Sends each certification row returned by traerCertificacionesTrazabilidad to the server with
     * actualizaCetificacion. A row is passed to actCertificacion only when the reply's "realizado"
     * is "SI".
     */
    private void tareaLargaCertificacion() {
		 Log.d("click ing 5 tarealarga","Conectando");
        UserFunctions userFunction = new UserFunctions();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
    	Cursor traeridcert = db.traerCertificacionesTrazabilidad();
    	    	// moveToFirst is false for an empty cursor, so no row is touched. The cursor and
    	    	// the handler are closed after the loop in every case.
    	    	if (traeridcert.moveToFirst()) {do {
    	    		// The probe runs again for each row, so one HTTP request precedes every send.
    	    		// Rows met while the probe fails are passed over in this run.
    	    		if (isOnline()) {
    	    			
    	    		Log.d("click 0", traeridcert.getString(0).trim());
        	    	Log.d("click 1", traeridcert.getString(1).trim());
        	    	Log.d("click 2", traeridcert.getString(2).trim());
        	    	Log.d("click 3", traeridcert.getString(3).trim());
        	    	Log.d("click 4", traeridcert.getString(4).trim());
        	    	Log.d("click 5", traeridcert.getString(5).trim());
    	    		JSONObject json4;
    	    		// Expected column order: 0 date, 1 user, 2 VIN, 3 certification id, 4 row, 5
    	    		// position.
    	    		String fecha = traeridcert.getString(0).trim();
        	    	String usuario = traeridcert.getString(1).trim();
    	    		
        	    		String vin= traeridcert.getString(2).trim();
        	    		String idcertificacion= traeridcert.getString(3).trim();
        	    		String fila= traeridcert.getString(4).trim();
        	    		String posicion= traeridcert.getString(5).trim();
        	    		
        	    		Log.d("click 1", fecha.trim());
            	    	Log.d("click 2", usuario.trim());
            	    	Log.d("click 3", vin.trim());
            	    	Log.d("click 4", idcertificacion.trim());
            	    	Log.d("click 5", fila.trim());
            	    	Log.d("click 6", posicion.trim());
        	    		
        	    		try {
        	    		Log.d("click Entro 1",vin.trim());
        	    		json4 = userFunction.actualizaCetificacion(fecha.trim(),usuario.trim(),vin.trim(),idcertificacion.trim(),fila.trim(),posicion.trim());
        	    		// A reply without "realizado" is only logged, and a value other than "SI"
        	    		// is ignored.
        	    		if (json4.isNull("realizado")) {	    			
    	    			Log.d("click 7", "No actualizar"+json4);
        	    		}
        	    		else {
        	    		if (json4.getString("realizado").trim().equals("SI") ) {
                			Log.d("click 7", "actualizar");
        	    			db.actCertificacion(vin.trim(),idcertificacion.trim());
        	    		}	    			
        	    		}
        	    		
        	    		
        	    		} catch (JSONException e1) {
        	    			// This runs on the AsyncTask thread, so the toast is posted to the UI
        	    			// thread.
        	    			runOnUiThread(new Runnable() { public void run() {
        	    			Toast toast1 = Toast.makeText(getApplicationContext(), "Se produjo un Error en el envio de la fotos por favor valida su conexion , permisos de FTP a Trazabilidad , o comuniquese con la mesa de Ayuda Cod(02).", Toast.LENGTH_LONG);
            		        toast1.show();
        	    			}});
        	    		}
        	    		
    	    		}
    	    	} while(traeridcert.moveToNext());
    	    		
    	    	}
    	    	traeridcert.close();
    	    	db.close();

    }
	

    /**
     * Uploads pending inspection images by FTP, one connection per image, and then reports per-VIN
     * image counts with the device's ANDROID_ID.
     */
    private void tareaLargaImagenes() {
        Log.d("click ing 5 tarealarga","Conectando");
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserFunctions userFunction = new UserFunctions();
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        Cursor cursor2 = db.traerInspeccionesimagenes();

        boolean result = true;
        // Expected columns: 0 image file name with a leading slash, 1 VIN, 2 inspection id.
        if (cursor2.moveToFirst()) {do {
            String imageEnviar= cursor2.getString(0).trim(); String vin= cursor2.getString(1).trim(); String idinspeccion= cursor2.getString(2).trim();
            Log.d("click 1", imageEnviar.trim());
            Log.d("click 2", vin.trim());
            try {
                if (isOnline()) {
                    JSONObject json4;
                    // actInspeccionimagenenv is called before the upload starts, so it runs even
                    // when the transfer then fails.
                    db.actInspeccionimagenenv(vin.trim(),imageEnviar.trim());
                    Log.d("click Entro 1",vin.trim());
                    FTPClient ftpClient = new FTPClient();
                    ftpClient.connect(InetAddress.getByName("beta.portal.example"));
                    ftpClient.login("FTP_BETA_USER", "FTP_BETA_PASSWORD");
                    ftpClient.setDataTimeout(800);
                    System.out.println("status :: "+ftpClient.getStatus());
                    // Uploads go to the "imagenes/" directory, in binary mode so the JPEG bytes
                    // are not changed by text-mode conversion.
                    ftpClient.changeWorkingDirectory("imagenes/");
                    Log.d("click Entro 2",vin.trim());
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // Example: a stored name "/IMGINSPVIN123_ab.jpg" is read from
                    // "/mnt/sdcard/IMGINSPVIN123_ab.jpg" and stored remotely as
                    // "IMGINSPVIN123_ab.jpg" by the substring(1) below.
                    String arxiu = "/mnt/sdcard"+imageEnviar.trim();
                    Log.d("click imagen",arxiu);
                    BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(arxiu));
                    ftpClient.setConnectTimeout(300);
                    // Passive mode makes the client open the data connection, unlike the active
                    // mode used for profile photos in onActivityResult.
                    ftpClient.enterLocalPassiveMode();

                    // storeFile returns false when the server rejects the transfer. That case
                    // shows the Cod (03) toast and skips the server update.
                    result = ftpClient.storeFile(imageEnviar.trim().substring(1).trim(), buffIn);
                    buffIn.close();
                    ftpClient.logout();
                    ftpClient.disconnect();

                    if (!result) {
                        runOnUiThread(new Runnable() { public void run() {
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Se produjo un Error en el envio de la fotos por favor valida su conexion , permisos de FTP a Trazabilidad , o comuniquese con la mesa de Ayuda Cod (03).", Toast.LENGTH_LONG);
                        toast1.show();
                        }});
                    }
                    else {
                        try {

                            // After a successful upload, the server is told which inspection the
                            // file belongs to. The row reaches actInspeccionimagen only when
                            // "realizado" is "SI".
                            json4 = userFunction.updateimageninspeccion(imageEnviar.trim().substring(1).trim(), idinspeccion);

                            if (!json4.isNull("realizado")) {
                                if (json4.getString("realizado").trim().equals("SI") ) {
                                    db.actInspeccionimagen(vin.trim(),imageEnviar.trim());
                                }
                                else {
                                    runOnUiThread(new Runnable() { public void run() {
                                    Toast toast1 = Toast.makeText(getApplicationContext(), "Se produjo un Error en el envio de la fotos por favor valida su conexion , permisos de FTP a Trazabilidad , o comuniquese con la mesa de Ayuda Cod (01).", Toast.LENGTH_LONG);
                                    toast1.show();
                                    }});
                                }
                            }
                        } catch (JSONException e1) {
                            runOnUiThread(new Runnable() { public void run() {
                            Toast toast1 = Toast.makeText(getApplicationContext(), "Se produjo un Error en el envio de la fotos por favor valida su conexion , permisos de FTP a Trazabilidad , o comuniquese con la mesa de Ayuda Cod(02).", Toast.LENGTH_LONG);
                            toast1.show();
                            }});
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O failure, for example a missing local file or a refused connection,
                // reaches actInspeccionimagenerr for that row. Other exceptions are only logged,
                // and the loop continues with the next row.
                Log.d("click Entro Error 1",e.getMessage());
                db.actInspeccionimagenerr(vin.trim(),imageEnviar.trim());
            } catch (Exception e) {
                Log.d("click Entro Error 2",e.getMessage());
            }
        } while(cursor2.moveToNext());
        }
        cursor2.close();

        // Second pass. Expected columns: 0 VIN, 1 image count, 2 VIN id.
        Cursor cursor3 = db.traerInspeccionesnroimagenes();


        if (cursor3.moveToFirst()) {do {
            String vin= cursor3.getString(0).trim(); String nroimagenes= cursor3.getString(1).trim();String idvin= cursor3.getString(2).trim();
            Log.d("vin nro imagenes", vin);
            Log.d("nro imagenes", nroimagenes);
            try {
                // A failure in either call is printed and the loop moves on.
                // actInspeccionimagennro runs only if insertarNroImagen did not throw.
                userFunction.insertarNroImagen(vin,nroimagenes.trim(),android_id,idvin);
                db.actInspeccionimagennro(vin.trim(),nroimagenes.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while(cursor3.moveToNext());
        }
        cursor3.close();
        db.close();

    }

    /**
     * Routes camera and picker results by request code. In both camera branches, the save and
     * upload path runs only when the returned Intent is null and the result is RESULT_OK. A
     * non-null Intent only updates the preview when it carries a "data" bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==TAKE_PICTURE2){
            if(data!=null){

                // The "data" extra holds a small preview bitmap, shown in imgView.
                if (data.hasExtra("data")) {

                    ImageView iv = (ImageView) findViewById(R.id.imgView);
                    iv.setImageBitmap(data.getParcelableExtra("data"));  
                }    
            }else if(resultCode==RESULT_OK){

                // Example: with nrofoto at 0 and name2 "/imginspVIN123_ab.jpg", the toast reads
                // "Foto Numero:: 1/IMGINSPVIN123_AB.JPG".
                nrofoto = nrofoto + 1;
                Toast toast1 = Toast.makeText(getApplicationContext(), "Foto Numero:: " + nrofoto + name2.toUpperCase(), Toast.LENGTH_LONG);
                toast1.show();

                // The instance initializer connects as soon as the object is built. When the
                // connection is up, the file at the current value of name is scanned so it shows
                // in the gallery, and the scanner is disconnected when the scan ends.
                MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                    private MediaScannerConnection msc = null;

                    {
                        msc = new MediaScannerConnection(getApplicationContext(), this);
                        msc.connect();
                    }

                    public void onMediaScannerConnected() {
                        msc.scanFile(name, null);
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        msc.disconnect();
                    }
                };

                try {

                    // The local image row gets the uppercased name with its leading slash, while
                    // the server call below gets the original case without the slash.
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    db.addInspeccionImage(idinspeccion.trim(),name2.toUpperCase(),"","","");

                    UserFunctions userFunction = new UserFunctions();
                    JSONObject json4 = userFunction.agregarimageninspeccion(name2.trim().substring(1).trim(),idinspeccion);

                    // A missing "realizado", any value other than "SI" and a JSON error all show
                    // the same error text. Only "SI" confirms the photo with its file name.
                    if (json4.isNull("realizado")) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setTitle("!!Importante");
                        adb.setMessage("Se produjo un Error en el cargue de la foto de Inspeccion");
                        adb.setPositiveButton("Comuniquese con la mesa de Ayuda.", null);
                        adb.show();
                    } else {
                        if (json4.getString("realizado").trim().equals("SI")) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(this);
                            adb.setTitle("!!Importante");
                            adb.setMessage("Se ha agregado la Foto: "+ name2.trim().substring(1).trim());
                            adb.setPositiveButton("Acepto", null);
                            adb.show();
                        } else {
                            AlertDialog.Builder adb = new AlertDialog.Builder(this);
                            adb.setTitle("Error");
                            adb.setMessage("Se produjo un Error en el cargue de la foto de Inspeccion");
                            adb.setPositiveButton("Acepto", null);
                            adb.show();
                        }
                    }
                } catch (JSONException e1) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("Error");
                    adb.setMessage("Se produjo un Error en el cargue de la foto de Inspeccion");
                    adb.setPositiveButton("Acepto", null);
                    adb.show();
                }



            }

        }else if(requestCode==TAKE_PICTURE) {
            // Profile photo branch. The file is uploaded at once on this thread, then the new name
            // is registered with cambiofoto for v_usuario.
            if(data!=null){

                if (data.hasExtra("data")) {

                    ImageView iv = (ImageView) findViewById(R.id.imgView);
                    iv.setImageBitmap(data.getParcelableExtra("data"));
                }
            } else if (resultCode == RESULT_OK) {

                // Same counter and toast as the inspection branch.
                nrofoto = nrofoto + 1;
                Toast toast1 = Toast.makeText(getApplicationContext(), "Foto Numero:: " + nrofoto + name2.toUpperCase(), Toast.LENGTH_LONG);
                toast1.show();

                MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                    private MediaScannerConnection msc = null;

                    {
                        msc = new MediaScannerConnection(getApplicationContext(), this);
                        msc.connect();
                    }

                    public void onMediaScannerConnected() {
                        msc.scanFile(name, null);
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        msc.disconnect();
                    }
                };

                try {

                    // This connection goes to a different host and directory from the background
                    // image upload, and it uses active mode.
                    FTPClient ftpClient = new FTPClient();
                    ftpClient.connect(InetAddress.getByName("www.portal.example"));
                    ftpClient.login("FTP_USER", "FTP_PASSWORD");
                    ftpClient.setDataTimeout(300);
                    System.out.println("status :: "+ftpClient.getStatus());
                    ftpClient.changeWorkingDirectory("/trazabilidad/users/img/");
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    String arxiu = "/mnt/sdcard"+name2.trim();
                    Log.d("click imagen",arxiu);
                    BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(arxiu));
                    ftpClient.setConnectTimeout(300);
                    ftpClient.enterLocalActiveMode();
                    // The return value of storeFile is not checked here, so cambiofoto is sent
                    // even if the transfer was refused.
                    ftpClient.storeFile(name2.trim().substring(1).trim(), buffIn);
                    buffIn.close();
                    ftpClient.logout();
                    ftpClient.disconnect();
                    UserFunctions userFunction = new UserFunctions();
                    // A reply without "realizado" shows no dialog. "SI" asks the user to sign in
                    // again, and any other value or a JSON error shows the error dialog.
                    JSONObject json4 = userFunction.cambiofoto(name2.trim().substring(1).trim(),v_usuario);

                    try {
                        if (!json4.isNull("realizado")) {
                            if (json4.getString("realizado").trim().equals("SI")) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                                adb.setTitle("!!Importante");
                                adb.setMessage("Se ha cambiado la foto de su perfil, por favor cierre sesión y vuelva ingresar");
                                adb.setPositiveButton("Acepto", null);
                                adb.show();
                            } else {
                                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                                adb.setTitle("Error");
                                adb.setMessage("No Se ha cambiado la foto de su perfil, comuniquese con el Administrador del Sistema");
                                adb.setPositiveButton("Acepto", null);
                                adb.show();
                            }
                        }
                    } catch (JSONException e1) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setTitle("Error");
                        adb.setMessage("No Se ha cambiado la foto de su perfil, comuniquese con el Administrador del Sistema");
                        adb.setPositiveButton("Acepto", null);
                        adb.show();
                    }


                } catch (IOException e1) {
                    // Any I/O error from the FTP steps or the file read is shown with its message
                    // and logged. e1.getMessage().trim() needs a non-null message.
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("!!Importante0");
                    adb.setMessage(e1.getMessage().trim());
                    adb.setPositiveButton("Acepto", null);
                    adb.show();

                    Log.d("click 2 por java io ",e1.getMessage());
                }

            }
        } 
            else if(requestCode==SELECT_PICTURE) {
               // Reads the chosen image's content URI, decodes it into a bitmap and shows it. A
               // URI that cannot be opened is ignored, and data must not be null here.
               Uri selectedImage = data.getData();
                try {
                    InputStream is = getContentResolver().
                        openInputStream(selectedImage);

                    BufferedInputStream bis = new BufferedInputStream(is);
                    // decodeStream returns null for data it cannot decode, which leaves imgView
                    // with no image.
                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                    ImageView iv = (ImageView) findViewById(R.id.imgView);
                    iv.setImageBitmap(bitmap);
                }catch(FileNotFoundException e) {}
            }
        }
}
