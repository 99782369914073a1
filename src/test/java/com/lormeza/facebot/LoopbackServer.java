/*
 * Serves /verify on a free loopback port for the whole test JVM, started by the static block the
 * first time a test touches the class. The handler runs on the server's own thread, appends each
 * request body and sends back whatever answer() last stored, so tests and handler share state only
 * through these static fields.
 */
package com.lormeza.facebot;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' verify server on a loopback port, which facebot.url points at: it keeps each body it gets and answers
 * with the status and reply that the test sets. Call answer() before the first launch, so NetworkHandler reads its url.
 */
final class LoopbackServer {
    /**
     * Appended on the server thread and read on the test thread, hence a list that allows both at
     * once; after answer() clears it, index 0 is the first request that followed.
     */
    static final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the handler thread sees what answer() wrote on the test thread; reply starts
     * null, which is why answer() must run before any request arrives.
     */
    private static volatile int status;
    private static volatile String reply;

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back below to build
            // facebot.url.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/verify", exchange -> {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                byte[] bytes = reply.getBytes(UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            System.setProperty("facebot.url", "http://127.0.0.1:" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void answer(int status, String reply) {
        // Clearing here lets each test count only its own requests, as the @Before in the activity
        // tests calls answer() first.
        bodies.clear();
        LoopbackServer.status = status;
        LoopbackServer.reply = reply;
    }
}
