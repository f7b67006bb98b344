package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import drarolin.com.bravitor.utils.SPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the cat-eye cloud's App/Partner API (api/v2/&lt;Req&gt;, answers {errcode, errmsg,
 * content}; errcode 0 is success, 1000 a bad or unknown input, 1001 a bad token). State is in
 * memory: accounts (a login gives a fresh token and the MQTT broker to use; nickname and avatar),
 * aids, the scan token of an aid, the devices bound to each account (the binder's own and the
 * ones shared with it), share tokens and numbers, the devices' stored configs and the files they
 * uploaded. App registration (AppReg) is checked against the app's product key pair setting.
 * Beside the API it stands for the storage (Qiniu's) that avatars are uploaded to with a token
 * it hands out and that the devices upload their captures to. The device's own side (it read the
 * scan token from the QR code, it stored its config, it uploaded a picture or video to the
 * storage) is the Java methods deviceScanned, storeConfig and deviceUploaded.
 */
public class CatEyeCloud extends JsonApi {

    private final String mqttHost;
    private final int mqttPort;
    private int next = 1;
    private final Map<String, Account> accounts = new HashMap<>();
    /** aid to its binding (owner, and the device once one is bound to it). */
    private final Map<String, Binding> aids = new LinkedHashMap<>();
    private final Map<String, String> scanTokens = new HashMap<>();
    private final Map<String, String> shareTokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> configs = new HashMap<>();
    private final Map<String, String> shareNums = new HashMap<>();
    private final List<JsonObject> files = new ArrayList<>();
    /**
     * Product keys (ak) and their secrets (sk): an app instance registers (AppReg) signed with one.
     * The one known here is the app's product key pair setting (SPreferences: "c01.app.ak" and
     * "c01.app.sk", placeholders by default), read the same way.
     */
    private final Map<String, String> products = new HashMap<>();
    {
        products.put(System.getProperty(SPreferences.APP_AK_SETTING, SPreferences.APP_AK_PLACEHOLDER),
                System.getProperty(SPreferences.APP_SK_SETTING, SPreferences.APP_SK_PLACEHOLDER));
    }
    private String lastScanToken;
    /** The storage (Qiniu's part): upload tokens handed out, files uploaded by key; this cloud's address. */
    private final List<String> storeTokens = new ArrayList<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private volatile String address;
    /** Told the sn of each device that binds itself: the device is online (by default no one listens). */
    private volatile Consumer<String> deviceOnline = sn -> { };

    private static class Account {
        String name, uid, envid, token, nickname, avatar;
    }

    private static class Binding {
        String appUid, aid, devUid;
    }

    public CatEyeCloud(String mqttHost, int mqttPort) {
        this.mqttHost = mqttHost;
        this.mqttPort = mqttPort;
    }

    /** The device read scanToken from the app's QR code and binds itself (devUid, sn) to its aid. */
    public synchronized void deviceScanned(String scanToken, String devUid, String sn) {
        aids.get(scanTokens.get(scanToken)).devUid = devUid;
        devices.put(devUid, sn);
        deviceOnline.accept(sn);
    }

    /** The scan token last handed out (the one an app's QR code shows). */
    public synchronized String lastScanToken() {
        return lastScanToken;
    }

    /** listener is told the sn of each device that binds itself and so is online. */
    public void onDeviceOnline(Consumer<String> listener) {
        deviceOnline = listener;
    }

    /** The devices (dev_uid) bound to the account of that name, its own and the ones shared with it. */
    public synchronized List<String> devicesOf(String name) {
        List<String> list = new ArrayList<>();
        for (Binding binding : bound(account(name))) {
            list.add(binding.devUid);
        }
        return list;
    }

    /**
     * The device uploaded a file (msgType call/alarm/..., fileType image/video) at uploadDate
     * (seconds) to the storage under key; its URL there (on this cloud's address, known from the
     * app's calls), which files/&lt;key&gt; serves.
     */
    public synchronized String deviceUploaded(String devUid, String key, byte[] bytes, String msgType, String fileType, long uploadDate) {
        stored.put(key, bytes);
        String url = address + "/api/v2/files/" + key;
        JsonObject file = new JsonObject();
        file.addProperty("url", url);
        file.addProperty("dev_uid", devUid);
        file.addProperty("upload_date", uploadDate);
        file.addProperty("msg_type", msgType);
        file.addProperty("file_type", fileType);
        file.addProperty("from_where", "DEV");
        file.addProperty("from_id", devUid);
        files.add(file);
        return url;
    }

