/*
 * Stand-in for the ad server EvraRel talks to, an ad service that is not rebuilt here. On the JDK
 * alone it serves the ads of ads.json beside it, a solid-colour PNG for each icon path, and prints
 * and keeps the posted statistics (GET /stats lists them).
 * Run from the project root: java stubs/server/adserver/AdServer.java 8080
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class AdServer {

    public static final Path ADS = Paths.get("stubs/server/adserver/ads.json");

    private final HttpServer server;
    private final List<String> stats = new ArrayList<>();

    /**
     * Starts serving on the port, 0 for a free one.
     */
    public AdServer(int port, Path adsFile) throws IOException {
        byte[] ads = Files.readAllBytes(adsFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads", exchange -> send(exchange, "application/json", ads));
        server.createContext("/icons/", exchange -> send(exchange, "image/png", icon(exchange.getRequestURI().getPath())));
        server.createContext("/stats", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String event = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                System.out.println("stats " + event);
                synchronized (stats) {
                    stats.add(event);
                }
            }
            send(exchange, "text/plain", String.join("\n", getStats()).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The posted statistics, each as its decoded form body.
     */
    public List<String> getStats() {
        synchronized (stats) {
            return new ArrayList<>(stats);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A 64 px square PNG whose colour follows from the path.
     */
    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : ADS);
        System.out.println("ad server on http://localhost:" + server.getPort() + " serving " + (args.length > 1 ? args[1] : ADS));
    }
}
