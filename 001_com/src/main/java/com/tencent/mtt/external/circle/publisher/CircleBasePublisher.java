/*
 * Runs one post-publishing screen inside a light window, with subclasses supplying the post body
 * and the reaction to a successful publish. The constructor reads the circle and its option flags
 * from the params and their extra map. It creates a submitter with this object as its request
 * provider, and registers for the circle-selected and keyboard-changed events. submit hides the
 * keyboard, ignores repeat taps, requires a circle, then hands a request to the submitter and
 * closes the window. buildRequest merges the subclass's FieldDetail with the current circle
 * fields. Progress and results come back through the inner callback, which logs stats, shows
 * toasts and tells the registry listener for serviceId, while onDestroy unregisters the events and
 * reports -3 if nothing was submitted.
 */
package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;

import java.util.ArrayList;
import java.util.HashMap;

import qb.circle.FieldDetail;
import qb.circle.FieldElement;
import qb.circle.LbsField;
import com.tencent.xiafan.R;

/**
 * Subclasses must implement createFieldDetail and onPublished; the rest of the publish flow, from
 * submit to result, is handled here.
 */
public abstract class CircleBasePublisher implements PublisherController, PublishRequestProvider {
    /**
     * Of these instance constants, only TYPE_IMAGE_ONE and TYPE_IMAGE_TWO are read here, where
     * createImageView compares them with a view id.
     */
    protected final int TYPE_NONE = 0;
    protected final int TYPE_PHOTO = 1;
    protected final int TYPE_VIDEO = 2;
    protected final int TYPE_AUDIO = 3;
    protected final int TYPE_LOCATION = 4;
    protected final int TYPE_MAX = 10;
    protected final int TYPE_IMAGE_ONE = 5;
    protected final int TYPE_IMAGE_TWO = 6;

    /**
     * True only when the extra map has hiddenSuccessTips set to "1"; it suppresses the success
     * toast but not the stats or the listener call.
     */
    private final boolean hideSuccessTips;
    /**
     * Taken from PublisherParams and passed to PublishStats.report once a submit is accepted.
     */
    private final int fromType;
    /**
     * Becomes true only after the submitter accepts a request, and onDestroy reads it to decide
     * whether to report -3.
     */
    private boolean published;

    /**
     * Stored by setListener in the callback field for use by subclasses.
     */
    public interface PublisherListener {
        public void onStateChanged(boolean hasContent);
    }

    /**
     * Carries the constructor inputs in one object; fromType is the only field that is not final.
     */
    static class PublisherParams {

        public final String requestId;
        public final int serviceId;
        private int fromType;

        public final String circleName;
        public final String circleDesc;
        public final String circleId;
        public final ArrayList<Integer> selectedIds;
        public final HashMap<String, String> extraParams;

        PublisherParams(String circleName, String circleDesc, String circleId
                , ArrayList<Integer> selectedIds, HashMap<String, String> extraParams, String requestId, int serviceId,int type) {
            this.circleName = circleName;
            this.circleDesc = circleDesc;
            this.circleId = circleId;
            this.selectedIds = selectedIds;
            this.extraParams = extraParams;
            this.requestId = requestId;
            this.serviceId = serviceId;
            this.fromType = type;
        }
    }

    public static boolean sPublishing = false;
    /**
     * Resolved once when the class is loaded, so the resources must already be reachable at that
     * point.
     */
    public static int sMarginSize = ResourceUtils.getDimensionPixelSize(R.dimen.margin);
    /**
     * Debounce flag: submit sets it and a main-looper task clears it 200 ms later, whatever the
     * outcome of the submit.
     */
    boolean isSubmitting = false;
    /**
     * Read only on a successful result that contains a type 5 element, to choose between the
     * anonymous and the non-anonymous stats event.
     */
    boolean anonymousMode;
    String pendingKey;

    /**
     * Whether the keyboard is visible.
     */
    protected boolean keyboardVisible;
    protected PublisherListener callback;
    protected CirclePublisherContainer container;
    protected QBLinearLayout contentLayout;
    protected String circleName;
    protected String circleDesc;
    protected String circleId;
    protected ArrayList<Integer> selectedIds;
    protected HashMap<String, String> extraParams;

