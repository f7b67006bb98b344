package standin.cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cat-eye cloud's App/Partner API (api/v2/&lt;Req&gt;, answers {errcode, errmsg,
 * content}; errcode 0 is success, 1000 a bad or unknown input, 1001 a bad token). State is in
 * memory: accounts (a login gives a fresh token and the MQTT broker to use), aids, the scan token
 * of an aid, the devices bound to each account, share tokens and the devices' stored configs. The
 * device's own side (it read the scan token from the QR code, it stored its config) is the Java
 * methods deviceScanned and storeConfig.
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

    private static class Account {
        String name, uid, envid, token;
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
    }

    /** The device stored its config (the JSON of a device_status_changed message). */
    public synchronized void storeConfig(String devUid, String json) {
        configs.put(devUid, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    protected Object answer(String name, JsonObject body, String bearer) {
        if (name.equals("PartnerSubscribeReq")) {
            return login(str(body, "account"));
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
                content.addProperty("share_token", token);
                content.addProperty("share_num", String.valueOf(100000 + next++));
                break;
            }
            case "AppReceiveShareReq": {
                String devUid = shareTokens.remove(str(body, "share_token"));
                if (devUid == null) {
                    return error(1000, "invalid input");
                }
                Binding binding = new Binding();
                binding.appUid = account.uid;
                binding.aid = "aid" + next++;
                binding.devUid = devUid;
                aids.put(binding.aid, binding);
                content.addProperty("dev_uid", devUid);
                content.addProperty("aid", binding.aid);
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
        Account account = null;
        for (Account known : accounts.values()) {
            if (known.name.equals(name)) {
                account = known;
            }
        }
        if (account == null) {
            account = new Account();
            account.name = name;
            account.uid = "uid" + next++;
            account.envid = "env" + next++;
            accounts.put(account.uid, account);
        }
        account.token = "token" + next++;
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("ip", mqttHost);
        mqtt.addProperty("port", String.valueOf(mqttPort));
        mqtt.addProperty("user", account.uid);
        mqtt.addProperty("pass", account.token);
        JsonObject info = new JsonObject();
        info.addProperty("nickname", name);
        JsonObject content = new JsonObject();
        content.addProperty("app_uid", account.uid);
        content.addProperty("app_envid", account.envid);
        content.addProperty("token", account.token);
        content.add("account", info);
        content.add("mqtt", mqtt);
        return ok(content);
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
