// Stand-in for the SDK's own server, which can't be had here. It listens on 127.0.0.1 and points the
// setting "mrgs.server" at itself. It refuses a request whose app proof is wrong, serves the remote
// config and the advert content per instance id that it was given (none: no fill), and checks
// receipts: the store's signature against the purchase data, and each transaction id only once.
package server;

import com.huawei.hms.iap.IapClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import games.my.mrgs.internal.api.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ServerStandIn implements AutoCloseable {
    private final HttpServer http;
    private final String appId;
    private final String appSecret;
    private volatile String config = "{}";
    private final Map<String, String> adverts = new ConcurrentHashMap<>();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();

    public ServerStandIn(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("mrgs.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    public void setConfig(String json) {
        config = json;
    }

    public void setAdvert(String instanceId, String content) {
        adverts.put(instanceId, content);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (!appId.equals(exchange.getRequestHeaders().getFirst("X-App-Id"))
                || !HttpRequest.proof(appSecret, body).equals(exchange.getRequestHeaders().getFirst("X-Proof"))) {
                status = 403;
                answer = "{\"error\":\"wrong app proof\"}";
            } else if (exchange.getRequestURI().getPath().equals("/config")) {
                answer = config;
            } else if (exchange.getRequestURI().getPath().equals("/advert")) {
                String content = adverts.get(request.optString("isrcInstanceId"));
                answer = content == null ? "{}" : new JSONObject().put("content", content).toString();
            } else if (exchange.getRequestURI().getPath().equals("/receipt")) {
                JSONObject receipt = new JSONObject(request.getString("transactionReceipt"));
                boolean accepted = IapClient.sign(receipt.getString("data")).equals(receipt.getString("signature"))
                    && transactions.add(request.getString("transactionId"));
                answer = new JSONObject().put("accepted", accepted).toString();
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
