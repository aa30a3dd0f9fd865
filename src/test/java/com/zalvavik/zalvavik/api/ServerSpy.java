package com.zalvavik.zalvavik.api;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import stub.backend.BackendServer;

/** Takes the backend's port in its place: answers every call with one status and the bodies in turn (the last one again), keeps each call's headers. */
public final class ServerSpy implements AutoCloseable {
    public final List<Headers> calls = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ServerSpy(BackendServer backend, int status, String... bodies) throws IOException {
        backend.stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), backend.port()), 0);
        server.createContext("/", ex -> {
            calls.add(ex.getRequestHeaders());
            byte[] out = bodies[Math.min(calls.size(), bodies.length) - 1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
