/*
 * Stand-in for the remote logging endpoint, which can't be had here: a small HTTP server on this
 * machine that takes POSTed event batches, keeps their bodies, and answers 200 with the wait
 * before the next request as {"nextRequestWaitMillis": N}. Other methods get 405.
 * Run it alone with `java stubs/java/stubs/LogEndpoint.java [port]`; tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogEndpoint implements AutoCloseable {
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final long nextRequestWaitMillis;
    private final HttpServer server;

    public LogEndpoint(int port, long nextRequestWaitMillis) throws IOException {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"nextRequestWaitMillis\": " + nextRequestWaitMillis + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The URL that takes the POSTs. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/log";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LogEndpoint endpoint = new LogEndpoint(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 0);
        System.out.println("Log endpoint at " + endpoint.url());
    }
}