    protected int businessId;
    protected boolean isPrivateCircle;

    protected String requestId;
    protected LightWindowHost lightWindow;
    protected int serviceId;
    /**
     * Set through setLbsField and copied into every FieldDetail by buildRequest; a non-null value
     * on a successful result logs STAT_LBS.
     */
    LbsField lbsField;
    public PublishSubmitter publisher;
    private PublishCallback progressCallback;
    /**
     * True only when the extra map has canWithoutCircle set to "1"; it lets submit go ahead with
     * an empty circleName.
     */
    protected boolean canPublishWithoutCircle;

    public CircleBasePublisher(PublisherParams params, LightWindowHost lightWindow) {
        circleName = params.circleName;
        circleDesc = params.circleDesc;
        circleId = params.circleId;
        selectedIds = params.selectedIds;
        extraParams = params.extraParams;
        // With a null extra map, all three flags are false and businessId is 0. businessId is
        // parsed with 0 as the default, so "12" gives 12.
        canPublishWithoutCircle = extraParams != null && TextUtils.equals(extraParams.get("canWithoutCircle"), "1");
        hideSuccessTips = extraParams != null && TextUtils.equals(extraParams.get("hiddenSuccessTips"), "1");
        businessId = extraParams != null ? StringUtils.parseInt(extraParams.get("businessId"), 0) : 0;
        isPrivateCircle = extraParams != null && TextUtils.equals(extraParams.get("isPrivateCircle"), "1");

        requestId = params.requestId;
        this.lightWindow = lightWindow;
        serviceId = params.serviceId;
        fromType = params.fromType;
        // Created before the submitter so setCallback receives it. It looks up the registry
        // listener once, here, so a listener registered later for this serviceId is not seen.
        progressCallback = new PublishCallbackImpl(serviceId);
        publisher = QBContext.getInstance().getService(ICirclePublisherService.class).createSubmitter(this);
        publisher.setCallback(progressCallback);
        // These registrations are paired with the unregister calls in onDestroy; until then, the
        // annotated handlers below receive the events.
        EventEmiter.getDefault().register("@circle_selected_cirlce", this);
        EventEmiter.getDefault().register("@cirlcle_post_publisher_keyboard_changed", this);
    }

    @Override
    public void setListener(PublisherListener listener) {
        callback = listener;
    }

    @Override
    public QBLinearLayout createContentView() {
        // All contents are vertically arranged.
        contentLayout = new QBLinearLayout(lightWindow.getContainer());
        contentLayout.setOrientation(QBLinearLayout.VERTICAL);

        return contentLayout;
    }

    @Override
    public QBLinearLayout createToolbar() {
        QBLinearLayout layout = new QBLinearLayout(lightWindow.getContainer());
        layout.setBackgroundNormalIds(0, R.color.toolbarBackground);
        return layout;
    }

    @Override
    public void close() {
        lightWindow.closeWindow();
    }

    public void onCreate() {

    }

