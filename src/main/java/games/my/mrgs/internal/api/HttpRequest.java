/*
 * Posts a JSON body to a path on the configured server and parses the answer as JSON. send() reads
 * the service params for the headers and treats any status but HTTP 200 as an IOException; proof()
 * turns the HMAC-SHA256 of the exact body bytes into lowercase hex.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.utils.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the SDK's server, whose address the system property "mrgs.server" gives. It names
 * the application and its platform, and proves the app secret with an HMAC of the body.
 */
public final class HttpRequest {
    private final String path;
    private final JSONObject body;

    public HttpRequest(String path, JSONObject body) {
        this.path = path;
        this.body = body;
    }

    /**
     * Blocks until the server answers, so it runs off the main thread.
     */
    public JSONObject send() throws IOException, JSONException {
        MRGServiceParams params = Preconditions.checkNotNull(MRGService.getInstance().getParams(), "MRGService is not started.");
        String server = Preconditions.checkNotNull(System.getProperty("mrgs.server"), "mrgs.server is not set.");
        // The body is encoded once, so the signed bytes and the sent bytes are the same.
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("X-App-Id", params.getAppId());
            connection.setRequestProperty("X-Platform", params.getPlatform().name());
            connection.setRequestProperty("X-Proof", proof(params.getAppSecret(), data));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // getResponseCode completes the exchange; any status but 200 becomes an IOException
            // naming the code and path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server answered " + connection.getResponseCode() + " to " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // The connection is closed on success and on every failure.
            connection.disconnect();
        }
    }

    public static String proof(String secret, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 MAC gives 64
                // characters; for example, byte 0x0a gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure here, such as a null secret, becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
