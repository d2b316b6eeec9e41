/*
 * Wraps the server's form-POST API. Each public method sends a tag naming the action, plus its
 * named fields, to one fixed endpoint and returns the parsed JSON reply. All of them go through
 * post, which URL-encodes each value as UTF-8, writes the body, reads the whole response as one
 * string and parses it. Any failure, such as no network, an HTTP error status or an unparseable
 * reply, yields an empty JSONObject.
 */
package com.talrano.smartsales.library;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class UserFunctions {

    private static final String API_URL = "http://www.portal.example/login_api/indexpdi.php";

    public JSONObject loginUser(String usuario, String password) {
        return post("login", "usuario", usuario, "password", password);
    }

    public JSONObject ubicaciongps(String ubicacion, String usuario) {
        return post("ubicaciongps", "ubicacion", ubicacion, "usuario", usuario);
    }

    public JSONObject actualizaCetificacion(String fecha, String usuario, String vin, String idcertificacion, String fila, String posicion) {
        return post("actualizaCetificacion", "fecha", fecha, "usuario", usuario, "vin", vin, "idcertificacion", idcertificacion, "fila", fila, "posicion", posicion);
    }

    public JSONObject agregarimageninspeccion(String imagen, String idinspeccion) {
        return post("agregarimageninspeccion", "imagen", imagen, "idinspeccion", idinspeccion);
    }

    public JSONObject updateimageninspeccion(String imagen, String idinspeccion) {
        return post("updateimageninspeccion", "imagen", imagen, "idinspeccion", idinspeccion);
    }

    public JSONObject insertarNroImagen(String vin, String nroimagenes, String idequipo, String idvin) {
        return post("insertarNroImagen", "vin", vin, "nroimagenes", nroimagenes, "idequipo", idequipo, "idvin", idvin);
    }

    public JSONObject cambiofoto(String imagen, String usuario) {
        return post("cambiofoto", "imagen", imagen, "usuario", usuario);
    }

    // POSTs the fields (name, value, ...) with the call's tag; an answer that can't be had is an empty object
    private JSONObject post(String tag, String... campos) {
        try {
            // Neither the tag nor the field names are encoded; every caller passes them as
            // constants.
            StringBuilder body = new StringBuilder("tag=" + tag);
            for (int i = 0; i < campos.length; i += 2) {
                // campos alternates name and value. For example, loginUser("ana", "a b") builds
                // tag=login&usuario=ana&password=a+b. An odd count or a null value throws, and the
                // catch below turns that into an empty object.
                body.append('&').append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // An empty reply gives "", which new JSONObject rejects, so it also ends up as an
            // empty object.
            String json = s.hasNext() ? s.next() : "";
            in.close();
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
