/*
 * Builds request bodies for the App/Partner API and the YD server, and sends every request through
 * one of two private senders, app or yd. These post through the RetrofitUtil singleton and turn
 * its main-thread answer into view callbacks. Each public method supplies a body from params, the
 * entity class or Gson type to parse into, the view, and a Delivery that calls the view's own
 * success method. The only shared state is mView, which is read when a request is sent. Views are
 * captured per request, so attachView and detachView affect only later requests. yd refuses to
 * post until RetrofitUtil's YD switch is on.
 */
package com.drarolin.net.library.device.controller;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.bean.YDShareUser;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.device.view.DevUploadFileReqView;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.AppChangeAccountInfoEntity;
import com.drarolin.net.library.phone.bean.AppQueryAidBindEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareNumEntity;
import com.drarolin.net.library.phone.bean.AppRemoveAidEntity;
import com.drarolin.net.library.phone.bean.AppRemoveSharedDeviceEntity;
import com.drarolin.net.library.phone.bean.AppResetPasswordByPhoneEntity;
import com.drarolin.net.library.phone.bean.AppShareDeviceEntity;
import com.drarolin.net.library.phone.bean.AppSubscribeEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.PartnerShareDeviceEntity;
import com.drarolin.net.library.phone.bean.RegEntity;
import com.drarolin.net.library.phone.bean.SmsEntity;
import com.drarolin.net.library.phone.bean.StorageEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppAidReqView;
import com.drarolin.net.library.phone.view.AppBarcodeReqView;
import com.drarolin.net.library.phone.view.AppChangeAccountInfoReqView;
import com.drarolin.net.library.phone.view.AppQueryAidBindRquView;
import com.drarolin.net.library.phone.view.AppReceiveShareReqView;
import com.drarolin.net.library.phone.view.AppRemoveAidReqView;
import com.drarolin.net.library.phone.view.AppRemoveSharedDeviceReqView;
import com.drarolin.net.library.phone.view.AppResetPasswordByPhoneReqView;
import com.drarolin.net.library.phone.view.AppShareDeviceReqView;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.drarolin.net.library.phone.view.AppUnSubscribeReqView;
import com.drarolin.net.library.phone.view.DeleteDrarolinDeviceView;
import com.drarolin.net.library.phone.view.DeleteShareDrarolinView;
import com.drarolin.net.library.phone.view.GetDrarolinShareUserView;
import com.drarolin.net.library.phone.view.GetSmsView;
import com.drarolin.net.library.phone.view.GetStorageView;
import com.drarolin.net.library.phone.view.PartnerShareDeviceReqView;
import com.drarolin.net.library.phone.view.RegView;
import com.drarolin.net.library.phone.view.ShareDrarolinDeviceView;
import com.drarolin.net.library.phone.view.UpdateDrarolinNameView;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the SDK's requests to the cat-eye cloud (through RetrofitUtil) and hands each answer to a
 * view: the attached one, or the view a method takes. App/Partner requests (api/v2/&lt;Req&gt;)
 * succeed with errcode 0; then the view gets onRequestSuccess and its own on...Success with the
 * parsed entity; otherwise onRequestError(errcode, request name). YD server requests (with the
 * jwt) hand every answer to the view's on...Succ, whose code tells the outcome (1 is success), and
 * only transport failures to onRequestError. The view is the one attached (or given) when the
 * request was sent: it still gets the answer after detachView, as MainActivity's quit relies on
 * (AppReg's answer saves the new app_uid once the screen is gone). With no view, or one that does
 * not take the answer's callback, nothing is delivered.
 */
public class DrarolinController<V extends DrarolinView> {

    /**
     * Read once by each method that takes no view of its own. The callbacks keep that reference,
     * so replacing or clearing it never redirects a request already sent.
     */
    private V mView;

    /**
     * The typed last step of a request. app and yd do the shared parsing, loading and error
     * handling, then call deliver with the view cast to the interface that owns the specific
     * success callback.
     */
    private interface Delivery<W, E> {
        void deliver(W view, E entity);
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /* ---------------------------------------- App / Partner API ---------------------------------------- */

    /** Logs in with the partner account; the login (uid, envid, token, MQTT broker) is kept in YDPreferences. */
    public void loginYD(String account, AppSubscribeReqView view) {
        // Uses only the given view, never mView. With a null view, or one that is not an
        // AppSubscribeReqView, the delivery below never runs, so the login is not saved either.
        app("PartnerSubscribeReq", "PartnerSubscribeReq", params("account", account), AppSubscribeEntity.class,
                view, AppSubscribeReqView.class, new Delivery<AppSubscribeReqView, AppSubscribeEntity>() {
                    @Override
                    public void deliver(AppSubscribeReqView v, AppSubscribeEntity entity) {
                        // Runs before the view's callback, so code in onSubscribeSuccess that
                        // reads YDPreferences already sees the new login.
                        YDPreferences.get().saveLogin(entity.getContent());
                        v.onSubscribeSuccess(entity);
                    }
                });
    }

    /**
     * Sends the same request as AppUnSubscribeReq, but the answer goes to the given view rather
     * than mView.
     */
    public void YDLogOut(String appUid, String appEnvid, String token, AppUnSubscribeReqView view) {
        unSubscribe(appUid, appEnvid, token, view);
    }

    public void AppUnSubscribeReq(String appUid, String appEnvid, String token) {
        unSubscribe(appUid, appEnvid, token, mView);
    }

    private void unSubscribe(String appUid, String appEnvid, String token, DrarolinView view) {
        // On errcode 0 the stored login is cleared only if the view implements
        // AppUnSubscribeReqView. A failure, a missing view or a view of another type leaves
        // YDPreferences untouched.
        app("AppUnSubscribeReq", "AppUnSubscribeReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token),
                BaseAppEntity.class, view, AppUnSubscribeReqView.class, new Delivery<AppUnSubscribeReqView, BaseAppEntity>() {
                    @Override
                    public void deliver(AppUnSubscribeReqView v, BaseAppEntity entity) {
                        YDPreferences.get().clearLogin();
                        v.onUnSubscribeSuccess(entity);
                    }
                });
    }

    public void AppReg(String ak, long timestamp, String nonce, String sign, String alias, String os) {
        // params takes only strings, so the numeric timestamp is added afterwards and keeps its
        // type. Because it is put last, the map's key order is ak, nonce, sign, alias, os,
        // timestamp.
        Map<String, Object> body = params("ak", ak, "nonce", nonce, "sign", sign, "alias", alias, "os", os);
        body.put("timestamp", timestamp);
        // Answers to mView as it is at this moment. onRegSuccess runs only when that view
        // implements RegView, though onRequestSuccess fires either way.
        app("AppReg", "AppReg", body, RegEntity.class, mView, RegView.class, new Delivery<RegView, RegEntity>() {
            @Override
            public void deliver(RegView v, RegEntity entity) {
                v.onRegSuccess(entity);
            }
        });
    }

    public void AppAidReq(String appUid, String appEnvid, String token) {
        app("AppAidReq", "AppAidReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token), AppAidEntity.class,
                mView, AppAidReqView.class, new Delivery<AppAidReqView, AppAidEntity>() {
                    @Override
                    public void deliver(AppAidReqView v, AppAidEntity entity) {
                        v.onAppAidReqSuccess(entity);
                    }
                });
    }

    public void AppBarcodeReq(String appUid, String appEnvid, String aid, String token, String ssid, String password) {
        // The aid goes out under the key app_aid, and the Wi-Fi ssid and password travel in the
        // same JSON body as the credentials.
        app("AppBarcodeReq", "AppBarcodeReq", params("app_uid", appUid, "app_envid", appEnvid, "app_aid", aid, "token", token,
                "ssid", ssid, "password", password), AppBarcodeReqEntity.class,
                mView, AppBarcodeReqView.class, new Delivery<AppBarcodeReqView, AppBarcodeReqEntity>() {
                    @Override
                    public void deliver(AppBarcodeReqView v, AppBarcodeReqEntity entity) {
                        v.onAppBarcodeReqSuccess(entity);
                    }
                });
    }

    public void AppQueryAidBindReq(String appUid, String appEnvid, String aid, String token) {
        app("AppQueryAidBindReq", "AppQueryAidBindReq", params("app_uid", appUid, "app_envid", appEnvid, "app_aid", aid, "token", token),
                AppQueryAidBindEntity.class, mView, AppQueryAidBindRquView.class, new Delivery<AppQueryAidBindRquView, AppQueryAidBindEntity>() {
                    @Override
                    public void deliver(AppQueryAidBindRquView v, AppQueryAidBindEntity entity) {
                        v.onAppQueryAidBindReqSuccess(entity);
                    }
                });
    }

    public void AppReceiveShareReq(String appUid, String appEnvid, String token, String type, String shareNum, String shareToken) {
        // This overload sends with the view attached at call time.
        AppReceiveShareReq(appUid, appEnvid, token, type, shareNum, shareToken, mView);
    }

    /**
     * Takes an explicit view so the answer can go somewhere other than mView. Both overloads build
     * the same body through receiveParams.
     */
    public void AppReceiveShareReq(String appUid, String appEnvid, String token, String type, String shareNum, String shareToken,
                                   DrarolinView view) {
        app("AppReceiveShareReq", "AppReceiveShareReq", receiveParams(appUid, appEnvid, token, type, shareNum, shareToken),
                AppReceiveShareEntity.class, view, AppReceiveShareReqView.class, new Delivery<AppReceiveShareReqView, AppReceiveShareEntity>() {
                    @Override
                    public void deliver(AppReceiveShareReqView v, AppReceiveShareEntity entity) {
                        v.onAppReceiveShareReqSuccess(entity);
                    }
                });
    }

    public void AppReceiveShareNumReq(String appUid, String appEnvid, String token, String type, String shareNum, String shareToken) {
        AppReceiveShareNumReq(appUid, appEnvid, token, type, shareNum, shareToken, mView);
    }

    public void AppReceiveShareNumReq(String appUid, String appEnvid, String token, String type, String shareNum, String shareToken,
                                      DrarolinView view) {
        // Sends the same body as AppReceiveShareReq to another path and parses another entity. The
        // view answers both requests through AppReceiveShareReqView, with a separate method each.
        app("AppReceiveShareNumReq", "AppReceiveShareNumReq", receiveParams(appUid, appEnvid, token, type, shareNum, shareToken),
                AppReceiveShareNumEntity.class, view, AppReceiveShareReqView.class, new Delivery<AppReceiveShareReqView, AppReceiveShareNumEntity>() {
                    @Override
                    public void deliver(AppReceiveShareReqView v, AppReceiveShareNumEntity entity) {
                        v.onAppReceiveShareNumReqSuccess(entity);
                    }
                });
    }

    private Map<String, Object> receiveParams(String appUid, String appEnvid, String token, String type, String shareNum, String shareToken) {
        // Holds the key names shared by both receive-share requests; for example, shareNum goes
        // out as share_num and shareToken as share_token.
        return params("app_uid", appUid, "app_envid", appEnvid, "token", token, "type", type, "share_num", shareNum, "share_token", shareToken);
    }

    public void AppRemoveAidReq(String appUid, String appEnvid, String token, String aid) {
        // Here token comes before app_aid, unlike in AppBarcodeReq; this changes only the map's
        // key order, not its content.
        app("AppRemoveAidReq", "AppRemoveAidReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token, "app_aid", aid),
                AppRemoveAidEntity.class, mView, AppRemoveAidReqView.class, new Delivery<AppRemoveAidReqView, AppRemoveAidEntity>() {
                    @Override
                    public void deliver(AppRemoveAidReqView v, AppRemoveAidEntity entity) {
                        v.onAppRemoveAidReqSuccess(entity);
                    }
                });
    }

    public void AppRemoveSharedDeviceReq(String appUid, String appEnvid, String token, String aid) {
        app("AppRemoveSharedDeviceReq", "AppRemoveSharedDeviceReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token, "app_aid", aid),
                AppRemoveSharedDeviceEntity.class, mView, AppRemoveSharedDeviceReqView.class,
                new Delivery<AppRemoveSharedDeviceReqView, AppRemoveSharedDeviceEntity>() {
                    @Override
                    public void deliver(AppRemoveSharedDeviceReqView v, AppRemoveSharedDeviceEntity entity) {
                        v.onAppRemoveSharedDeviceSuccess(entity);
                    }
                });
    }

    public void PartnerShareDeviceReq(String appUid, String appEnvid, String token, String devUid, String phoneNum, String jwt,
                                      PartnerShareDeviceReqView view) {
        // The jwt travels inside the JSON body here, unlike the YD methods, which send it as a
        // Bearer header.
        app("PartnerShareDeviceReq", "PartnerShareDeviceReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token,
                "dev_uid", devUid, "phone_num", phoneNum, "jwt", jwt), PartnerShareDeviceEntity.class,
                view, PartnerShareDeviceReqView.class, new Delivery<PartnerShareDeviceReqView, PartnerShareDeviceEntity>() {
                    @Override
                    public void deliver(PartnerShareDeviceReqView v, PartnerShareDeviceEntity entity) {
                        v.onPartnerShareDeviceReqSuccess(entity);
                    }
                });
    }

    public void AppShareDeviceReq(String appUid, String appEnvid, String aid, String token, String devUid) {
        app("AppShareDeviceReq", "AppShareDeviceReq", params("app_uid", appUid, "app_envid", appEnvid, "app_aid", aid, "token", token,
                "dev_uid", devUid), AppShareDeviceEntity.class, mView, AppShareDeviceReqView.class,
                new Delivery<AppShareDeviceReqView, AppShareDeviceEntity>() {
                    @Override
                    public void deliver(AppShareDeviceReqView v, AppShareDeviceEntity entity) {
                        v.onAppShareDeviceReqSuccess(entity);
                    }
                });
    }

    /** Asks for an upload token for the avatar file; the view gets it with the file's path. */
    public void HeaderImageTokenReq(String appUid, String token, String fileName, final String path) {
        // Unlike most App requests, this body has no app_envid. path is not sent; the delivery
        // captures it and hands it back with the token.
        app("HeaderImageTokenReq", "HeaderImageTokenReq", params("app_uid", appUid, "token", token, "file_name", fileName),
                StorageEntity.class, mView, GetStorageView.class, new Delivery<GetStorageView, StorageEntity>() {
                    @Override
                    public void deliver(GetStorageView v, StorageEntity entity) {
                        v.onGetStorageToken(entity, path);
                    }
                });
    }

    public void AppChangeAccountInfoReq(String appUid, String appEnvid, String token, String phoneNum, String avatar,
                                        String pushId, String pushType, String nickname) {
        app("AppChangeAccountInfoReq", "AppChangeAccountInfoReq", params("app_uid", appUid, "app_envid", appEnvid, "token", token,
                "phone_num", phoneNum, "avatar", avatar, "push_id", pushId, "push_type", pushType, "nickname", nickname),
                AppChangeAccountInfoEntity.class, mView, AppChangeAccountInfoReqView.class,
                new Delivery<AppChangeAccountInfoReqView, AppChangeAccountInfoEntity>() {
                    @Override
                    public void deliver(AppChangeAccountInfoReqView v, AppChangeAccountInfoEntity entity) {
                        v.onAppChangeAccountInfoReqSuccess(entity);
                    }
                });
    }

    public void smsToPhone(String appUid, String phoneNum, String appEnvid) {
        // The server path is AppSmsReq, but errors carry the name smsToPhone, so the second
        // argument of onRequestError does not match the path here.
        app("AppSmsReq", "smsToPhone", params("app_uid", appUid, "app_envid", appEnvid, "phone_num", phoneNum),
                SmsEntity.class, mView, GetSmsView.class, new Delivery<GetSmsView, SmsEntity>() {
                    @Override
                    public void deliver(GetSmsView v, SmsEntity entity) {
                        v.onSendSmsSuccess(entity);
                    }
                });
    }

    public void AppResetPasswordByPhoneReq(String appUid, String appEnvid, String phoneNum, String code, String password) {
        app("AppResetPasswordByPhoneReq", "AppResetPasswordByPhoneReq", params("app_uid", appUid, "app_envid", appEnvid,
                "phone_num", phoneNum, "code", code, "password", password), AppResetPasswordByPhoneEntity.class,
                mView, AppResetPasswordByPhoneReqView.class, new Delivery<AppResetPasswordByPhoneReqView, AppResetPasswordByPhoneEntity>() {
                    @Override
                    public void deliver(AppResetPasswordByPhoneReqView v, AppResetPasswordByPhoneEntity entity) {
                        v.onAppResetPasswordByPhoneReqSuccess(entity);
                    }
                });
    }

    /**
     * Device side: asks for an upload token for a captured file; the view gets it back with the
     * file's data, state and the time of the request (seconds).
     */
    public void getStorageToken(String devUid, String devToken, final String fileName, final String msgType, final String fileType,
                                final String fromWhere, final String path, final int state) {
        // Captured when the request is sent, not when the answer arrives. Integer division turns,
        // for example, 12345678 ms into 12345 s.
        final long timeStamp = System.currentTimeMillis() / 1000;
        // Only dev_uid, dev_token, file_name and msg_type reach the server. fileType, fromWhere,
        // path and state stay local and come back through the delivery.
        app("DevStorageTokenReq", "getStorageToken", params("dev_uid", devUid, "dev_token", devToken, "file_name", fileName,
                "msg_type", msgType), StorageEntity.class, mView, GetStorageView.class, new Delivery<GetStorageView, StorageEntity>() {
                    @Override
                    public void deliver(GetStorageView v, StorageEntity entity) {
                        v.onGetStorageToken(entity, fileName, msgType, fileType, fromWhere, path, state, timeStamp);
                    }
                });
    }

    /** Device side: records an uploaded file (its url) as an event of the device. */
    public void DevUploadFileReq(String devUid, String devToken, String srcFileName, String msgType, String fileType,
                                 String fromWhere, String fromId, String url) {
        // srcFileName goes out under the key src_filename. The answer is a plain BaseAppEntity, so
        // the view learns only that the record succeeded.
        app("DevUploadFileReq", "DevUploadFileReq", params("dev_uid", devUid, "dev_token", devToken, "src_filename", srcFileName,
                "msg_type", msgType, "file_type", fileType, "from_where", fromWhere, "from_id", fromId, "url", url),
                BaseAppEntity.class, mView, DevUploadFileReqView.class, new Delivery<DevUploadFileReqView, BaseAppEntity>() {
                    @Override
                    public void deliver(DevUploadFileReqView v, BaseAppEntity entity) {
                        v.onDevUploadFileReqSucc(entity);
                    }
                });
    }

    /* ---------------------------------------- YD server ---------------------------------------- */

    public void updateDeviceName(String jwt, String deviceSn, String name, UpdateDrarolinNameView view) {
        // Goes through yd, so nothing is posted unless RetrofitUtil's YD switch is on. Passing the
        // raw YDBase class leaves data parsed without a specific type.
        yd("device/name", "updateDeviceName", jwt, params("sn", deviceSn, "name", name), YDBase.class, view,
                new Delivery<UpdateDrarolinNameView, YDBase>() {
                    @Override
                    public void deliver(UpdateDrarolinNameView v, YDBase base) {
                        v.onUpdateNameSucc(base);
                    }
                });
    }

    public void deleteDrarolinDevice(String jwt, String deviceSn, DeleteDrarolinDeviceView view) {
        // Every parsed answer reaches onDeleteDeviceSucc, whatever its code. Only transport or
        // parse failures go to onRequestError.
        yd("device/delete", "deleteDrarolinDevice", jwt, params("sn", deviceSn), YDBase.class, view,
                new Delivery<DeleteDrarolinDeviceView, YDBase>() {
                    @Override
                    public void deliver(DeleteDrarolinDeviceView v, YDBase base) {
                        v.onDeleteDeviceSucc(base);
                    }
                });
    }

    public void shareDrarolinDevice(String jwt, String deviceSn, String phone, ShareDrarolinDeviceView view) {
        yd("share/add", "shareDrarolinDevice", jwt, params("sn", deviceSn, "phone", phone), YDBase.class, view,
                new Delivery<ShareDrarolinDeviceView, YDBase>() {
                    @Override
                    public void deliver(ShareDrarolinDeviceView v, YDBase base) {
                        v.onShareDeviceSucc(base);
                    }
                });
    }

    public void deleteDrarolinShare(String jwt, String deviceSn, String phone, DeleteShareDrarolinView view) {
        // Removes the share with this phone number for device sn. Any code the server returns,
        // success or not, reaches onDeleteShareSucc.
        yd("share/delete", "deleteDrarolinShare", jwt, params("sn", deviceSn, "phone", phone), YDBase.class, view,
                new Delivery<DeleteShareDrarolinView, YDBase>() {
                    @Override
                    public void deliver(DeleteShareDrarolinView v, YDBase base) {
                        v.onDeleteShareSucc(base);
                    }
                });
    }

    public void getDrarolinShareUser(String jwt, String deviceSn, GetDrarolinShareUserView view) {
        // The TypeToken keeps the generic argument, so Gson parses data as a YDShareUser array
        // instead of leaving it untyped.
        Type type = new TypeToken<YDBase<YDShareUser[]>>() {
        }.getType();
        yd("share/list", "getDrarolinShareUser", jwt, params("sn", deviceSn), type, view,
                new Delivery<GetDrarolinShareUserView, YDBase>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void deliver(GetDrarolinShareUserView v, YDBase base) {
                        // The cast is unchecked, but it matches the type the answer was parsed
                        // with above.
                        v.onGetDrarolinShareUserSucc((YDBase<YDShareUser[]>) base);
                    }
                });
    }

    /* ---------------------------------------- plumbing ---------------------------------------- */

    private static Map<String, Object> params(String... keyValues) {
        // LinkedHashMap keeps the pairs in the order they were given.
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs. With an odd count the last key has no value and
        // is dropped; for example, ("a", "1", "b") gives {a=1}. A repeated key keeps its last
        // value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * This is the shared path of every App/Partner request. req is the path suffix, and name is
     * only the label passed to onRequestError. The view is typed as DrarolinView, and the cast to
     * viewType happens only after a successful answer.
     */
    private <W, E extends BaseAppEntity> void app(String req, final String name, Map<String, Object> body, final Class<E> type,
                                                  final DrarolinView view, final Class<W> viewType, final Delivery<W, E> delivery) {
        // showLoading here and hideLoading later are paired only when a view exists; with no view,
        // no view method is called at all.
        if (view != null) {
            view.showLoading();
        }
        // Passes no token, so no Authorization header is sent; any credentials travel in the body.
        RetrofitUtil.getInstance().post("api/v2/" + req, body, null, new RetrofitUtil.ResultCallback() {
            @Override
            public void onResult(String json) {
                E entity;
                try {
                    // Input that is not valid JSON for type goes through this callback's own
                    // onError. The view therefore sees it as a request error carrying the parser's
                    // message.
                    entity = GsonUtils.fromJson(json, type);
                } catch (JsonParseException e) {
                    onError(String.valueOf(e.getMessage()));
                    return;
                }
                // With no view, the parsed answer is discarded, along with any side effect inside
                // the delivery, such as saving or clearing the login.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // errcode 0 means success. For example, errcode 1005 gives onRequestError("1005",
                // "AppAidReq"), and a null entity gives "empty answer".
                if (entity == null || entity.getErrcode() != 0) {
                    view.onRequestError(entity == null ? "empty answer" : String.valueOf(entity.getErrcode()), name);
                } else {
                    // Fires before the type check, so a view that does not implement viewType
                    // still learns of the success, just without the entity.
                    view.onRequestSuccess();
                    if (viewType.isInstance(view)) {
                        delivery.deliver(viewType.cast(view), entity);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (view != null) {
                    view.hideLoading();
                    view.onRequestError(error, name);
                }
            }
        });
    }

    private <W extends DrarolinView> void yd(String path, final String name, String jwt, Map<String, Object> body, final Type type,
                                             final W view, final Delivery<W, YDBase> delivery) {
        // Checked before showLoading, so the refusal reaches the view at once on the caller's
        // thread, with no loading indicator and nothing posted.
        if (!RetrofitUtil.getInstance().isYdServer()) {
            if (view != null) {
                view.onRequestError("YD server not enabled", name);
            }
            return;
        }
        if (view != null) {
            view.showLoading();
        }
        // The jwt becomes the Bearer header; RetrofitUtil omits the header when the jwt is null or
        // empty.
        RetrofitUtil.getInstance().post("yd/" + path, body, jwt, new RetrofitUtil.ResultCallback() {
            @Override
            public void onResult(String json) {
                YDBase answer;
                try {
                    // type is either a plain class or a TypeToken type, so this one parse serves
                    // both untyped and typed answers.
                    answer = GsonUtils.fromJson(json, type);
                } catch (JsonParseException e) {
                    onError(String.valueOf(e.getMessage()));
                    return;
                }
                if (view != null) {
                    view.hideLoading();
                    // Unlike app, this does not check the code: every parsed answer counts as a
                    // request success, and the view must read code itself. No instance check is
                    // needed because the view is already of type W.
                    view.onRequestSuccess();
                    delivery.deliver(view, answer);
                }
            }

            @Override
            public void onError(String error) {
                // Transport failures, non-2xx statuses and parse errors all end up here with their
                // message.
                if (view != null) {
                    view.hideLoading();
                    view.onRequestError(error, name);
                }
            }
        });
    }
}