    @Override
    public void submit(int type) {
        // The keyboard is hidden before any check, so it goes away even when the submit then bails
        // out.
        InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (null != imm && keyboardVisible) {
            // toggleSoftInput toggles rather than hides, so this relies on keyboardVisible being
            // kept accurate by handleKeyBoardChanged.
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            keyboardVisible = false;
        }

        // Taps that arrive within 200 ms of an earlier accepted tap stop here.
        if (isSubmitting) return;

        // Without a circle name, and unless publishing without a circle is allowed, the user gets
        // a toast and no request is made.
        if (!canPublishWithoutCircle && TextUtils.isEmpty(circleName)) {
            MttToaster.show(ResourceUtils.getString(R.string.selectCircleFirst), Toast.LENGTH_SHORT);
            return;
        }

        isSubmitting = true;
        // The flag is cleared by time, not by the submit result, so after 200 ms a new submit is
        // possible even if the earlier one is still in progress.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isSubmitting = false;
            }
        }, 200);

        PublishSubmitter.Request request = new PublishSubmitter.Request();
        request.circleName = circleName;
        request.circleDesc = circleDesc;
        request.circleId = circleId;
        request.immediate = true;
        // A rejected request leaves the window open and published false, so the user can try
        // again.
        if (!publisher.submit(request)) {
            return;
        }
        // Set before the window closes, so that onDestroy does not report -3 for a post that went
        // out.
        published = true;
        lightWindow.closeWindow();

        // publishState moves through 0 here, then -1 while onResult runs and -999 after it
        // finishes.
        CirclePublisher.publishState = 0;
        PublishStats.report(circleId, fromType, 3);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        Log.d("CircleBasePublisher", "STOP");
    }

    @Override
    public void onResume() {
        Log.d("CircleBasePublisher", "Resume");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        // Unregisters the same two event names that the constructor registered.
        EventEmiter.getDefault().unregister("@circle_selected_cirlce", this);
        EventEmiter.getDefault().unregister("@cirlcle_post_publisher_keyboard_changed", this);

        // The published flag is set once a submit goes out, so a listener still registered here
        // when nothing was submitted gets -3, which is what a publisher closed without a result
        // reports; a submitted post is reported by the callback instead. A listener already
        // removed in onResult is not called twice because the registry lookup returns null.
        if (!published) {
            ICircleService.PublishListener listener = CircleServiceRegistry.getListener(serviceId);
            if (null != listener) {
                listener.onPublishSuc(-3, null, requestId);
                CircleServiceRegistry.removeListener(serviceId);
            }
        }
    }

    @Override
    public void setContainer(CirclePublisherContainer container) {
        this.container = container;
    }

    @Override
    public void setLbsField(LbsField lbsField) {
        this.lbsField = lbsField;
    }

    /**
     * An id or resId of -1 skips that setting. With MATCH_PARENT and weight 1.0, sibling image
     * views share the row equally, so two views get half the width each.
     */
    protected QBImageView createImageView(int id, int resId, int w, int h) {
        QBImageView iv = new QBImageView(lightWindow.getContainer());
        if (id != -1) iv.setId(id);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        if (resId != -1) {
            // Views whose id matches TYPE_IMAGE_ONE or TYPE_IMAGE_TWO (5 or 6) get 0 for the
            // pressed resource, so they have no pressed tint.
            if (id == TYPE_IMAGE_ONE || id == TYPE_IMAGE_TWO) {
                iv.setImageNormalPressDisableIds(resId, 0, 0, R.color.imageMask, w, h);
            } else {
                iv.setImageNormalPressDisableIds(resId, R.color.imagePressed, 0, R.color.imageMask, w, h);
            }
        }
        return iv;
    }

    /**
     * Must return a non-null detail, because buildRequest writes lbsField into it straight away.
     */
    protected abstract FieldDetail createFieldDetail(PublishRequestProvider.RequestInfo requestInfo);

    /**
     * Called at the end of a successful result, after the toast and after the registry listener
     * has been notified.
     */
    public abstract void onPublished();

    /**
     * Null or empty lists give false; otherwise the first element with a matching type ends the
     * scan.
     */
    private static boolean hasElementOfType(ArrayList<FieldElement> elements, int type) {
        if (null != elements && elements.size() > 0) {
            for (FieldElement element : elements) {
                if (element.type == type) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches only type 1 elements whose content contains '#'; for example "hello #topic" gives
     * true, and "hello" or a type 2 element gives false.
     */
    private static boolean hasTaggedElement(ArrayList<FieldElement> elements) {
        if (null != elements && elements.size() > 0) {
            for (FieldElement element : elements) {
                if (element.type == 1 && !TextUtils.isEmpty(element.content) && element.content.contains("#")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    @NonNull
    public PublishParams buildRequest(@NonNull RequestInfo requestInfo) {
        FieldDetail detail = createFieldDetail(requestInfo);
        detail.lbsField = lbsField;

        PublishParams params = new PublishParams();
        params.circleName = circleName;
        params.circleDesc = circleDesc;
        params.businessId = businessId;
        params.canPublishWithoutCircle = canPublishWithoutCircle;
        params.detail = detail;
        params.isPrivateCircle = isPrivateCircle;

        return params;
    }

    private final class PublishCallbackImpl implements PublishCallback {
        private final ICircleService.PublishListener serviceListener;

        PublishCallbackImpl(int serviceId) {
            serviceListener = CircleServiceRegistry.getListener(serviceId);
        }

        @Override
        public void onProgress(@NonNull Progress p) {
            ICircleService.PublishListener.ProgressInfo progressInfo = new ICircleService.PublishListener.ProgressInfo();
            progressInfo.circleName = circleName;
            progressInfo.circleDesc = circleDesc;
            progressInfo.current = p.current;
            progressInfo.total = p.total;

            if (null != serviceListener) {
                serviceListener.onProgress(progressInfo);
            }
        }

        @Override
        public void onResult(@NonNull PublishResult result) {
            CirclePublisher.publishState = -1;

            // Status 0 is success; any other status is treated as a failure and dispatched on
            // result.code.
            switch (result.status) {
                case 0:
                    statPublishResult(0, "");

                    if(null!= result.params&& null != result.params.detail){
                        FieldDetail detail = result.params.detail;
                        if(detail.type==2){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TYPE_2);
                        }else if(detail.type==1){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TYPE_1);
                        }

                        if(hasElementOfType(detail.elements,5)){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TAG_5);
                            if(anonymousMode){
                                StatManager.getInstance().logEvent(CirclePublisher.STAT_ANONYMOUS);
                            }else{
                                StatManager.getInstance().logEvent(CirclePublisher.STAT_NOT_ANONYMOUS);
                            }
                        }
                        if(hasElementOfType(detail.elements,3)){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TAG_3);
                        }
                        if(hasElementOfType(detail.elements,4)){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TAG_4);
                        }
                        if(hasElementOfType(detail.elements,2)){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TAG_2);
                        }
                        if(detail.lbsField!=null){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_LBS);
                        }
                        if(hasTaggedElement(detail.elements)){
                            StatManager.getInstance().logEvent(CirclePublisher.STAT_TAGGED);
                        }
                    }
                    // The toast is chosen in order. One tip with text gives a plain toast. Two or
                    // more tips, where the first two have text, give an action toast that opens
                    // the second tip's url. Otherwise result.message is shown, and failing that
                    // the default success string.
                    if (!hideSuccessTips) {
                        if (result.tips != null && result.tips.size() == 1
                                && !TextUtils.isEmpty(result.tips.get(0).text)) {
                            MttToaster.show(result.tips.get(0).text, Toast.LENGTH_SHORT);
                        } else if (result.tips != null && result.tips.size() > 1
                                && !TextUtils.isEmpty(result.tips.get(0).text)
                                && !TextUtils.isEmpty(result.tips.get(1).text)) {
                            showActionToast(result.tips.get(0).text, result.tips.get(1).text, result.tips.get(1).url);
                        } else if (!TextUtils.isEmpty(result.message)) {
                            MttToaster.show(result.message, Toast.LENGTH_SHORT);
                        } else {
                            MttToaster.show(ResourceUtils.getString(R.string.publishSuccess),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    if (null != serviceListener) {
                        // The listener is removed right after the call, so the registry lookup in
                        // onDestroy finds nothing and -3 is not sent as well.
                        serviceListener.onPublishSuc(result.code, result.data, requestId);
                        CircleServiceRegistry.removeListener(serviceId);
                    }
                    onPublished();
                    break;
                default:
                    // Code 3 logs WUP and shows the generic retry toast, because the empty message
                    // falls back to errorRetry. Code 4 logs SEND with no toast. Any other code
                    // logs RSP plus responseCode, so 500 gives CPPUB_PUBLISH_FAIL_RSP-500, and
                    // shows result.message.
                    switch (result.code) {
                        case 3:
                            statPublishResult(1, "WUP");
                            Log.d("ZAYCP", "public:failed");
                        showErrorToast("", 3, "");
                        break;
                        case 4:
                            statPublishResult(1, "SEND");
                            break;
                        default:
                            statPublishResult(1, "RSP-" + result.responseCode);
                        showErrorToast(result.message, 3, "");
                    }

                    if (null != serviceListener) {
                        // Every failure reaches the listener as -2, whatever result.code was.
                        serviceListener.onPublishSuc(-2, null, requestId);
                        CircleServiceRegistry.removeListener(serviceId);
                    }
                    break;
            }

            CirclePublisher.publishState = -999;
        }
    }

    private void showActionToast(final String title, final String content,
                                 final String url) {

        // The widget is built and shown in a main-thread task; tapping its action opens url as a
        // new window request.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                ToastWidget widget = new ToastWidget(title, content, 0);
                widget.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new WindowRequest(url)
                                .setOpenFlags(1)
                                .setFrom((byte) 61)
                                .load();
                    }
                });
                widget.show();
            }
        });
    }

    /**
     * errorType picks the message: only type 3 keeps the caller's message, and only when it is
     * non-empty. The toast's action calls retry with the same errorType.
     */
    void showErrorToast(String message, final int errorType, String string) {

        switch (errorType) {
            case 1:
                message = ResourceUtils.getString(R.string.errorMediaLengthTilted);
                break;
            case 2:
                message = ResourceUtils.getString(R.string.errorMediaOversize);
                break;
            case 3:
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtils.getString(R.string.errorRetry);
                }
                break;
            case 4:
                message = ResourceUtils.getString(R.string.errorSensitiveContent);
                break;
            case 5:
                message = ResourceUtils.getString(R.string.errorStorageNotEnough);
                break;
            default:
                message = null;
                break;
        }
        final String toastMessage = message;
        // toastMessage is final so the main-thread task can capture it; two spaces are appended
        // before the action label.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                ToastWidget widget = new ToastWidget(toastMessage + "  ", "点击重试", 1);
                widget.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry(errorType);
                    }
                });
                widget.show();
            }
        });
    }

    private void retry(int type) {

        // Asks the same submitter created in the constructor to run its retry.
        publisher.retry();
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_selected_cirlce")
    public void handleCirlceSelected(EventMessage msg) {
        // args[0] must be an Integer and, for type 3, args[1] and args[2] Strings (the circle's id
        // and name), or the casts throw. A null args[0] throws when unboxed. Types 1 and 3 mark the
        // circle public, type 2 marks it private, and type 3 also replaces the circle. Other types
        // change nothing.
        Object[] objs = msg.args;
        Integer type = (Integer) objs[0];
        if (type == 1) {
            isPrivateCircle = false;
        } else if (type == 2) {
            isPrivateCircle = true;
        } else if (type == 3) {
            circleId = (String) objs[1];
            circleName = (String) objs[2];
            isPrivateCircle = false;
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@cirlcle_post_publisher_keyboard_changed")
    public void handleKeyBoardChanged(EventMessage msg) {
        // Only a Boolean argument updates the flag; null or other types leave keyboardVisible
        // unchanged.
        Object arg = msg.arg;
        if (null != arg && arg instanceof Boolean) {
            keyboardVisible = (Boolean) arg;
        }
    }

    /**
     * @param state   0成功，1失败
     * @param message 失败原因
     */
    static void statPublishResult(int state, String message) {
        // Logs a named event plus CP_PUBLISH with result and reason. For example, state 1 with
        // "SEND" gives CPPUB_PUBLISH_FAIL_SEND and the map result "1", reason "SEND", while
        // success passes an empty reason.
        if (state == 0) {
            StatManager.getInstance().logEvent("CPPUB_PUBLISH_SUC");
        } else {
            StatManager.getInstance().logEvent("CPPUB_PUBLISH_FAIL_" + message);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("result", "" + state);
        map.put("reason", message);
        StatManager.getInstance().logEventWithParams("CP_PUBLISH", map);
    }
}
