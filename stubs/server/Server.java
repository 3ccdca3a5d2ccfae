/*
 * Stand-in for the channel's content server and for the YouTube embed page that the live job reads;
 * neither can be had here. A small HTTPS server, run in its own JVM (start.sh beside this file):
 *   java Server.java <port> <PKCS12 key store> <data file> <placeholder PNG>
 * Every answer is computed from the data file (see its header); every image is the placeholder PNG.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    static final String BASE = "https://www.tv-regional.example/portal/app/";

    record Programa(int id, String nombre, String descripcion, String publicidad, List<String> categorias) {}

    record Capitulo(int id, int programa, String nombre, Date fecha, List<String> urls) {}

    static final Map<String, String> ajustes = new HashMap<>();
    static final Map<String, String> categorias = new java.util.LinkedHashMap<>();
    static final Map<String, String> canales = new HashMap<>();
    static final List<Programa> programas = new ArrayList<>();
    static final List<Capitulo> capitulos = new ArrayList<>();
    static byte[] imagen;

    public static void main(String[] args) throws Exception {
        for (String linea : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            String[] c = linea.split("\t", -1);
            switch (c[0]) {
                case "ajuste" -> ajustes.put(c[1], c[2]);
                case "categoria" -> categorias.put(c[1], c[2]);
                case "canal" -> canales.put(c[1], c[2]);
                case "programa" -> programas.add(new Programa(Integer.parseInt(c[1]), c[2], c[3], c[4], Arrays.asList(c[5].split(","))));
                case "capitulo" -> capitulos.add(new Capitulo(Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3],
                        formato("dd/MM/yyyy HH:mm:ss").parse(c[4]), c[5].isEmpty() ? List.of() : Arrays.asList(c[5].split(" "))));
                default -> { }
            }
        }
        programas.sort(Comparator.comparing(Programa::nombre));
        capitulos.sort(Comparator.comparing(Capitulo::fecha).reversed());
        imagen = Files.readAllBytes(Paths.get(args[3]));

        char[] clave = "changeit".toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            almacen.load(in, clave);
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, clave);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(claves.getKeyManagers(), null, null);
        HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.setExecutor(Executors.newFixedThreadPool(4));
        servidor.createContext("/", Server::responde);
        servidor.start();
        System.out.println("Content server stand-in listening on port " + args[0]);
    }

    static void responde(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String par : query.split("&"))
                q.put(URLDecoder.decode(par.split("=", 2)[0], StandardCharsets.UTF_8),
                        par.contains("=") ? URLDecoder.decode(par.split("=", 2)[1], StandardCharsets.UTF_8) : "");
        String tipo = "application/json; charset=utf-8";
        String cuerpo = null;
        byte[] bytes = null;
        try {
            if (ruta.equals("/portal/app/programas_tv"))
                cuerpo = programas(q.get("cat"));
            else if (ruta.equals("/portal/app/ultimos_tv"))
                cuerpo = "{\"ultimos\":" + lista(capitulos, c -> capitulo(c, "dd/MM/yyyy HH:mm:ss", true)) + "}";
            else if (ruta.equals("/portal/app/programa_tv"))
                cuerpo = programa(Integer.parseInt(q.getOrDefault("id", "")));
            else if (ruta.equals("/embed/live_stream")) {
                tipo = "text/html; charset=utf-8";
                String video = canales.get(q.get("channel"));
                // The embed page here holds nothing but a canonical link to the watch page of the
                // mapped video, or a fixed sentence when the channel parameter is missing or has
                // no entry in the data file; YouTube's real embed page carries a whole player
                // document with its scripts.
                cuerpo = "<html><head>" + (video == null ? "" : "<link rel=\"canonical\" href=\"https://www.youtube.com/watch?v=" + video + "\">")
                        + "</head><body>" + (video == null ? "Este canal no emite en directo" : "") + "</body></html>";
            } else if (ruta.startsWith("/portal/app/imagenes/")) {
                tipo = "image/png";
                bytes = imagen;
            }
        } catch (NumberFormatException e) {
            cuerpo = null;
        }
        if (cuerpo != null)
            bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** All programmes with the categories, or only those of one category. */
    static String programas(String cat) {
        List<Programa> lista = programas.stream().filter(p -> cat == null || p.categorias().contains(cat)).collect(Collectors.toList());
        String json = "{\"programas\":" + lista(lista, p -> "{\"id\":" + p.id() + ",\"nombre\":" + texto(p.nombre())
                + ",\"descripcion\":" + texto(p.descripcion()) + ",\"publicidad\":" + texto(p.publicidad()) + "}");
        if (cat != null)
            return json + "}";
        return json + ",\"categorias\":" + lista(new ArrayList<>(categorias.entrySet()), c -> "{\"id\":" + c.getKey() + ",\"nombre\":" + texto(c.getValue()) + "}")
                + ",\"directo\":" + texto(ajustes.get("directo")) + ",\"publicidad\":" + texto(ajustes.get("publicidad")) + "}";
    }

    /** One programme: its newest episode as the header, the older ones as the list. */
    static String programa(int id) {
        Programa p = programas.stream().filter(x -> x.id() == id).findFirst().orElse(null);
        List<Capitulo> suyos = capitulos.stream().filter(c -> c.programa() == id).collect(Collectors.toList());
        if (p == null || suyos.isEmpty())
            return null;
        return "{\"id\":" + p.id() + ",\"nombre\":" + texto(p.nombre()) + ",\"descripcion\":" + texto(p.descripcion())
                + ",\"video\":" + capitulo(suyos.get(0), "dd/MM/yyyy", false)
                + ",\"listado\":" + lista(suyos.subList(1, suyos.size()), c -> capitulo(c, "dd/MM/yyyy", false)) + "}";
    }

    /** An episode as the latest list gives it (with its programme), or as a programme page gives it. */
    static String capitulo(Capitulo c, String fecha, boolean ultimos) {
        String nombre = ultimos ? "\"nombre\":" + texto(c.nombre()) + ",\"nombre_programa\":"
                + texto(programas.stream().filter(p -> p.id() == c.programa()).findFirst().get().nombre())
                + ",\"id_programa\":" + c.programa() : "\"capitulo\":" + texto(c.nombre());
        return "{\"id\":" + c.id() + "," + nombre + ",\"fecha\":" + texto(formato(fecha).format(c.fecha()))
                + ",\"tapa\":" + texto(BASE + "imagenes/" + c.id() + ".png") + ",\"url\":" + lista(c.urls(), Server::texto) + "}";
    }

    static <T> String lista(List<T> elementos, java.util.function.Function<T, String> json) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (T e : elementos)
            j.add(json.apply(e));
        return j.toString();
    }

    static String texto(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                b.append('\\').append(ch);
            else if (ch < 0x20)
                b.append(String.format("\\u%04x", (int) ch));
            else
                b.append(ch);
        }
        return b.append('"').toString();
    }

    static SimpleDateFormat formato(String patron) {
        return new SimpleDateFormat(patron);
    }
}
