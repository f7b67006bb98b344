package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the lock cloud's app API (com.bravitor.c01.net.HttpClient: base URL + "/app/...",
 * answers {code, message, data}; code 1 is success, 10002 a sign-in token it does not know, 0 any
 * other refusal). Served under "/" of the stand-in cloud, beside the cat-eye APIs. State is in
 * memory: the verification code last sent to each phone (verificationCode stands for the SMS the
 * user reads), accounts (a registered account can sign in and gets a fresh token), the locks and
 * each account's permission on them (binding a lock makes its binder the owner, so it appears in
 * the binder's device list), and the agreement documents each account has accepted.
 */
public class LockCloud extends JsonApi {

    /** The agreement documents the cloud publishes: the user agreement and the privacy policy. */
    static final String AGREEMENT_PID = "agreement-1", PRIVACY_PID = "privacy-1";
    /** An owner's permission has no end; the app reads it as a time window. */
    static final String NO_END = "2099-12-31 23:59:59";

    private final Random random = new Random();
    private int nextUid = 1;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, JsonObject> locks = new LinkedHashMap<>();
    private final String published = now();

    private static class Account {
        String uid, cellphone, password, username, area, language;
        final Set<String> agreed = new HashSet<>();
        /** sn to this account's permission on that lock. */
        final Map<String, JsonObject> permissions = new LinkedHashMap<>();
    }

    /** The code last sent to phone (what its SMS shows), or null. */
    public synchronized String verificationCode(String phone) {
        return codes.get(phone);
    }

    @Override
    protected Object answer(String name, JsonObject body, String bearer) {
        switch (name) {
            case "app/app-user/sendVerifyCode": {
                String phone = str(body, "cellphone");
                if (phone == null || phone.isEmpty()) {
                    return answer(0, "cellphone missing", null);
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return answer(1, "sent", null);
            }
            case "app/app-user/register": {
                String phone = str(body, "cellphone");
                String code = codes.get(phone);
                if (code == null || !code.equals(str(body, "code"))) {
                    return answer(0, "wrong verification code", null);
                }
                if (accounts.containsKey(phone)) {
                    return answer(0, "account exists", null);
                }
                Account account = new Account();
                account.uid = "u" + nextUid++;
                account.cellphone = phone;
                account.password = str(body, "password");
                account.username = str(body, "username");
                account.area = str(body, "area");
                // the sign-up form is sent with the agreement and the privacy policy accepted
                account.agreed.add(AGREEMENT_PID);
                account.agreed.add(PRIVACY_PID);
                accounts.put(phone, account);
                codes.remove(phone);
                return answer(1, "registered", null);
            }
            case "app/app-user/login": {
                Account account = accounts.get(str(body, "cellphone"));
                if (account == null || !account.password.equals(str(body, "password"))) {
                    return answer(0, "wrong cellphone or password", null);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                return answer(1, "ok", user(account, token));
            }
            default:
                break;
        }
        Account account = bearer == null ? null : tokens.get(bearer);
        if (account == null) {
            return answer(10002, "not signed in", null);
        }
        if (name.equals("app/app-user/info")) {
            return answer(1, "ok", user(account, bearer));
        }
        if (name.startsWith("app/app-user/update/language/")) {
            account.language = name.substring(name.lastIndexOf('/') + 1);
            return answer(1, "ok", null);
        }
        if (name.equals("app/protocol/user")) {
            JsonObject data = new JsonObject();
            data.add("s_data", document(account, AGREEMENT_PID, "/html/protocol.html"));
            data.add("p_data", document(account, PRIVACY_PID, "/html/user_privacy.html"));
            return answer(1, "ok", data);
        }
        if (name.startsWith("app/protocol/agreement/")) {
            String pid = name.substring(name.lastIndexOf('/') + 1);
            if (!pid.equals(AGREEMENT_PID) && !pid.equals(PRIVACY_PID)) {
                return answer(0, "no such document", null);
            }
            account.agreed.add(pid);
            return answer(1, "ok", null);
        }
        if (name.equals("app/pro/deviceList")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> permission : account.permissions.entrySet()) {
                JsonObject lock = locks.get(permission.getKey()).deepCopy();
                lock.add("users", permission.getValue());
                list.add(lock);
            }
            return answer(1, "ok", list);
        }
        if (name.equals("app/pro/bindDevice")) {
            String sn = str(body, "sn");
            if (sn == null || sn.isEmpty()) {
                return answer(0, "sn missing", null);
            }
            if (locks.containsKey(sn) && !account.uid.equals(str(locks.get(sn), "uid"))) {
                return answer(0, "lock bound to another account", null);
            }
            JsonObject lock = new JsonObject();
            lock.addProperty("sn", sn);
            lock.addProperty("uid", account.uid);
            lock.addProperty("device_type", body.has("device_type") ? body.get("device_type").getAsInt() : 0);
            lock.addProperty("model", str(body, "model"));
            lock.addProperty("remark", str(body, "remark"));
            lock.addProperty("dev_code", String.format("%08x", random.nextInt()));
            lock.addProperty("created_at", now());
            locks.put(sn, lock);
            JsonObject owner = new JsonObject();
            owner.addProperty("uid", account.uid);
            owner.addProperty("sn", sn);
            owner.addProperty("level", 0);
            owner.addProperty("status", 1);
            owner.addProperty("start_time", now());
            owner.addProperty("end_time", NO_END);
            account.permissions.put(sn, owner);
            JsonObject data = new JsonObject();
            data.addProperty("dev_code", str(lock, "dev_code"));
            data.addProperty("model_name", str(lock, "model"));
            return answer(1, "bound", data);
        }
        return null;
    }

    private static JsonObject user(Account account, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", account.uid);
        user.addProperty("cellphone", account.cellphone);
        user.addProperty("area", account.area);
        user.addProperty("username", account.username);
        user.addProperty("status", 1);
        user.addProperty("app_token", token);
        user.addProperty("jwt", token);
        return user;
    }

    private JsonObject document(Account account, String pid, String path) {
        JsonObject document = new JsonObject();
        document.addProperty("pid", pid);
        document.addProperty("url", path);
        document.addProperty("update_time", published);
        document.addProperty("is_agree", String.valueOf(account.agreed.contains(pid)));
        document.addProperty("is_update", String.valueOf(!account.agreed.contains(pid)));
        return document;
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
