package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the YD server behind the cat-eye SDK (yd/&lt;path&gt;, answers {code, message,
 * data}; code 1 is success): the name of each device (by sn) and the users it is shared with, in
 * memory; deleting a device forgets both (and, where a listener is set, the lock cloud beside it
 * drops that cat eye). A request without a bearer token (the jwt) is answered
 * code 0.
 */
public class YdServer extends JsonApi {

    private final Map<String, List<JsonObject>> shares = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private int nextId = 1;
    /** Told the sn of each device deleted (by default no one listens). */
    private volatile Consumer<String> deviceDeleted = sn -> { };

    /** listener is told the sn of each device deleted here. */
    public void onDeviceDeleted(Consumer<String> listener) {
        deviceDeleted = listener;
    }

    @Override
    protected Object answer(String name, JsonObject body, String bearer) {
        if (bearer == null || bearer.isEmpty()) {
            return answer(0, "not logged in", null);
        }
        String sn = str(body, "sn");
        List<JsonObject> users = shares.computeIfAbsent(sn == null ? "" : sn, k -> new ArrayList<>());
        switch (name) {
            case "share/add": {
                String phone = str(body, "phone");
                for (JsonObject user : users) {
                    if (user.get("phone_number").getAsString().equals(phone)) {
                        return answer(0, "already shared", null);
                    }
                }
                JsonObject user = new JsonObject();
                user.addProperty("id", nextId++);
                user.addProperty("phone_number", phone);
                user.addProperty("user_name", phone);
                user.addProperty("sn", sn);
                users.add(user);
                return answer(1, "ok", user);
            }
            case "share/delete":
                for (JsonObject user : users) {
                    if (user.get("phone_number").getAsString().equals(str(body, "phone"))) {
                        users.remove(user);
                        return answer(1, "ok", null);
                    }
                }
                return answer(0, "not shared", null);
            case "device/name":
                names.put(sn, str(body, "name"));
                return answer(1, "ok", null);
            case "device/delete":
                names.remove(sn);
                shares.remove(sn);
                deviceDeleted.accept(sn);
                return answer(1, "ok", null);
            case "share/list": {
                JsonArray list = new JsonArray();
                for (JsonObject user : users) {
                    list.add(user);
                }
                return answer(1, "ok", list);
            }
            default:
                return null;
        }
    }

    /** The device's name as last set by the app, or null. */
    public synchronized String name(String sn) {
        return names.get(sn);
    }

    private static JsonObject answer(int code, String message, Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", GSON.toJsonTree(data));
        }
        return answer;
    }
}
