/*
 * Drives the comment input flow: it opens a CommentDialog for a target comment, and when the user
 * publishes, it asks CircleSessionManager for a user session, runs the real-name check and sends a
 * WriteCommentNewReq through a CommentWriter. Session and send results come back as messages to
 * one Handler. That handler reports to the CommentCallback, and also to CommentPostListener when
 * the callback implements it, then closes or resets the dialog. The committing flag spans these
 * asynchronous steps, so a second publish is ignored until the session fails or the send is
 * issued. active and deactive must be paired to add and remove the rotation listener, which
 * dismisses the dialog in landscape.
 */
package com.tencent.mtt.comment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.comment.facade.CommentCallback;
import com.tencent.mtt.comment.facade.CommentInterceptor;
import com.tencent.mtt.comment.facade.CommentPostListener;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.external.circle.facade.ICircleSessionManager;
import com.tencent.mtt.external.circle.implement.CircleSessionManager;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

import qb.circle.ImageInfo;
import qb.circle.PostFieldDetail;
import qb.circle.UserSession;
import qb.circle.WriteCommentNewReq;
import qb.circle.WriteCommentNewRsp;

public class CommentController implements CommentExpressionLayout.CommentActionListener
        ,ICommentController,ICircleSessionManager.SessionCallback, ScreenChangeListener {

    private Context context;
    public CommentDialog dialog;

    private CommentWriter commentSender;
    private CommentCallback callback;
    private CommentInterceptor interceptor = null;

    /**
     * referId is the comment being replied to in the current dialog. It is read when the send and
     * its result are handled, not captured at publish time, so reopening for another target in
     * between changes it.
     */
    private String referId,sourceInfo;
    private String circleId;
    private String pid;
    private String channel;
    private Integer businessId;

    /**
     * Filled by onSessionReady before message 13 is posted, and copied into each request by
     * sendComment.
     */
    private UserSession session = null;

    /**
     * True from commitComment until the session fails or the send is issued in the real-name
     * callback. While it is true, further publishes return true without a new session request.
     */
    private boolean committing;

    public CommentController(Context context,String circleId,String pid,String channel,Integer businessId){
        this.context = context;

        // A null context falls back to the recorded activity, and the dialog is later built with
        // that activity.
        if (this.context == null)
            this.context = ActivityHandler.getInstance().getRecordActivity();

        this.channel = channel;
        this.circleId = circleId;
        this.pid = pid;

        this.businessId = businessId;

        commentSender = new CommentWriter();
        // handler is a field initializer, so it already exists here even though it is declared
        // below, because instance initializers run before the constructor body.
        commentSender.setHandler(handler);

    }

    @Override
    public void setCommentCallback(CommentCallback cb) {
        this.callback = cb;

    }

    @Override
    public void active() {
        Log.d("CommentController","active");
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if(service != null){
            service.addScreenChangeListener(this);
        }
    }

    @Override
    public void deactive() {
        Log.d("CommentController","deactive");
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.removeScreenChangeListener(this);
        }
    }

    @Override
    public void setCommentInfo(String circleId, String pid, String channel, Integer businessId) {
        Log.d("CommentController","setCommentInfo sCircleId:"+circleId+" sPid:"+pid+" sChannel:"+channel);
        this.channel = channel;
        this.circleId = circleId;
        this.pid = pid;
        this.businessId = businessId;

    }

    /**
     * The dialog is built once and reused. referCommentID must not be null, since equals is called
     * on it. In landscape nothing is shown, which matches onScreenChange dismissing the dialog on
     * a turn to landscape.
     */
    public void openCommentDialog(String content_hint, String source, String referCommentID, boolean expressionEnabled,boolean topicEnabled){
        if(dialog == null){
            dialog = new CommentDialog(context);
            if(dialog.contentView != null){
                dialog.contentView.setListener(this);
            }

        }

        if(ScreenUtils.isLandscape()){
            return;
        }


        if(dialog != null && dialog.contentView != null){
            // Opening for a different target drops the draft and the topic entry. Opening twice
            // for the same id keeps what was typed.
            if(!referCommentID.equals(referId)){
                dialog.clearInput();
                dialog.hideEmoticonPanel();
            }
            referId = referCommentID;
            sourceInfo = source;
            dialog.contentView.setEmojiEnabled(expressionEnabled);
            if(topicEnabled)
                dialog.contentView.addTopicButton();


            // An empty or null hint falls back to a fixed default.
            if (TextUtils.isEmpty(content_hint))
                content_hint = "我来说两句";

            dialog.setInputText(content_hint);
            dialog.show();
            Log.d("CommentController","弹出输入框");
        }
    }

    @Override
    public void showCommentDialog(String content_hint, String source, String referCommentID, boolean expressionEnabled, boolean topicEnabled) {
        openCommentDialog(content_hint, source, referCommentID, expressionEnabled,topicEnabled);
    }

    /**
     * clearInput true is used after a successful send to wipe the text and the topic. On failure
     * the text stays in the box.
     */
    private void finishCommenting(boolean clearInput){
        Log.d("CommentController","finishCommenting:"+clearInput);
        Log.d("CommentDebug","finishCommenting mDialog:"+dialog);
        if(dialog != null){
            resetDialogInput();
            if(clearInput){
                dialog.hideEmoticonPanel();
                dialog.clearInput();
            }
            if(dialog.isShowing())
                dialog.dismiss();
        }

    }

    private void resetDialogInput(){
        if(dialog != null && dialog.contentView != null){
            dialog.contentView.resetPublishState();
        }
    }



    @Override
    public void onCancel() {
        if (callback != null)
            callback.onCancel();
    }

    /**
     * Returns true when a commit is under way or has just started. It returns false only when no
     * user is logged in, and then it first dismisses the dialog. The session request is issued
     * before the login check, and its answer arrives later through onSessionReady or
     * onSessionFailed.
     */
    public boolean commitComment(){
        Log.d("CommentDebug","doCommitComment mIsCommitting:"+committing);
        if(committing){
            return true;
        }

        if(!committing){
            committing = true;

            CircleSessionManager.getInstance().requestSession(true, CommentController.this);//异步

            if(!QBContext.getInstance().getService(IAccountService.class).isUserLogined()){
                dialog.dismiss();

                return false;
            }
        }

        return true;
    }

    /**
     * refer receives the referId field. The text and topic are read from the dialog at send time,
     * not at publish time.
     */
    private void sendComment(String refer) {
        WriteCommentNewReq req = new WriteCommentNewReq();

        PostFieldDetail reqText = new PostFieldDetail();
        reqText.text = dialog.contentView.inputEditText.getInputText().toString();

        //话题类型的 topic
        ExpressionItem.ExpressionStickerItem topicItem = dialog.contentView.topicBar.getEntry();
        // A topic with a URL is sent as one 80 by 80 image entry, and the same size is reported
        // back in onPostResult.
        if(topicItem != null && !TextUtils.isEmpty(topicItem.getUrl())){
            ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
            list.add(new ImageInfo(1,topicItem.getUrl(),80,80,null));
            reqText.images = list;
        }

        req.session = session;
        req.circleId = circleId;
        req.pid = pid;
        req.referId = refer;
        req.content = reqText;
        req.source = sourceInfo;
        req.channel = channel;

        // When businessId is null, req.businessId keeps its default.
        if (businessId != null)
            req.businessId = businessId;

        Log.d("CommentDebug","发送评论..."+"sCircleId:"+circleId+" sPid:"+pid+" stSession:"+session+" referID:"+refer+" reqText:"+reqText.text+" sChannel:"+channel
                +" businessId:"+businessId);

        commentSender.writeComment(req);
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the controller. Any exception in a case is caught and logged rather than thrown.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 14: // 获取会话失败
                        finishCommenting(false);
                        committing = false;
                        break;
                    case 3: // 评论发送结果
                        // arg1 0 means success, with a WriteCommentNewRsp in obj. Any other arg1
                        // is passed on to the callback as the failure code.
                        if (msg.arg1 == 0) {
                            WriteCommentNewRsp rsp = (WriteCommentNewRsp) msg.obj;
                            String content;
                            // The server's text is preferred. Otherwise the text still in the
                            // input box is used, which works only because finishCommenting(true)
                            // runs after this.
                            if (rsp.comment != null && rsp.comment.content != null) {
                                content = rsp.comment.content.text;
                            } else {
                                content = dialog.contentView.inputEditText.getInputText().toString();
                            }
                            Log.d("CommentDebug","评论成功:" + content);
                            if (callback != null)
                                callback.onCommentResult(0, referId, content, rsp.commentId, rsp.commentInfo);

                            if (callback instanceof CommentPostListener) {
                                CommentPostListener.Result result = new CommentPostListener.Result();
                                result.retCode = 0;
                                result.referId = referId;
                                result.content = content;
                                result.commentId = rsp.commentId;
                                result.commentInfo = rsp.commentInfo;
                                result.extraData = rsp.extraData;
                                result.extraInfo = rsp.extraInfo;

                                // Read before finishCommenting(true) below, which clears the topic
                                // bar entry.
                                ExpressionItem.ExpressionStickerItem topic = dialog.contentView.topicBar.getEntry();
                                if (topic != null) {
                                    result.imageUrl = topic.getUrl();
                                    result.imageWidth = 80;
                                    result.imageHeight = 80;
                                }

                                ((CommentPostListener) callback).onPostResult(result);
                            }

                            finishCommenting(true);
                            MttToaster.show("评论成功", 2000);
                        } else {
                            Log.d("CommentDebug","评论失败");
                            // The dialog closes without clearing, so the input text read for the
                            // callback below is still the failed draft.
                            finishCommenting(false);
                            MttToaster.show("评论失败.", 2000);

                            if (callback != null)
                                callback.onCommentResult(msg.arg1, referId, dialog.contentView.inputEditText.getInputText().toString(), null, null);

                            if (callback instanceof CommentPostListener) {
                                CommentPostListener.Result result = new CommentPostListener.Result();
                                result.retCode = msg.arg1;
                                ((CommentPostListener) callback).onPostResult(result);
                            }
                        }
                        break;
                    // Session ready: the real-name check runs, and the comment is sent and
                    // committing reset inside its callback.
                    case 13: // 获取会话成功

                        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
                        accountService.isRealName(new RealNameService.RealNameCallback(){
                            @Override
                            public void onResult(int ret) {
                                //发送评论
                                sendComment(referId);
                                committing = false;
                            }
                        });
                        break;

                }
            }
            catch(Exception e)
            {
                Log.d("CommentDebug","异常了:"+e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports the click with the login state first. When an interceptor is set, its result is
     * returned and commitComment is not called.
     */
    @Override
    public boolean onPublish(String currentInput) {

        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        boolean isLogined = service != null ? service.isUserLogined() : false;

        if(callback != null)
            callback.onCommitClick(isLogined);

        if(interceptor != null)
            return interceptor.intercept(currentInput);

        return commitComment();
    }

    @Override
    public void onEmojiToggled(boolean showEmojiPanel) {
        Log.d("CommentController","点击表情键盘切换按钮 toKeyboard: "+showEmojiPanel);
        if (callback != null)
            callback.onEmojiToggled(showEmojiPanel);
    }

    @Override
    public void onScreenChange(Activity activity, int activityOrientation) {
        Log.d("CommentController","onScreenChange orientation:"+activityOrientation);
        // Only a turn to landscape dismisses the dialog. A turn to portrait leaves it as it is.
        if(activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onSessionReady(int resultCode, @NonNull UserSession stSession) {//异步返回
        // The session must be stored before the message is posted, since the handler's send path
        // reads it.
        this.session = stSession;
        Log.d("CommentDebug","onSessionSuccess");
        Message msg = new Message();
        msg.what = 13;
        handler.sendMessage(msg);
    }

    @Override
    public void onSessionFailed(int resultCode, int errCode, String errMsg) {//异步返回

        Message msg = new Message();
        msg.what = 14;
        handler.sendMessage(msg);
    }
}
