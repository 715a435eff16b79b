// Stand-in for the SDK's own server, which can't be had here: on 127.0.0.1, it points the setting
// "mrgs.server" at itself, refuses a wrong app proof, serves the config and advert content it was
// given (none: no fill), and accepts a receipt whose store signature holds, each transaction once.
package server;

import com.huawei.hms.iap.IapClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import games.my.mrgs.internal.api.HttpRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Runs an HTTP server whose single handler answers every path. handle reads the raw body, parses
 * it as JSON, checks the X-App-Id header and an X-Proof header computed by HttpRequest.proof from
 * appSecret and those exact bytes, then chooses an answer by path. Tests call setConfig and
 * setAdvert while the server's own thread reads config and adverts. transactions holds each
 * transactionId that has been accepted, so the same id is accepted only once.
 */
public final class ServerStandIn {
    private final String appId;
    private final String appSecret;
    /**
     * Volatile, so a config set from the test thread is seen by the server's handler thread.
     */
    private volatile String config = "{}";
    private final Map<String, String> adverts = new ConcurrentHashMap<>();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();

    public ServerStandIn(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        // Port 0 lets the system choose a free port.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        // The chosen port is known only after binding, so it is read back from getAddress.
        System.setProperty("mrgs.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    public void setConfig(String json) {
        config = json;
    }

    public void setAdvert(String instanceId, String content) {
        adverts.put(instanceId, content);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The body is kept as bytes because the proof is checked over exactly what was received.
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer = "{}";
        try {
            // Parsing comes before the header checks, so a body that is not a JSON object gives
            // 400 even when the proof is wrong.
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            // A missing header makes getFirst return null, which equals rejects, giving 403.
            if (!appId.equals(exchange.getRequestHeaders().getFirst("X-App-Id"))
                || !HttpRequest.proof(appSecret, body).equals(exchange.getRequestHeaders().getFirst("X-Proof"))) {
                status = 403;
            } else if (path.equals("/config")) {
                answer = config;
            } else if (path.equals("/advert") && adverts.containsKey(request.optString("isrcInstanceId"))) {
                answer = new JSONObject().put("content", adverts.get(request.optString("isrcInstanceId"))).toString();
            } else if (path.equals("/receipt")) {
                JSONObject receipt = new JSONObject(request.getString("transactionReceipt"));
                // && stops at a bad signature, so that receipt does not record its transactionId;
                // a missing key throws and gives 400.
                boolean accepted = IapClient.sign(receipt.getString("data")).equals(receipt.getString("signature"))
                    && transactions.add(request.getString("transactionId"));
                answer = new JSONObject().put("accepted", accepted).toString();
            }
        } catch (Exception e) {
            status = 400;
        }
        // The length sent is the UTF-8 byte count, which differs from the string length once any
        // character is outside ASCII.
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
