// Stand-in for the app's server (Globals.SPARROWSERVER), which can't be had here: answers
// /sparrow/scripts/advhistory.php on a loopback port and keeps each user's (SUFP) ad viewing seconds in memory.
// Start it with: java stubs/sparrow/SparrowServer.java [port]
package sparrow;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SparrowServer {

    private final Map<String, Long> seconds = new HashMap<>();
    private final HttpServer server;

    public SparrowServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sparrow/scripts/advhistory.php", exchange -> {
            String answer = advhistory(exchange.getRequestURI().getRawQuery());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.startsWith("ERROR") ? 400 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized String advhistory(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String user = params.get("SUFP");
        if (user == null || user.isEmpty()) {
            return "ERROR: no SUFP";
        }
        long dura;
        try {
            dura = Long.parseLong(params.get("SDURA"));
        } catch (NumberFormatException e) {
            return "ERROR: SDURA is not a number";
        }
        Long before = seconds.put(user, seconds.getOrDefault(user, 0L) + dura);
        return (before == null ? "ADDSUCCESS " : "UPDATESUCCESS ") + seconds.get(user);
    }

    public static void main(String[] args) throws IOException {
        SparrowServer server = new SparrowServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("advhistory.php at http://127.0.0.1:" + server.port() + "/sparrow/scripts/advhistory.php");
    }
}
