package contentserver;

/* Stand-in for the app's content servers (the *.example hosts), which cannot be had here. */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's servers (web.example, api.example, assets.example, media.example,
 * cloud.example, api.videoapp.example), which cannot be had here. It serves, on loopback only,
 * from the data folder beside it:
 * <ul>
 * <li>{@code .../api.php?query=Q[&genre=G]}: data/api/Q[_G].json (configuration, recommended
 * list, cloud keys, genre lists), as application/json;</li>
 * <li>a {@code .zip} path listed in data/packs.txt: a zip of placeholder files with the listed
 * names (a solid-colour PNG for images, a short silent WAV for sounds), as application/zip;</li>
 * <li>any other path: the file under data/ if there is one; else, for an image or .mp3 path
 * (thumbnails, banners, tracks), a placeholder;</li>
 * <li>anything else: 404.</li>
 * </ul>
 * Start: {@code java -cp target/classes contentserver.ContentServer [port [dataDir]]} (default
 * 8088, stubs/contentserver/data), then run the app with -Dtube.server=http://127.0.0.1:PORT.
 */
public class ContentServer implements HttpHandler {

    private final File mDataDir;
    private final Map<String, List<String>> mPacks = new HashMap<>();

    ContentServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        File packs = new File(dataDir, "packs.txt");
        if (packs.exists()) {
            for (String line : Files.readAllLines(packs.toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts[0].startsWith("#")) continue;
                List<String> names = new ArrayList<>();
                for (int k = 1; k < parts.length; k++) expand(parts[k], names);
                mPacks.put("/" + parts[0], names);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File data = new File(args.length > 1 ? args[1] : "stubs/contentserver/data");
        HttpServer server = start(port, data);
        System.out.println("content server: http://127.0.0.1:" + server.getAddress().getPort()
                + " serving " + data.getAbsolutePath());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ContentServer(dataDir));
        server.start();
        return server;
    }

    /** "name{120..190}.png" gives name120.png ... name190.png, keeping the width of the first. */
    private static void expand(String pattern, List<String> names) {
        int open = pattern.indexOf('{');
        int dots = pattern.indexOf("..", open);
        int close = pattern.indexOf('}', open);
        if (open < 0 || dots < 0 || close < 0) {
            names.add(pattern);
            return;
        }
        String first = pattern.substring(open + 1, dots);
        int last = Integer.parseInt(pattern.substring(dots + 2, close));
        for (int k = Integer.parseInt(first); k <= last; k++) {
            String number = String.format("%0" + first.length() + "d", k);
            names.add(pattern.substring(0, open) + number + pattern.substring(close + 1));
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".html")) return "text/html";
        return "text/plain";
    }

    private static boolean hasPlaceholder(String name) {
        String type = contentType(name);
        return type.startsWith("image/") || type.equals("audio/mpeg");
    }

    private static byte[] placeholderImage(String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A tenth of a second of 8 kHz mono silence as a WAV. */
    private static byte[] placeholderSound() {
        int samples = 800;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(), 0, 4);
        writeInt(out, 36 + samples * 2);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, 8000);
        writeInt(out, 16000);
        writeShort(out, 2);
        writeShort(out, 16);
        out.write("data".getBytes(), 0, 4);
        writeInt(out, samples * 2);
        out.write(new byte[samples * 2], 0, samples * 2);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    private static byte[] placeholder(String name) throws IOException {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return placeholderImage(name, "png");
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return placeholderImage(name, "jpg");
        return placeholderSound();
    }

    private static byte[] zip(List<String> names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(placeholder(name));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        String type = null;
        if (path.endsWith("/api.php") && query.containsKey("query")) {
            String name = query.get("query") + (query.containsKey("genre") ? "_" + query.get("genre") : "") + ".json";
            File file = new File(mDataDir, "api/" + name);
            if (file.isFile() && !name.contains("/")) {
                body = Files.readAllBytes(file.toPath());
                type = "application/json";
            }
        } else if (mPacks.containsKey(path)) {
            body = zip(mPacks.get(path));
            type = "application/zip";
        } else {
            File file = new File(mDataDir, path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = contentType(path);
            } else if (hasPlaceholder(path)) {
                body = placeholder(path);
                type = contentType(path);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // An image goes as plain bytes: for an image type the JDK's URL.getContent() hands over an
        // image object where Android hands over the stream (the push banner reads that stream).
        if (type.startsWith("image/")) type = "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
