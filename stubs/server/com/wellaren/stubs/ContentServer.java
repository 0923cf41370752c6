// Stand-in for the game's content server: serves the daily reward pictures of stubs/DailyReward over
// HTTPS on this machine (127.0.0.1:443) under the path the app asks for. The code's host names stay;
// stubs/hosts points them here and stubs/truststore.p12 makes the JVM trust the stand-in's
// self-signed certificate (stubs/content.p12); both are set in the pom's surefire argLine.
package com.wellaren.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    private static final String PATH = "/wp-content/uploads/KidsPuzzles/DailyReward/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static HttpsServer start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/content.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, exchange -> {
            File picture = new File("stubs/DailyReward", exchange.getRequestURI().getPath().substring(PATH.length()));
            if (!picture.getName().matches("\\d+\\.png") || !picture.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(picture.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
