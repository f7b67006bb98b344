/*
 * Collects what the SDK's request callbacks deliver so that a test can wait for a result and check
 * it. Each success callback appends its entity or base to answers, in the order the callbacks ran.
 * next() counts the answers first, then has StandIns.await run the main looper until a newer
 * answer or any error appears.
 */
package standin;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.bean.YDShareUser;
import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareNumEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.view.AppAidReqView;
import com.drarolin.net.library.phone.view.AppBarcodeReqView;
import com.drarolin.net.library.phone.view.AppQueryAidBindRquView;
import com.drarolin.net.library.phone.view.AppReceiveShareReqView;
import com.drarolin.net.library.phone.view.AppShareDeviceReqView;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.drarolin.net.library.phone.view.AppUnSubscribeReqView;
import com.drarolin.net.library.phone.view.GetDrarolinShareUserView;
import com.drarolin.net.library.phone.view.ShareDrarolinDeviceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen for the SDK's requests in tests: keeps every answer its callbacks get, and each error
 * as "request:error".
 */
public class RecordingView implements AppSubscribeReqView, AppUnSubscribeReqView, AppAidReqView, AppBarcodeReqView,
        AppQueryAidBindRquView, AppShareDeviceReqView, AppReceiveShareReqView, ShareDrarolinDeviceView, GetDrarolinShareUserView {

    /**
     * next() reads by index, so this code never removes or reorders entries.
     */
    public final List<Object> answers = new ArrayList<>();
    /**
     * Errors are never cleared here, so once one is kept, every later next() stops waiting at once
     * and fails unless an answer arrived in that same looper pass.
     */
    public final List<String> errors = new ArrayList<>();

    /** Waits for the next answer and returns it as type. */
    public <T> T next(Class<T> type) throws InterruptedException {
        // With 2 answers already kept, next returns answers.get(2), the first answer added after
        // the call.
        final int count = answers.size();
        StandIns.await(() -> answers.size() > count || !errors.isEmpty());
        // An unchanged count means the wait ended because of an error, not an answer.
        if (answers.size() == count) {
            throw new AssertionError("errors: " + errors);
        }
        // The cast throws ClassCastException if the answer has another type.
        return type.cast(answers.get(count));
    }

    /**
     * The loading and plain-success callbacks record nothing, so they never end a wait in next().
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onRequestSuccess() {
    }

    @Override
    public void onRequestError(String error, String requestName) {
        errors.add(requestName + ":" + error);
    }

    @Override
    public void onSubscribeSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onUnSubscribeSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppAidReqSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppBarcodeReqSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppQueryAidBindReqSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppShareDeviceReqSuccess(BaseAppEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppReceiveShareReqSuccess(AppReceiveShareEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onAppReceiveShareNumReqSuccess(AppReceiveShareNumEntity entity) {
        answers.add(entity);
    }

    @Override
    public void onShareDeviceSucc(YDBase base) {
        answers.add(base);
    }

    @Override
    public void onGetDrarolinShareUserSucc(YDBase<YDShareUser[]> base) {
        answers.add(base);
    }
}
