package standin.cloud;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.VersionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.ble.StandInLock;
import standin.gateway.StandInGateway;

/**
 * Stand-in for the lock cloud's app API (com.bravitor.c01.net.HttpClient: base URL + "/app/...",
 * answers {code, message, data}; code 1 is success, 10002 a sign-in token it does not know, 0 any
 * other refusal). Served under "/" of the stand-in cloud, beside the cat-eye APIs. State is in
 * memory: the verification code last sent to each phone (verificationCode stands for the SMS the
 * user reads), accounts (a registered account can sign in and gets a fresh token), the locks and
 * each account's permission on them (binding a lock makes its binder the owner, so it appears in
 * the binder's device list; the details the app then read from the lock over BLE are stored with it,
 * after the secure-chip steps of binding), and the agreement documents each account has accepted;
 * beside them what the lock's screens store: shared users (levels 1 and 2, frozen or not), emergency
 * contacts, temporary passwords, cat-eye links, gateways (the stand-in gateways plugged in, see
 * connect; a lock joins an online one with "zigbee/net", which makes the lock's owner its owner), the
 * NB-IoT modules registered (narrow/band), an E20's video module's upgrade progress as the lock reports it,
 * events, alarms, the operation log, and the lock log uploads (multipart, /locks/appLockLog/addLog).
 * For WeChat sign-in it stands in for WeChat's sign-in service too: weChatCode issues the codes the
 * stand-in WeChat app hands the app, thirdparty/ulogin resolves them and thirdparty/bind binds a
 * WeChat user to a phone's account.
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
    /** sn to the passwords added to that lock (sn, uid, password_id, remark, push_type). */
    private final Map<String, JsonArray> passwords = new HashMap<>();
    /** sn to the secure-chip steps of binding that lock (randoms, key agreement parts). */
    private final Map<String, JsonObject> chips = new HashMap<>();
    private String published = now();
    /** Per lock sn: temporary passwords, events and alarms the app stored, the operation log. */
    private final Map<String, List<JsonObject>> temporaryPasswords = new HashMap<>(), events = new HashMap<>(),
            alarms = new HashMap<>(), oplog = new HashMap<>();
    private final Map<String, JsonObject> gateways = new HashMap<>(), catSettings = new HashMap<>();
    /** The gateways plugged in, by SN: their state (online, firmware, upgrade) is read from them. */
    private final Map<String, StandInGateway> plugged = new HashMap<>();
    /** sn to the last lock log uploaded for it (LogUploadTask). */
    private final Map<String, String> lockLogs = new HashMap<>();
    /** Per lock sn: the cards, fingerprints, voice prompts and wrist bands the app reported; per band: its days' sport. */
    private final Map<String, List<JsonObject>> cards = new HashMap<>(), fingers = new HashMap<>(), voices = new HashMap<>(),
            wrists = new HashMap<>(), sports = new HashMap<>();
    private int nextVoiceId = 1;
    /** Per lock model: the firmware published for each part (mcu, tp, ble, ...); the files by path; this cloud's address. */
    private final Map<String, JsonObject> firmware = new HashMap<>();
    private final Map<String, byte[]> firmwareFiles = new HashMap<>();
    private volatile String address;
    /** Per lock sn: its video module's upgrade progress, as the lock reports it (StandInLock: 0..100, -1 failed). */
    private final Map<String, Integer> videoProgress = new HashMap<>();
    /** The codes WeChat's sign-in service issued, to their WeChat user (openid); each WeChat user to the account bound to it, or null. */
    private final Map<String, String> weChatCodes = new HashMap<>();
    private final Map<String, Account> weChatUsers = new HashMap<>();

    private static class Account {
        String uid, cellphone, password, username, area, language;
        final Set<String> agreed = new HashSet<>();
        /** sn to this account's permission on that lock. */
        final Map<String, JsonObject> permissions = new LinkedHashMap<>();
    }

    /**
     * The cat eye of that sn tag (as the device reports it; the lock app's sn is its encoding, as
     * when its QR code is scanned) joined its Wi-Fi and is online: the lock list shows it in the network.
     */
    public synchronized void catEyeInNetwork(String snTag) {
        JsonObject lock = locks.get(SnCodec.encodeSn(snTag));
        if (lock != null) {
            lock.addProperty("in_net", 1);
        }
    }

    /** The cat eye of that sn (as the lock app has it) was deleted on the YD server: no account lists it any more. */
    public synchronized void catEyeRemoved(String sn) {
        locks.remove(sn);
        for (Account account : accounts.values()) {
            account.permissions.remove(sn);
        }
    }

    /** The video module of the lock sn reports its upgrade's progress. */
    public synchronized void videoProgress(String sn, int num) {
        videoProgress.put(sn, num);
    }

    /** The code last sent to phone (what its SMS shows), or null. */
    public synchronized String verificationCode(String phone) {
        return codes.get(phone);
    }

    /** A one-use sign-in code for the WeChat user openid, as WeChat's sign-in service gives the WeChat app. */
    public synchronized String weChatCode(String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        weChatCodes.put(code, openid);
        weChatUsers.putIfAbsent(openid, null);
        return code;
    }

    /** Publishes new versions of the agreement and the privacy policy: no account has accepted them yet. */
    public synchronized void publishAgreements() {
        published = now();
        for (Account account : accounts.values()) {
            account.agreed.clear();
        }
    }

    /** The agreement documents (pids) the account of phone has accepted. */
    public synchronized Set<String> agreed(String phone) {
        return new HashSet<>(accounts.get(phone).agreed);
    }

    /** The app language the account of phone last set, or null. */
    public synchronized String language(String phone) {
        return accounts.get(phone).language;
    }

    /** The lock log last uploaded for the lock sn, or null. */
    public synchronized String lockLog(String sn) {
        return lockLogs.get(sn);
    }

    /** A gateway plugged in (StandInGateway.powerOn): known from now on, with no owner until a lock joins it. */
    public synchronized void connect(StandInGateway device) {
        plugged.put(device.sn, device);
        JsonObject gateway = gateways.computeIfAbsent(device.sn, k -> new JsonObject());
        if (!gateway.has("sn")) {
            gateway.addProperty("sn", device.sn);
            gateway.addProperty("model", device.model);
            gateway.addProperty("gateway_name", device.model);
            gateway.addProperty("zb_mac", device.zigbeeMac);
            gateway.addProperty("voice", 2);
            gateway.addProperty("time", now());
        }
    }

    /** Publishes firmware for locks (or gateways) of model: its part (mcu, tp, ble, zb, scu, wifi, vid), type (Firmware.Type; a gateway's file type), version and file. */
    public synchronized void publishFirmware(String model, String part, int type, String version, byte[] file) {
        JsonObject published = new JsonObject();
        published.addProperty("type", type);
        published.addProperty("version", version);
        published.addProperty("path", "/firmware/" + model + "_" + part + "_" + version + ".bin");
        published.addProperty("md5", StandInLock.md5(file)); // as the app's Md5Util computes it
        firmware.computeIfAbsent(model, k -> new JsonObject()).add(part, published);
        firmwareFiles.put(str(published, "path"), file);
    }

    /** The lock log upload (a multipart form: sn, log_type, lock_model and the log file) and the firmware downloads beside the JSON API. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        address = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] file;
        synchronized (this) {
            file = firmwareFiles.get(exchange.getRequestURI().getPath());
        }
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        if (!exchange.getRequestURI().getPath().equals("/locks/appLockLog/addLog")) {
            super.handle(exchange);
            return;
        }
        Map<String, String> fields = form(exchange, StandardCharsets.UTF_8);
        boolean stored = fields.get("sn") != null && fields.get("file") != null;
        synchronized (this) {
            if (stored) {
                lockLogs.put(fields.get("sn"), fields.get("file"));
            }
        }
        byte[] bytes = GSON.toJson(stored ? answer(1, "uploaded", null) : answer(0, "sn or file missing", null)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
                account.uid = String.format("%012X", nextUid++); // 6 bytes in hex, as the lock's BLE commands carry it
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
            case "app/app-user/resetPassword": {
                String phone = str(body, "cellphone");
                String code = codes.get(phone);
                if (code == null || !code.equals(str(body, "code")) || !accounts.containsKey(phone)) {
                    return answer(0, "wrong verification code", null);
                }
                accounts.get(phone).password = str(body, "password");
                codes.remove(phone);
                return answer(1, "reset", null);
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
            case "thirdparty/ulogin": { // a WeChat code: the bound account signs in, a new WeChat user gets its openid to bind
                String openid = "WECHAT".equals(str(body, "source")) ? weChatCodes.remove(str(body, "code")) : null;
                if (openid == null) {
                    return answer(0, "invalid code", null);
                }
                Account bound = weChatUsers.get(openid);
                JsonObject data = bound == null ? new JsonObject() : signedIn(bound);
                data.addProperty("openid", openid);
                data.addProperty("source", "WECHAT");
                return answer(1, "ok", data);
            }
            case "thirdparty/bind": { // binds a WeChat user to the account of phone (a new one if none), after the code sent to it
                String phone = str(body, "phone");
                String code = codes.get(phone);
                if (code == null || !code.equals(str(body, "captcha")) || !weChatUsers.containsKey(str(body, "openid"))) {
                    return answer(0, "wrong verification code", null);
                }
                Account account = accounts.get(phone);
                if (account == null) {
                    account = new Account();
                    account.uid = String.format("%012X", nextUid++);
                    account.cellphone = phone;
                    account.password = UUID.randomUUID().toString(); // signs in through WeChat only
                    account.username = phone;
                    accounts.put(phone, account);
                }
                codes.remove(phone);
                weChatUsers.put(str(body, "openid"), account);
                return answer(1, "bound", signedIn(account));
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
            lock.addProperty("dev_code", String.format("%03d", random.nextInt(1000))); // the admin code, three digits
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
        if (name.equals("app/app-user/system/time")) {
            JsonObject data = new JsonObject();
            data.addProperty("time", System.currentTimeMillis() / 1000);
            return answer(1, "ok", data);
        }
        String sn = name.substring(name.lastIndexOf('/') + 1);
        if (name.equals("app/locks/info/store")) { // what the app read from the lock, or set on it, over BLE
            sn = str(body, "sn");
            if (!account.permissions.containsKey(sn)) {
                return answer(0, "not your lock", null);
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getKey().equals("sn")) {
                    locks.get(sn).add(field.getKey(), field.getValue());
                }
            }
            return answer(1, "stored", null);
        }
        Object screen = screens(name, body, account);
        if (screen != null) {
            return screen;
        }
        Object credential = credentials(name, body, account);
        if (credential != null) {
            return credential;
        }
        if (name.equals("app/lock/password/add")) { // a password the app added to the lock over BLE
            sn = str(body, "sn");
            if (!account.permissions.containsKey(sn)) {
                return answer(0, "not your lock", null);
            }
            passwords.computeIfAbsent(sn, k -> new JsonArray()).add(body);
            return answer(1, "ok", null);
        }
        if (name.matches("app/lock/password/delete/[^/]+/\\d+")) { // {sn}/{password_id}: a password the app deleted
            String[] part = name.split("/");
            if (!account.permissions.containsKey(part[4])) {
                return answer(0, "not your lock", null);
            }
            for (Iterator<JsonElement> each = passwords.getOrDefault(part[4], new JsonArray()).iterator(); each.hasNext(); ) {
                if (part[5].equals(str(each.next().getAsJsonObject(), "password_id"))) {
                    each.remove();
                }
            }
            return answer(1, "deleted", null);
        }
        if (name.startsWith("app/lock/password/getlockpassword/")) {
            sn = name.split("/")[4];
            return account.permissions.containsKey(sn) ? answer(1, "ok", passwords.getOrDefault(sn, new JsonArray()))
                    : answer(0, "not your lock", null);
        }
        if (name.startsWith("secure/") || name.startsWith("sign/")) {
            return secureChip(name, sn, body, account);
        }
        return null;
    }

    /**
     * The secure-chip steps of binding a lock: the service certificate with random1 (the chip
     * echoes random1 as its nonce), the check of the chip's certificate (sign2), the cloud's public
     * part of the key agreement, the chip's part, and the session key both sides derive from them
     * (StandInLock.sessionKey).
     */
    private Object secureChip(String name, String sn, JsonObject body, Account account) {
        if (!account.permissions.containsKey(sn)) {
            return answer(0, "not your lock", null);
        }
        JsonObject lock = chips.computeIfAbsent(sn, k -> new JsonObject());
        JsonObject data = new JsonObject();
        if (name.startsWith("secure/certificate/")) {
            lock.addProperty("random1", hex(8));
            data.addProperty("service_certificate", hex(275));
            data.addProperty("random1", str(lock, "random1"));
        } else if (name.startsWith("sign/device/second/certificate/")) {
            if (!str(lock, "random1").equals(str(body, "sign1"))) {
                return answer(0, "certificate not for this session", null);
            }
            byte[] sign2 = new byte[128];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(sha256(ByteUtils.hexToBytes(str(body, "second_certificate")), i), 0, sign2, i * 32, 32);
            }
            data.addProperty("sign2", ByteUtils.bytesToHex(sign2));
        } else if (name.startsWith("secure/consultation/service/sign/")) {
            lock.addProperty("public_b", hex(128));
            data.addProperty("device_public_sign_b", str(lock, "public_b"));
        } else if (name.startsWith("secure/consultation/device/sign/")) {
            lock.addProperty("public_a", str(body, "service_public_sign_a"));
        } else if (name.startsWith("secure/session/key/") && lock.has("public_a")) {
            data.addProperty("session_key", ByteUtils.bytesToHex(StandInLock.sessionKey(
                    ByteUtils.hexToBytes(str(lock, "public_b")), ByteUtils.hexToBytes(str(lock, "public_a")))));
        } else {
            return null;
        }
        return answer(1, "ok", data);
    }

    private String hex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return ByteUtils.bytesToHex(bytes);
    }

    private static byte[] sha256(byte[] data, int round) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update((byte) round);
            return sha.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The requests of the lock's screens (lock details, emergency contact, shared users, temporary
     * passwords, cat-eye links, gateways, events, alarms and the operation log): each answer is
     * computed from what the earlier calls stored.
     */
    private Object screens(String name, JsonObject body, Account account) {
        String[] part = name.split("/");
        if (name.equals("app/app-user/update/password")) {
            if (!account.password.equals(str(body, "old_password"))) {
                return answer(0, "wrong password", null);
            }
            account.password = str(body, "password");
            return answer(1, "ok", null);
        }
        if (name.equals("app/lock/users/assign/uid")) { // the account a phone number belongs to
            Account user = accounts.get(str(body, "cellphone"));
            if (user == null) {
                return answer(0, "no account with this phone number", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", user.uid);
            return answer(1, "ok", data);
        }
        if (name.equals("app/pro/unBindCatEyeList")) { // the account's cat eyes that no lock is linked to
            JsonArray list = new JsonArray();
            for (String cat : account.permissions.keySet()) {
                boolean linked = false;
                for (String other : account.permissions.keySet()) {
                    linked |= cat.equals(str(locks.get(other), "cat_sn"));
                }
                if (locks.get(cat).get("device_type").getAsInt() == 1 && !linked) {
                    list.add(locks.get(cat));
                }
            }
            return answer(1, "ok", list);
        }
        if (name.startsWith("app/cat-eye-setting")) { // querySetting/{cat_sn}, or a save
            String cat = part.length > 3 ? part[3] : str(body, "cat_sn");
            JsonObject setting = catSettings.computeIfAbsent(cat, k -> new JsonObject());
            setting.addProperty("cat_sn", cat);
            setting.addProperty("uid", account.uid);
            for (String key : new String[]{"event_is_snap", "open_is_snap"}) {
                setting.add(key, body.has(key) ? body.get(key) : setting.has(key) ? setting.get(key) : GSON.toJsonTree(1));
            }
            return answer(1, "ok", setting);
        }
        if (name.startsWith("app/voice/version/")) { // {model}-{sn}: the firmware published for that model, downloaded from here
            JsonObject published = firmware.getOrDefault(part[3].substring(0, part[3].indexOf('-')), new JsonObject()).deepCopy();
            for (Map.Entry<String, JsonElement> file : published.entrySet()) {
                file.getValue().getAsJsonObject().addProperty("path", address + str(file.getValue().getAsJsonObject(), "path"));
            }
            return answer(1, "ok", published);
        }
        if (name.startsWith("app/gateway/")) { // info/{lock sn}, set/voice/{sn}/{volume}, delete/upload/record/{sn}/{type}, else .../{sn}
            String gatewaySn = part[2].equals("info") ? str(locks.get(part[3]), "gateway_sn")
                    : part[part.length - (part[2].equals("set") || part[2].equals("delete") ? 2 : 1)];
            return gateway(name, gatewaySn, body, account);
        }
        String sn;
        if (name.equals("app/pro/canelRelation") || name.equals("zigbee/net")) {
            sn = str(body, "lock_sn");
        } else if (name.equals("app/lock/temporary/password") || name.equals("app/lock/users/contact") || name.startsWith("app/E2/")
                || name.equals("narrow/band/register/iot")) {
            sn = str(body, "sn");
        } else if (name.matches("app/lock/(events|alarms)/store")) {
            JsonArray records = body.has("event") ? body.getAsJsonArray("event") : new JsonArray();
            if (records.size() == 0) {
                return answer(1, "nothing to store", null);
            }
            sn = str(records.get(0).getAsJsonObject(), "sn");
        } else if (name.matches("app/(lock/(events|alarms|oplog)|locks/info)/[^/]+(/\\d+)?|delete/white/list/[^/]+")) {
            sn = part[3];
        } else if (name.matches("app/(lock/temporary/password|app-user/role/users)/[^/]+/[^/]+|narrow/band/delete/iot/[^/]+/[^/]+")) {
            sn = part[4];
        } else if (name.matches("app/lock/users/(delete|frozen|unfrozen)/[^/]+/[^/]+|app/locks/lock/reset/factory/[^/]+")
                || name.matches("app/app-user/lock/role/transfer/[^/]+/[^/]+/[^/]+")) {
            sn = part[5];
        } else if (name.matches("app/lock/users/assign/lock/[^/]+/[^/]+/[12]")) {
            sn = part[6];
        } else {
            return null;
        }
        if (!account.permissions.containsKey(sn)) {
            return answer(0, "not your lock", null);
        }
        JsonObject lock = locks.get(sn);
        JsonObject mine = account.permissions.get(sn);
        int level = mine.get("level").getAsInt();
        if (part[1].equals("locks") && part[2].equals("info")) {
            JsonObject data = lock.deepCopy();
            data.add("users", mine);
            return answer(1, "ok", data);
        }
        if (name.equals("app/lock/users/contact")) {
            for (String key : new String[]{"contact_address", "contact_username", "contact_cellphone", "contact_username2", "contact_cellphone2"}) {
                mine.addProperty(key, str(body, key));
            }
            return answer(1, "saved", null);
        }
        if (name.startsWith("app/locks/lock/reset/factory/")) { // a reset lock keeps its owner only
            for (Account other : accounts.values()) {
                if (other.permissions.containsKey(sn) && other.permissions.get(sn).get("level").getAsInt() != 0) {
                    other.permissions.remove(sn);
                }
            }
            lock.addProperty("dev_code", String.format("%03d", random.nextInt(1000)));
            JsonObject data = new JsonObject();
            data.addProperty("dev_code", str(lock, "dev_code"));
            return answer(1, "ok", data);
        }
        if (name.startsWith("app/lock/users/delete/info/")) { // leaves the lock; its owner unbinds it
            for (Account other : accounts.values()) {
                if (other == account || account.uid.equals(str(lock, "uid"))) {
                    other.permissions.remove(sn);
                }
            }
            if (account.uid.equals(str(lock, "uid"))) {
                locks.remove(sn);
            }
            return answer(1, "deleted", null);
        }
        if (name.equals("app/E2/getProgress")) { // the video module's upgrade, as the lock last reported it
            JsonObject data = new JsonObject();
            data.addProperty("num", videoProgress.getOrDefault(sn, 0));
            return answer(1, "ok", data);
        }
        if (name.startsWith("app/E2/")) { // the video module's P2P login: set once, then read
            if (name.equals("app/E2/initialPwd")) {
                lock.addProperty("video_uid", str(body, "uid"));
                lock.addProperty("video_pwd", str(body, "pwd"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("sn", sn);
            data.addProperty("uid", str(lock, "video_uid"));
            data.addProperty("pwd", str(lock, "video_pwd"));
            data.addProperty("isInitial", lock.has("video_pwd") ? 1 : 0);
            return answer(1, "ok", data);
        }
        if (name.equals("app/pro/canelRelation")) {
            lock.remove("cat_sn");
            return answer(1, "ok", null);
        }
        if (name.equals("zigbee/net")) { // the lock joins the network of an online gateway, which it makes its owner's
            String gatewaySn = str(body, "gateway_sn");
            JsonObject gateway = gateways.get(gatewaySn);
            if (gateway == null || !plugged.get(gatewaySn).online()) {
                return answer(0, "gateway offline", null);
            }
            if (gateway.has("uid") && !account.uid.equals(str(gateway, "uid"))) {
                return answer(0, "gateway of another account", null);
            }
            gateway.addProperty("uid", account.uid);
            lock.addProperty("gateway_sn", gatewaySn);
            lock.addProperty("zb_mac", str(body, "lock_zb_mac"));
            lock.addProperty("models", 1);
            return answer(1, "joined", null);
        }
        if (part[0].equals("narrow")) { // the lock's NB-IoT module registers (IMEI, IMSI, SIM card) or leaves
            for (String key : new String[]{"nb_imei", "nb_imsi", "nb_card"}) {
                lock.remove(key);
                if (part[2].equals("register")) {
                    lock.addProperty(key, str(body, key));
                }
            }
            lock.addProperty("models", part[2].equals("register") ? 2 : 0);
            return answer(1, "ok", null);
        }
        if (part[0].equals("delete")) { // the lock leaves its gateway's network
            lock.remove("gateway_sn");
            lock.addProperty("models", 0);
            return answer(1, "ok", null);
        }
        if (name.equals("app/lock/temporary/password")) {
            JsonObject token = new JsonObject();
            token.add("type", body.get("type"));
            token.addProperty("sn", sn);
            token.addProperty("uid", str(body, "uid"));
            token.addProperty("remark", str(body, "remark"));
            token.addProperty("password", String.format("%08d", random.nextInt(100000000)));
            token.addProperty("created_at", now());
            records(temporaryPasswords, sn).add(0, token);
            return answer(1, "ok", token);
        }
        if (part[2].equals("temporary")) { // .../{sn}/{uid}: the ones made under uid
            JsonArray list = new JsonArray();
            for (JsonObject token : records(temporaryPasswords, sn)) {
                if (part[5].equals(str(token, "uid"))) {
                    list.add(token);
                }
            }
            return answer(1, "ok", list);
        }
        if (part[2].equals("events") || part[2].equals("alarms") || part[2].equals("oplog")) {
            List<JsonObject> kept = records(part[2].equals("events") ? events : part[2].equals("alarms") ? alarms : oplog, sn);
            if (part[3].equals("store")) { // newest first
                for (JsonElement record : body.getAsJsonArray("event")) {
                    JsonObject copy = record.getAsJsonObject().deepCopy();
                    String value = str(copy, "type_value");
                    copy.addProperty("type_value", value == null || value.isEmpty() ? 0 : Integer.parseInt(value));
                    kept.add(0, copy);
                }
                return answer(1, "stored", null);
            }
            return answer(1, "ok", page(kept, Integer.parseInt(part[4])));
        }
        if (part[2].equals("lock")) { // lock/role/transfer/{sn}/{owner uid}/{uid}: the owner hands the lock over
            Account user = null;
            for (Account other : accounts.values()) {
                user = other.uid.equals(part[7]) ? other : user;
            }
            if (level != 0 || user == null || user == account) {
                return answer(0, "not allowed", null);
            }
            mine.addProperty("uid", user.uid);
            mine.addProperty("status", 1);
            user.permissions.put(sn, mine);
            account.permissions.remove(sn);
            lock.addProperty("uid", user.uid);
            return answer(1, "transferred", null);
        }
        if (part[1].equals("app-user")) { // role/users/{sn}/{level}: the users below that level
            JsonArray list = new JsonArray();
            for (Account other : accounts.values()) {
                JsonObject permission = other.permissions.get(sn);
                if (permission != null && permission.get("level").getAsInt() > Integer.parseInt(part[5])) {
                    JsonObject row = permission.deepCopy();
                    row.addProperty("cellphone", other.cellphone);
                    row.addProperty("user_name", other.username);
                    list.add(row);
                }
            }
            return answer(1, "ok", list);
        }
        Account user = null; // users/{delete, frozen, unfrozen}/{uid}/{sn}, users/assign/lock/{uid}/{sn}/{type}
        for (Account other : accounts.values()) {
            user = other.uid.equals(part[part[3].equals("assign") ? 5 : 4]) ? other : user;
        }
        if (part[3].equals("assign")) { // a shared user, who activates it on first use
            int type = Integer.parseInt(part[7]);
            if (user == null || user == account || type <= level) {
                return answer(0, "not allowed", null);
            }
            if (user.permissions.containsKey(sn)) {
                return answer(20009, "already shared", null);
            }
            JsonObject permission = new JsonObject();
            permission.addProperty("uid", user.uid);
            permission.addProperty("sn", sn);
            permission.addProperty("level", type);
            permission.addProperty("status", 0);
            permission.addProperty("start_time", str(body, "start_time"));
            permission.addProperty("end_time", str(body, "end_time"));
            user.permissions.put(sn, permission);
            log(sn, "L0011", user.cellphone);
            return answer(1, "assigned", null);
        }
        if (user == null || !user.permissions.containsKey(sn)
                || user != account && user.permissions.get(sn).get("level").getAsInt() <= level) {
            return answer(0, "not allowed", null);
        }
        if (part[3].equals("delete")) {
            user.permissions.remove(sn);
            log(sn, "L0008", user.cellphone);
        } else {
            user.permissions.get(sn).addProperty("status", part[3].equals("frozen") ? 2 : 1);
        }
        return answer(1, "ok", null);
    }

    /**
     * The gateway requests: its details (with the plugged-in gateway's state: online, its firmware
     * versions and those published for its model), rename, speaker volume, the locks in its network,
     * whether it is on the network (any account may ask until a lock joined it), the upgrade (its
     * notice installs the newer parts published, then their records: progress, dropped once read).
     */
    private Object gateway(String name, String gatewaySn, JsonObject body, Account account) {
        JsonObject gateway = gatewaySn == null ? null : gateways.get(gatewaySn);
        if (gateway == null || (gateway.has("uid") ? !account.uid.equals(str(gateway, "uid")) : !name.contains("/join/net/status/"))) {
            return answer(0, "no such gateway", null);
        }
        StandInGateway device = plugged.get(gatewaySn);
        JsonObject published = firmware.getOrDefault(device.model, new JsonObject());
        gateway.addProperty("status", device.online() ? 1 : 0);
        for (Map.Entry<String, String> version : device.versions.entrySet()) {
            gateway.addProperty(version.getKey() + "_ver", version.getValue());
            if (published.has(version.getKey())) {
                gateway.addProperty("new_" + version.getKey() + "_ver", str(published.getAsJsonObject(version.getKey()), "version"));
            }
        }
        JsonArray bound = new JsonArray();
        for (JsonObject lock : locks.values()) {
            if (gatewaySn.equals(str(lock, "gateway_sn"))) {
                bound.add(lock);
            }
        }
        gateway.addProperty("device_count", bound.size());
        if (name.startsWith("app/gateway/edit/name/")) {
            gateway.addProperty("gateway_name", str(body, "gateway_name"));
        } else if (name.startsWith("app/gateway/set/voice/")) {
            gateway.addProperty("voice", Integer.parseInt(name.substring(name.lastIndexOf('/') + 1)));
        } else if (name.startsWith("app/gateway/devices/")) {
            return answer(1, "ok", bound);
        } else if (name.startsWith("app/gateway/check/")) { // join/net/status/{sn} or update/{sn}
            JsonObject data = new JsonObject();
            data.addProperty("join_net_status", device.online() ? 1 : 0);
            data.addProperty("status", device.upgrading() ? 1 : 0);
            return answer(1, "ok", data);
        } else if (name.startsWith("app/gateway/notice/upload/")) {
            boolean newer = false;
            for (Map.Entry<String, String> version : device.versions.entrySet()) {
                JsonObject file = published.getAsJsonObject(version.getKey());
                if (file != null && VersionUtils.isVersionLower(version.getValue(), str(file, "version"))) {
                    device.upgrade(version.getKey(), file.get("type").getAsInt(), str(file, "version"));
                    newer = true;
                }
            }
            return newer ? answer(1, "upgrading", null) : answer(0, "no newer firmware", null);
        } else if (name.startsWith("app/gateway/upload/progress/")) {
            int[] record = device.upgradeRecord();
            JsonObject data = new JsonObject();
            String[] keys = {"file_type", "progress", "status", "is_last"};
            for (int i = 0; record != null && i < keys.length; i++) {
                data.addProperty(keys[i], record[i]);
            }
            return answer(1, "ok", record == null ? null : data);
        } else if (name.startsWith("app/gateway/delete/upload/record/")) {
            device.dropRecord(Integer.parseInt(name.substring(name.lastIndexOf('/') + 1)));
            return answer(1, "ok", null);
        } else if (!name.startsWith("app/gateway/info/")) {
            return null;
        }
        return answer(1, "ok", gateway);
    }

    /**
     * The requests of the credential screens: cards and fingerprints (added or renamed, replaced by
     * what a sync read from the lock, deleted, listed per uid), voice prompts (uploaded, counted,
     * listed, deleted), wrist bands (added, renamed, deleted, listed per uid) and the bands' daily
     * sport (stored, the last n days, the last twelve months).
     */
    private Object credentials(String name, JsonObject body, Account account) {
        String[] part = name.split("/");
        String sn;
        if (name.matches("(app|update)/lock/(card|finger)/.+")) { // .../add, update/lock/{kind}/{sn}, .../delete/{sn}/{id}, .../getlock{kind}/{sn}/{uid}
            sn = part[0].equals("update") ? part[3] : part[3].equals("add") ? str(body, "sn") : part[4];
        } else if (name.matches("app/voice/(get|check|upload/android)/.+")) {
            sn = part[part[2].equals("upload") ? 4 : 3];
        } else if (name.matches("app/voice/delete/\\d+")) {
            sn = null;
            for (Map.Entry<String, List<JsonObject>> lock : voices.entrySet()) {
                for (JsonObject voice : lock.getValue()) {
                    sn = part[3].equals(str(voice, "id")) ? lock.getKey() : sn;
                }
            }
        } else if (name.matches("app/lock/wrist/.+")) { // add, update/{sn}/{device}, delete/{sn}/{device}, getlockwrist/{sn}/{uid}
            sn = part[3].equals("add") ? str(body, "sn") : part[4];
        } else if (name.matches("wrist/record/(year/list/[^/]+|list/[^/]+/\\d+|[^/]+)")) {
            return sport(part, body, account);
        } else {
            return null;
        }
        if (sn == null || !account.permissions.containsKey(sn)) {
            return answer(0, "not your lock", null);
        }
        if (part[1].equals("voice")) {
            List<JsonObject> list = records(voices, sn);
            if (part[2].equals("upload")) {
                JsonObject info = body.getAsJsonObject("info");
                if (info == null || str(body, "file") == null || str(body, "file").isEmpty()) {
                    return answer(0, "voice file missing", null);
                }
                JsonObject voice = new JsonObject();
                voice.addProperty("id", nextVoiceId++);
                voice.addProperty("sn", sn);
                voice.addProperty("ower_uid", str(locks.get(sn), "uid"));
                voice.add("voice_id", info.get("file_id"));
                for (String key : new String[]{"voice_name", "voice_type", "voice_uid", "voice_start", "voice_end", "voice_week",
                        "finger_id", "finger_remark", "app_md5"}) {
                    if (info.has(key)) {
                        voice.add(key, info.get(key));
                    }
                }
                list.add(voice);
                return answer(1, "uploaded", voice);
            }
            if (part[2].equals("delete")) {
                list.removeIf(voice -> part[3].equals(str(voice, "id")));
                return answer(1, "deleted", null);
            }
            if (part[2].equals("check")) { // the lock's voices so far; the recorder may add one
                JsonObject data = new JsonObject();
                data.addProperty("count", list.size());
                return answer(1, "ok", data);
            }
            return answer(1, "ok", list);
        }
        boolean wrist = part[2].equals("wrist");
        String kind = part[2], id = wrist ? "device_id" : kind + "_id";
        List<JsonObject> list = records(wrist ? wrists : kind.equals("card") ? cards : fingers, sn);
        String action = part[0].equals("update") ? "sync" : part[3];
        if (action.equals("add")) { // a new one, or a new remark for it
            list.removeIf(record -> str(body, id).equals(str(record, id)));
            body.addProperty("updated_at", now());
            list.add(body);
        } else if (action.equals("sync")) {
            list.clear();
            for (JsonElement record : body.has(kind) ? body.getAsJsonArray(kind) : new JsonArray()) {
                record.getAsJsonObject().addProperty("updated_at", now());
                list.add(record.getAsJsonObject());
            }
        } else if (action.equals("update")) { // a band's new id on the lock and remark
            for (JsonObject record : list) {
                if (part[5].equals(str(record, id))) {
                    record.add("wrist_id", body.get("wrist_id"));
                    record.add("remark", body.get("remark"));
                }
            }
        } else if (action.equals("delete")) {
            list.removeIf(record -> part[5].equals(str(record, id)));
        } else { // getlock{card, finger, wrist}/{sn}/{uid}: the ones added under uid
            JsonArray mine = new JsonArray();
            for (JsonObject record : list) {
                if (part[5].equals(str(record, "uid"))) {
                    mine.add(record);
                }
            }
            return answer(1, "ok", mine);
        }
        return answer(1, "ok", null);
    }

    /** A band's sport: record/{device} stores days, record/list/{device}/{n} the last n, record/year/list/{device} per month. */
    private Object sport(String[] part, JsonObject body, Account account) {
        String device = part[part.length - (part[2].equals("list") ? 2 : 1)];
        boolean mine = false;
        for (String sn : account.permissions.keySet()) {
            for (JsonObject band : records(wrists, sn)) {
                mine |= device.equals(str(band, "device_id"));
            }
        }
        if (!mine) {
            return answer(0, "no such band", null);
        }
        List<JsonObject> days = records(sports, device);
        if (part.length == 3) {
            for (JsonElement day : body.has("sport") ? body.getAsJsonArray("sport") : new JsonArray()) {
                days.removeIf(kept -> str(kept, "time").equals(str(day.getAsJsonObject(), "time")));
                days.add(day.getAsJsonObject());
            }
            days.sort((a, b) -> str(b, "time").compareTo(str(a, "time"))); // newest first
            return answer(1, "stored", null);
        }
        JsonArray list = new JsonArray();
        if (part[2].equals("list")) {
            for (int i = 0; i < Math.min(days.size(), Integer.parseInt(part[4])); i++) {
                list.add(days.get(i));
            }
            return answer(1, "ok", list);
        }
        Map<String, Integer> months = new LinkedHashMap<>(); // yyyy-MM, newest first, twelve at most
        for (JsonObject day : days) {
            String month = str(day, "time").substring(0, 7);
            if (months.containsKey(month) || months.size() < 12) {
                months.merge(month, day.get("step").getAsInt(), Integer::sum);
            }
        }
        for (Map.Entry<String, Integer> month : months.entrySet()) {
            JsonObject total = new JsonObject();
            total.addProperty("time", month.getKey());
            total.addProperty("step", month.getValue());
            list.add(total);
        }
        return answer(1, "ok", list);
    }

    private static List<JsonObject> records(Map<String, List<JsonObject>> kept, String sn) {
        return kept.computeIfAbsent(sn, k -> new ArrayList<>());
    }

    /** Page n (from 1) of records, 20 a page, as {current, pages, data}. */
    private static JsonObject page(List<JsonObject> records, int n) {
        JsonObject pager = new JsonObject();
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (n - 1) * 20); i < Math.min(records.size(), n * 20); i++) {
            data.add(records.get(i));
        }
        pager.addProperty("current", n);
        pager.addProperty("pages", Math.max(1, (records.size() + 19) / 20));
        pager.add("data", data);
        return pager;
    }

    /** An entry of the lock's operation log (what the cloud did on the app's behalf). */
    private void log(String sn, String type, String remark) {
        JsonObject entry = new JsonObject();
        entry.addProperty("sn", sn);
        entry.addProperty("op_type", type);
        entry.addProperty("remark", remark);
        entry.addProperty("time", now());
        records(oplog, sn).add(0, entry);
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

    /** The account's user with a new sign-in token, also under "token". */
    private JsonObject signedIn(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject user = user(account, token);
        user.addProperty("token", token);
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