    /** The device stored its config (the JSON of a device_status_changed message). */
    public synchronized void storeConfig(String devUid, String json) {
        configs.put(devUid, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** The avatar (its URL) of the account of that name, or null. */
    public synchronized String avatarOf(String name) {
        return account(name).avatar;
    }

    /** The file uploaded under key to the storage (an avatar the app uploaded, a device's capture), or null. */
    public synchronized byte[] storedFile(String key) {
        return stored.get(key);
    }

    /**
     * Beside the JSON API, the storage: "upload" takes a form upload (multipart: token, key, file)
     * signed with a token handed out here and answers {hash, key} as Qiniu does; "files/&lt;key&gt;"
     * serves what was uploaded.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        address = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        byte[] answer;
        if (name.startsWith("files/")) {
            synchronized (this) {
                answer = stored.get(name.substring(6));
            }
        } else if (name.equals("upload")) {
            Map<String, String> fields = form(exchange, StandardCharsets.ISO_8859_1);
            synchronized (this) {
                answer = null;
                if (storeTokens.contains(fields.get("token")) && fields.get("key") != null && fields.get("file") != null) {
                    stored.put(fields.get("key"), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
                    JsonObject done = new JsonObject();
                    done.addProperty("hash", Integer.toHexString(fields.get("file").hashCode()));
                    done.addProperty("key", fields.get("key"));
                    answer = GSON.toJson(done).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.getResponseHeaders().set("X-Reqid", "req" + next++);
                }
            }
        } else {
            super.handle(exchange);
            return;
        }
        exchange.sendResponseHeaders(answer == null ? (name.equals("upload") ? 401 : 404) : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    @Override
    protected Object answer(String name, JsonObject body, String bearer) {
        if (name.equals("PartnerSubscribeReq")) {
            return login(str(body, "account"));
        }
        if (name.equals("AppReg")) {
            return register(body);
        }
        Account account = accounts.get(str(body, "app_uid"));
        if (account == null || account.token == null || !account.token.equals(str(body, "token"))) {
            return error(1001, "Auth fail");
        }
        JsonObject content = new JsonObject();
        switch (name) {
            case "AppUnSubscribeReq":
                account.token = null;
                break;
            case "AppAidReq": {
                Binding binding = new Binding();
                binding.appUid = account.uid;
                binding.aid = "aid" + next++;
                aids.put(binding.aid, binding);
                content.addProperty("aid", binding.aid);
                break;
            }
            case "AppBarcodeReq": {
                Binding binding = own(account, str(body, "app_aid"));
                if (binding == null || str(body, "ssid") == null) {
                    return error(1000, "invalid input");
                }
                String token = "scan" + next++;
                scanTokens.put(token, binding.aid);
                lastScanToken = token;
                content.addProperty("scan_token", token);
                break;
            }
            case "AppQueryAidBindReq": {
                Binding binding = own(account, str(body, "app_aid"));
                if (binding == null) {
                    return error(1000, "invalid input");
                }
                content.addProperty("status", binding.devUid == null ? "RecordWithoutDevUid" : "RecordWithDevUid");
                content.addProperty("dev_uid", binding.devUid);
                break;
            }
            case "PartnerQueryDeviceListReq": {
                JsonObject list = new JsonObject();
                for (Binding binding : bound(account)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("dev_uid", binding.devUid);
                    item.addProperty("sn", devices.get(binding.devUid));
                    item.addProperty("app_aid", binding.aid);
                    item.addProperty("app_uid", binding.appUid);
                    list.add(String.valueOf(list.size()), item);
                }
                content.addProperty("num", list.size());
                content.add("list", list);
                break;
            }
            case "AppShareDeviceReq": {
                Binding binding = own(account, str(body, "app_aid"));
                if (binding == null || binding.devUid == null || !binding.devUid.equals(str(body, "dev_uid"))) {
                    return error(1000, "invalid input");
                }
                String token = "share" + next++;
                shareTokens.put(token, binding.devUid);
                String num = String.valueOf(100000 + next++);
                shareNums.put(num, binding.devUid);
                // the QR code's text: a join link with the token, Base64 and URL-encoded, which
                // the app's scanner decodes back to the token it sends with AppReceiveShareReq
                String link = "https://share.example/join?token=" + token;
                content.addProperty("share_token", URLEncoder.encode(
                        Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
                content.addProperty("share_num", num);
                break;
            }
            case "AppReceiveShareReq":
            case "AppReceiveShareNumReq": {
                String devUid = name.equals("AppReceiveShareReq") ? shareTokens.remove(str(body, "share_token"))
                        : shareNums.remove(str(body, "share_num"));
                if (devUid == null) {
                    return error(1000, "invalid input");
                }
                Binding binding = bind(account, devUid);
                content.addProperty("dev_uid", devUid);
                content.addProperty("aid", binding.aid);
                break;
            }
            case "PartnerShareDeviceReq": {
                String phone = str(body, "phone_num");
                if (phone == null || boundTo(account, str(body, "dev_uid")) == null) {
                    return error(1000, "invalid input");
                }
                Account guest = account(phone);
                Binding binding = bind(guest, str(body, "dev_uid"));
                content.addProperty("app_uid", guest.uid);
                content.addProperty("app_envid", guest.envid);
                content.addProperty("aid", binding.aid);
                break;
            }
            case "AppQuerySharedDeviceReq": {
                Binding own = own(account, str(body, "app_aid"));
                if (own == null || own.devUid == null) {
                    return error(1000, "invalid input");
                }
                JsonObject list = new JsonObject();
                for (Binding binding : aids.values()) {
                    if (own.devUid.equals(binding.devUid) && !binding.appUid.equals(account.uid)) {
                        Account guest = accounts.get(binding.appUid);
                        JsonObject item = new JsonObject();
                        item.addProperty("app_aid", binding.aid);
                        item.addProperty("app_uid", guest.uid);
                        item.addProperty("phone_num", guest.name);
                        item.addProperty("nickname", guest.nickname);
                        list.add(binding.aid, item);
                    }
                }
                content.addProperty("num", list.size());
                content.add("list", list);
                break;
            }
            case "AppRemoveAidReq": {
                if (own(account, str(body, "app_aid")) == null) {
                    return error(1000, "invalid input");
                }
                aids.remove(str(body, "app_aid"));
                break;
            }
            case "AppRemoveSharedDeviceReq": {
                Binding guest = aids.get(String.valueOf(str(body, "app_aid")));
                if (guest == null || guest.appUid.equals(account.uid) || boundTo(account, guest.devUid) == null) {
                    return error(1000, "invalid input");
                }
                aids.remove(guest.aid);
                break;
            }
            case "AppDownloadFileReq": {
                Binding own = own(account, str(body, "app_aid"));
                if (own == null || own.devUid == null || !own.devUid.equals(str(body, "dev_uid"))) {
                    return error(1000, "invalid input");
                }
                long since = body.has("time_stamp") ? body.get("time_stamp").getAsLong() : 0;
                JsonObject list = new JsonObject();
                long end = since;
                for (int i = 0; i < files.size() && list.size() < 500; i++) {
                    JsonObject file = files.get(i);
                    long date = file.get("upload_date").getAsLong();
                    if (own.devUid.equals(str(file, "dev_uid")) && date > since) {
                        list.add(String.valueOf(i + 1), file);
                        end = Math.max(end, date);
                    }
                }
                content.addProperty("num", list.size());
                content.addProperty("timestamp_end", end);
                content.add("list", list);
                break;
            }
            case "AppDownloadConfigReq": {
                JsonObject list = new JsonObject();
                for (Binding binding : bound(account)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("dev_uid", binding.devUid);
                    item.addProperty("sn", devices.get(binding.devUid));
                    item.addProperty("app_aid", binding.aid);
                    list.add(String.valueOf(list.size()), item);
                }
                content.add("account", accountInfo(account));
                content.addProperty("num", list.size());
                content.add("list", list);
                break;
            }
            case "HeaderImageTokenReq": { // an upload token for the avatar, in Qiniu's form (key:sign:policy)
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", "avatars");
                policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
                String token = "standin:" + account.uid + next++ + ":" + Base64.getUrlEncoder().encodeToString(
                        policy.toString().getBytes(StandardCharsets.UTF_8));
                storeTokens.add(token);
                content.addProperty("base_url", address + "/api/v2/files");
                content.addProperty("store_token", token);
                content.addProperty("bucket", "avatars");
                content.addProperty("file_name", str(body, "file_name"));
                break;
            }
            case "AppChangeAccountInfoReq": {
                if (str(body, "nickname") != null) {
                    account.nickname = str(body, "nickname");
                }
                if (str(body, "avatar") != null && !str(body, "avatar").isEmpty()) {
                    account.avatar = str(body, "avatar");
                }
                content.add("account", accountInfo(account));
                break;
            }
            case "AppDownloadDevConfigReq": {
                JsonObject list = new JsonObject();
                String config = configs.get(str(body, "dev_uid"));
                if (config != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("config", config);
                    list.add("0", item);
                }
                content.addProperty("num", list.size());
                content.add("list", list);
                break;
            }
            default:
                return null;
        }
        return ok(content);
    }

    private JsonObject login(String name) {
        if (name == null || name.isEmpty()) {
            return error(1000, "invalid input");
        }
        Account account = account(name);
        account.token = "token" + next++;
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("ip", mqttHost);
        mqtt.addProperty("port", String.valueOf(mqttPort));
        mqtt.addProperty("user", account.uid);
        mqtt.addProperty("pass", account.token);
        JsonObject content = new JsonObject();
        content.addProperty("app_uid", account.uid);
        content.addProperty("app_envid", account.envid);
        content.addProperty("token", account.token);
        content.add("account", accountInfo(account));
        content.add("mqtt", mqtt);
        return ok(content);
    }

    /**
     * AppReg: a new app instance (uid, envid) for a known product, if the request is signed with
     * its secret: the first 12 hex digits (upper case) of the MD5 of secret, timestamp and nonce,
     * sorted and joined.
     */
    private JsonObject register(JsonObject body) {
        String[] parts = {products.get(String.valueOf(str(body, "ak"))), str(body, "timestamp"), str(body, "nonce")};
        if (parts[0] == null || parts[1] == null || parts[2] == null) {
            return error(1000, "invalid input");
        }
        Arrays.sort(parts);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032X", new BigInteger(1, md5)).substring(0, 12).equals(str(body, "sign"))) {
                return error(1000, "invalid input");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject content = new JsonObject();
        content.addProperty("app_uid", "uid" + next++);
        content.addProperty("app_envid", "env" + next++);
        return ok(content);
    }

    /** The partner's account of that name (a phone number), registered on first use. */
    private Account account(String name) {
        for (Account known : accounts.values()) {
            if (known.name.equals(name)) {
                return known;
            }
        }
        Account account = new Account();
        account.name = name;
        account.nickname = name;
        account.uid = "uid" + next++;
        account.envid = "env" + next++;
        accounts.put(account.uid, account);
        return account;
    }

    private static JsonObject accountInfo(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("phone_num", account.name);
        info.addProperty("nickname", account.nickname);
        info.addProperty("avatar", account.avatar);
        return info;
    }

    /** A new aid of account, bound to the device. */
    private Binding bind(Account account, String devUid) {
        Binding binding = new Binding();
        binding.appUid = account.uid;
        binding.aid = "aid" + next++;
        binding.devUid = devUid;
        aids.put(binding.aid, binding);
        return binding;
    }

    /** The account's binding to the device, or null. */
    private Binding boundTo(Account account, String devUid) {
        for (Binding binding : bound(account)) {
            if (binding.devUid.equals(devUid)) {
                return binding;
            }
        }
        return null;
    }

    private Binding own(Account account, String aid) {
        Binding binding = aid == null ? null : aids.get(aid);
        return binding != null && binding.appUid.equals(account.uid) ? binding : null;
    }

    private List<Binding> bound(Account account) {
        List<Binding> list = new ArrayList<>();
        for (Binding binding : aids.values()) {
            if (binding.appUid.equals(account.uid) && binding.devUid != null) {
                list.add(binding);
            }
        }
        return list;
    }

    private static JsonObject ok(JsonObject content) {
        JsonObject answer = error(0, "ok");
        answer.add("content", content);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }
}
