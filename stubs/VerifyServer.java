/*
 * main binds the port given as its only argument and routes /verify to verify, which finds each
 * image with a regular expression over the raw text instead of a JSON parser, scores the pair, and
 * answers 200 with verified true below a distance of 0.25, or the preset 400 reply when any step
 * throws.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the face-verification server, which can't be had here: `java stubs/VerifyServer.java PORT` listens on
 * 127.0.0.1 and answers POST /verify. From the app's body it decodes img1 and img2 (data-URI base64 JPEG) and computes
 * their distance in [0, 1]: the cosine distance of their 16x16 grayscale thumbnails, each less its mean, halved. The
 * same picture gives 0. A body it can't read gets HTTP 400.
 */
public class VerifyServer {
    private static final int SIDE = 16;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/verify", VerifyServer::verify);
        server.start();
        System.out.println("Verify stand-in on http://127.0.0.1:" + args[0]);
    }

    private static void verify(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        String reply = "{\"error\":\"unreadable body\"}";
        try {
            double[] one = thumbnail(image(body, "img1")), two = thumbnail(image(body, "img2"));
            double dot = 0, normOne = 0, normTwo = 0;
            for (int i = 0; i < one.length; i++) {
                dot += one[i] * two[i];
                normOne += one[i] * one[i];
                normTwo += two[i] * two[i];
            }
            double cosine = normOne == 0 || normTwo == 0 ? (normOne == normTwo ? 1 : 0) : dot / Math.sqrt(normOne * normTwo);
            double distance = Math.max(0, Math.min(1, (1 - cosine) / 2));
            status = 200;
            reply = String.format(Locale.ROOT, "{\"pair_1\":{\"distance\":%.4f,\"similarity_metric\":\"cosine\",\"verified\":%b}}",
                    distance, distance < 0.25);
        } catch (RuntimeException | IOException unreadable) {
            // status 400 stays
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static BufferedImage image(String body, String key) throws IOException {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!m.find()) throw new IOException("no " + key);
        String uri = m.group(1).replace("\\/", "/");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(uri.substring(uri.indexOf(',') + 1))));
        if (image == null) throw new IOException(key + " is no image");
        return image;
    }

    private static double[] thumbnail(BufferedImage image) {
        BufferedImage small = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, SIDE, SIDE, null);
        g.dispose();
        double[] values = new double[SIDE * SIDE];
        double mean = 0;
        for (int i = 0; i < values.length; i++) {
            values[i] = small.getRaster().getSample(i % SIDE, i / SIDE, 0);
            mean += values[i] / values.length;
        }
        for (int i = 0; i < values.length; i++) values[i] -= mean;
        return values;
    }
}
