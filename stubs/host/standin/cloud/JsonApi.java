package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One API of the stand-in cloud: takes the JSON body of a POST, hands it with the request's name
 * (the last part of its path) and its bearer token to answer, and writes the answer as JSON. An
 * unknown name is answered 404. Calls are handled one at a time.
 */
public abstract class JsonApi implements HttpHandler {

    protected static final Gson GSON = new Gson();

    /** The JSON answer, or null for an unknown request. */
    protected abstract Object answer(String name, JsonObject body, String bearer);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(exchange.getHttpContext().getPath().length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        Object answer;
        synchronized (this) {
            answer = answer(name, body == null ? new JsonObject() : body,
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
        }
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The fields of a multipart form (the request's body), each value read as text in charset. */
    protected static Map<String, String> form(HttpExchange exchange, Charset charset) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String form = new String(exchange.getRequestBody().readAllBytes(), charset);
        Map<String, String> fields = new HashMap<>();
        for (String field : form.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            Matcher named = Pattern.compile("name=\"([^\"]+)\"").matcher(field);
            int value = field.indexOf("\r\n\r\n");
            if (named.find() && value > 0) {
                fields.put(named.group(1), field.substring(value + 4, field.length() - 2));
            }
        }
        return fields;
    }

    protected static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }
}
