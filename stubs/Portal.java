// Stand-in for the portal's servers, on this machine (stubs/hosts points their names here):
// the API at http://www.portal.example/login_api/indexpdi.php (127.0.0.1:80, the JDK's HTTP server),
// and the two FTP accounts the app names (127.0.0.1:21, MockFtpServer's FakeFtpServer).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Portal {
    public static final Map<String, String[]> usuarios = new HashMap<>();
    public static final Map<String, String> posiciones = new ConcurrentHashMap<>();
    public static final List<String> certificaciones = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> fotos = new ConcurrentHashMap<>();
    public static final Map<String, String> fotosCargadas = new ConcurrentHashMap<>();
    public static final Map<String, String> nroImagenes = new ConcurrentHashMap<>();
    public static final Map<String, String> fotosPerfil = new ConcurrentHashMap<>();
    public static volatile boolean caido;
    public static FileSystem ftp;

    public static synchronized void start() throws IOException {
        if (ftp != null) return;
        for (String linea : Files.readAllLines(Paths.get("stubs/usuarios.txt"))) {
            String[] d = linea.split(";");
            if (!linea.startsWith("#")) usuarios.put(d[0], d);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/login_api/indexpdi.php", Portal::atender);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ftp = new UnixFakeFileSystem();
        ftp.add(new DirectoryEntry("/beta/imagenes"));
        ftp.add(new DirectoryEntry("/trazabilidad/users/img"));
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(21);
        server.setFileSystem(ftp);
        server.addUserAccount(new UserAccount("FTP_BETA_USER", "FTP_BETA_PASSWORD", "/beta"));
        server.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/trazabilidad"));
        server.start();
    }

    private static void atender(HttpExchange ex) throws IOException {
        byte[] salida = "portal".getBytes(StandardCharsets.UTF_8);
        int estado = caido ? 503 : 200;
        if (!caido && ex.getRequestMethod().equals("POST")) {
            Map<String, String> p = new HashMap<>();
            for (String campo : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = campo.split("=", 2);
                p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            try {
                salida = responder(p).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                estado = 500;
            }
        }
        ex.sendResponseHeaders(estado, salida.length);
        ex.getResponseBody().write(salida);
        ex.close();
    }

    private static JSONObject responder(Map<String, String> p) throws Exception {
        String usuario = p.getOrDefault("usuario", "");
        String imagen = p.getOrDefault("imagen", "");
        String[] u = usuarios.get(usuario);
        boolean hecho = false;
        switch (p.getOrDefault("tag", "")) {
            case "login":
                if (u == null || !u[1].equals(p.get("password"))) {
                    return new JSONObject().put("realizado", "NO").put("mensaje", "Usuario o contraseña incorrectos");
                }
                return new JSONObject().put("realizado", "SI").put("codtienda", u[2]).put("bodegas", u[3])
                        .put("modulos", u[4]).put("ruta", u[5]);
            case "ubicaciongps":
                if (hecho = u != null) posiciones.put(usuario, p.get("ubicacion"));
                break;
            case "actualizaCetificacion":
                if (hecho = u != null) certificaciones.add(String.join(";", p.get("fecha"), usuario, p.get("vin"),
                        p.get("idcertificacion"), p.get("fila"), p.get("posicion")));
                break;
            case "agregarimageninspeccion":
                fotos.put(imagen.toLowerCase(), p.get("idinspeccion"));
                hecho = true;
                break;
            case "updateimageninspeccion":
                if (hecho = fotos.containsKey(imagen.toLowerCase()) && ftp.isFile("/beta/imagenes/" + imagen)) {
                    fotosCargadas.put(imagen.toLowerCase(), p.get("idinspeccion"));
                }
                break;
            case "insertarNroImagen":
                nroImagenes.put(p.get("idvin"), p.get("nroimagenes"));
                hecho = true;
                break;
            case "cambiofoto":
                if (hecho = u != null && ftp.isFile("/trazabilidad/users/img/" + imagen)) fotosPerfil.put(usuario, imagen);
                break;
        }
        return new JSONObject().put("realizado", hecho ? "SI" : "NO");
    }
}
