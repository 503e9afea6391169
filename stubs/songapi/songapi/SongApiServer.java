/*
 * Stand-in for the online song API (SoundCloud's), which can't be reached here. A small HTTP
 * server on localhost that serves GET /tracks from a JSON file of tracks (id, title, genre),
 * filtered by the "genres" and "q" parameters, and each track's stream and artwork on its own
 * address: /stream/ID gives a second of silence as WAV, /artwork/ID a one-colour PNG.
 */
package songapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves a fixed list of tracks, read once from a JSON array file, over HTTP on a loopback port
 * the system picks: /tracks returns the matching entries with stream and artwork links that point
 * back at this server. A request without client_id gets 401. The genre filter compares one whole
 * value, ignoring case, and the q text is matched only against titles.
 */
public class SongApiServer {

    private final JsonArray mTracks;
    private final HttpServer mServer;

    /** Starts serving the tracks of the file on a free port of localhost. */
    public SongApiServer(File tracksFile) throws IOException {
        try (Reader reader = new FileReader(tracksFile)) {
            mTracks = new JsonParser().parse(reader).getAsJsonArray();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/tracks", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                tracks(exchange);
            }
        });
        mServer.createContext("/stream/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                media(exchange, "audio/wav");
            }
        });
        mServer.createContext("/artwork/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                media(exchange, "image/png");
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void tracks(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (!query.containsKey("client_id")) {
            send(exchange, 401, "application/json", "{\"error\":\"client_id is required\"}".getBytes("UTF-8"));
            return;
        }
        String genre = query.get("genres");
        String text = query.containsKey("q") ? query.get("q").toLowerCase() : null;
        JsonArray found = new JsonArray();
        for (JsonElement element : mTracks) {
            JsonObject track = element.getAsJsonObject();
            if (genre != null && !genre.equalsIgnoreCase(track.get("genre").getAsString())) continue;
            if (text != null && !track.get("title").getAsString().toLowerCase().contains(text)) continue;
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : track.entrySet()) {
                out.add(entry.getKey(), entry.getValue());
            }
            String id = track.get("id").getAsString();
            out.addProperty("stream_url", getUrl() + "/stream/" + id);
            out.addProperty("artwork_url", getUrl() + "/artwork/" + id);
            found.add(out);
        }
        send(exchange, 200, "application/json", found.toString().getBytes("UTF-8"));
    }

    private void media(HttpExchange exchange, String type) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (JsonElement element : mTracks) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                // Every stream is the same second of silent WAV and every artwork a one-colour
                // PNG, unlike the real service, which serves each track's own recorded audio and
                // uploaded artwork.
                send(exchange, 200, type, type.startsWith("audio") ? silence() : artwork(id));
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such track".getBytes("UTF-8"));
    }

    /** One second of 8 kHz, 8-bit mono silence as a WAV file. */
    private static byte[] silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(samples).putInt(samples)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        byte[] data = new byte[samples];
        Arrays.fill(data, (byte) 0x80);
        return wav.put(data).array();
    }

    /** A square PNG in a colour of the track's own. */
    private static byte[] artwork(String id) throws IOException {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((id.hashCode() % 12) / 12f, 0.6f, 0.9f);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
