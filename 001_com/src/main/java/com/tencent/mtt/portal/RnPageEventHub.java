/*
 * Connects React Native UI events to native browser features through
 * QBReactBridgeManager.registerUiEvent. registerEvent keeps a static list of module names. The
 * first name added also registers the shared "common" handlers: feedback, forwarding of navigation
 * events to PortalActions listeners, the picture viewer and image saving. Module-specific handlers
 * are then added for "infocontent" (comments, favourites, multi-window, font size) and
 * "infoportal" (used-time stats), and every new name gets a LOG handler. CommentHandler and
 * FavoriteHandler hold the React callback from handleEvent until an asynchronous result arrives,
 * then answer it once with a JSON string.
 */
package com.tencent.mtt.portal;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.WindowComponentExtension;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.comment.facade.CommentPostListener;
import com.tencent.mtt.comment.facade.ICommentService;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ReaderImageItem;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.portal.feedback.FeedbackEventHandler;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.react.inhost.QBReactBridgeManager;
import com.tencent.mtt.react.inhost.ReactEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnPageEventHub extends PortalActions {

    /**
     * Actions declared here and not in PortalActions; their name fields are the event names passed
     * to registerUiEvent and dispatchToListeners below.
     */
    private static PortalActions.Action addFavoriteAction = new PortalActions.Action("addFavorite", 1);
    public static PortalActions.Action closePopCommentAction = new PortalActions.Action("closePopComment", 1);
    public static PortalActions.Action pullupExitAction = new Action("pullupexit", 1);


    /**
     * Answers the "infocontent" COMMENT event by opening the comment dialog and sending the post
     * result back to React. One instance is created per registration of "infocontent" and reused
     * for every later event.
     */
    private class CommentHandler implements CommentPostListener, ReactEventHandler {

        protected ICommentController commentService;

        /**
         * Counts emoji toggles for this handler instance, so ZCOMM011 is recorded only on the
         * first toggle.
         */
        protected int shownCount = 0;
        /**
         * Pending React callback, set by handleEvent and cleared after the first post result, so
         * each event is answered at most once. If handleEvent runs again before a result arrives,
         * the new callback replaces the old one, and the old one never gets an answer.
         */
        protected Callback callback;

        public CommentHandler() {
            // The trailing 4 is passed unchanged to setCommentInfo in handleEvent as well, so both
            // calls should keep the same value.
            commentService = QBContext.getInstance().getService(ICommentService.class).createCommentController(null, null, null, null, 4);
            commentService.setCommentCallback(this);
        }

        @Override
        public void onPostResult(CommentPostListener.Result result) {
            // A result that arrives with no pending callback is dropped. A JSONException only
            // leaves fields out of the object; the callback still receives the string.
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("resultCode", result.retCode);
                    jsonObject.put("jsonData", result.commentInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invoke(jsonObject.toString());
                callback = null;
            }
        }

        @Override
        public void onCommentResult(int type, String id, String content, String extra, String info) {

        }

        @Override
        public void onCancel() {
            StatManager.getInstance().statAction("ZCOMM004");
        }

        @Override
        public void onCommitClick(boolean isSuccess) {
            if (isSuccess) {
                StatManager.getInstance().statAction("ZCOMM005");
            } else {
                StatManager.getInstance().statAction("ZCOMM006");
            }
        }

        @Override
        public void onEmojiToggled(boolean isPublicPage) {
            if (shownCount == 0) {
                StatManager.getInstance().statAction("ZCOMM011");
            }
            shownCount++;
        }


        @Override
        public void handleEvent(Bundle params, Callback callback) {
            this.callback = callback;
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    String channel = params.getString("circleId");
                    String id = params.getString("postId");
                    String parentId = params.getString("parentCommentId");
                    String referId = params.getString("referId");
                    String placeHolder = params.getString("placeholder");
                    String source = params.getString("ch");
                    boolean enablePic = params.getBoolean("enablePic");
                    boolean enableTopic = params.getBoolean("enableTopic");
                    commentService.setCommentInfo(channel, id, source, 4);
                    commentService.showCommentDialog(placeHolder, parentId, referId, enablePic, enableTopic);
                }
            });
        }
    }


    /**
     * Answers the "infocontent" addFavorite event; like CommentHandler, it keeps the callback
     * until IFavService reports success or failure through this listener.
     */
    class FavoriteHandler implements IFavService.AddFavListener, ReactEventHandler {

        Callback callback;

        /**
         * Sends {"success": result} and clears the callback, so only the first outcome reaches
         * React.
         */
        private void invokeCallback(boolean result) {
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("success", result);
                } catch (JSONException e) {
                }
                callback.invoke(jsonObject.toString());
                callback = null;
            }
        }

        @Override
        public void handleEvent(Bundle bundle, Callback callback) {
            this.callback = callback;
            final String url = bundle.getString("url");
            final String title = bundle.getString("title");
            final String contentType = bundle.getString("type");
            final String icon = bundle.getString("icon");
            final String contentFrom = bundle.getString("contentFrom");
            // url, title and type are required. If any of them is missing, or the favourite
            // service is unavailable, the handler answers false at once without calling
            // addFavorite.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(contentType)) {
                invokeCallback(false);
                return;
            }
            final IFavService mFavService = QBContext.getInstance().getService(IFavService.class);
            if (mFavService == null) {
                invokeCallback(false);
                return;
            }

            int favScene;
            int favType;
            // Two-step mapping from the React type string to a favourite type, and from that to
            // the scene code passed to addFavorite. Example: "video" gives favType 5 and favScene
            // 500. An unknown type such as "audio" gives -1, which falls to scene 201, the same as
            // "htmlPage". favType is used only to pick favScene.
            switch (contentType) {
                case "htmlPage":
                    favType = 0;
                    break;
                case "picture":
                    favType = 2;
                    break;
                case "gallery":
                    favType =  3;
                    break;
                case "ziXun":
                    favType =  4;
                    break;
                case "video":
                    favType =  5;
                    break;
                case "panorama":
                    favType =  6;
                    break;
                default:
                    favType = -1;
                    break;
            }
            switch (favType) {
                case 0:
                    favScene = 201;
                    break;
                case 2:
                    favScene = 300;
                    break;
                case 3:
                    favScene = 400;
                    break;
                case 4:
                    favScene = 301;
                    break;
                case 5:
                    favScene = 500;
                    break;
                case 6:
                    favScene = 600;
                    break;
                default:
                    favScene = 201;
            }

            // Passing this as the listener routes onAddSuccess and onAddFailed to invokeCallback,
            // which answers the stored callback.
            mFavService.addFavorite(url, title, favScene, icon, contentFrom, this, null);
            return;
        }

        @Override
        public void onAddSuccess(JSONObject jsonObject) {
            invokeCallback(true);
        }

        @Override
        public void onAddFailed(JSONObject jsonObject) {
            invokeCallback(false);

        }
    }

    /**
     * Static, so all hub instances share it: a module name is registered at most once until
     * unregisterEvent removes it.
     */
    private static ArrayList<String> registeredEvents = new ArrayList<String>();

    /**
     * Does nothing when eventName is already listed. Otherwise the common handlers are added only
     * when the list reaches size one. Because unregisterEvent shrinks the list, emptying it and
     * registering a name again runs the common registration once more.
     */
    public void registerEvent(final String eventName) {
        if (!registeredEvents.contains(eventName)) {
            registeredEvents.add(eventName);
            if (registeredEvents.size() == 1) { //common event register once
                QBReactBridgeManager.getInstance().registerUiEvent("common", OPEN_FEEDBACK.name, new FeedbackEventHandler());
                // These events are forwarded by name, with their arguments, to PortalActions
                // listeners; the React callback is never invoked.
                final String[] commonEvents = new String[]{LOAD_NATIVE_PAGE.name, LOAD_RN_PAGE.name, BACK.name, SAVE_PIC.name, SET_TOOLBAR_MODE.name, SET_PAGE_TITLE.name};
                for (final String name : commonEvents) {
                    QBReactBridgeManager.getInstance().registerUiEvent("common", name, new ReactEventHandler() {
                        @Override
                        public void handleEvent(Bundle args, Callback callback) {
                            PortalActions.dispatchToListeners(name, args);
                        }
                    });
                }

                QBReactBridgeManager.getInstance().registerUiEvent("common", OPEN_PICTURE.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        // Expects args["args"] to be a JSON string with "imageId" and "picList".
                        // Example: {"imageId":"2","picList":["a","","b"]} gives items [a, b] and
                        // picNum 2. Malformed JSON prints the stack trace and returns without
                        // opening the viewer or answering the callback.
                        String mimageId = null;
                        String retData = args.getString("args");
                        final ArrayList<String> pathList = new ArrayList<>();
                        try {
                            JSONObject json = new JSONObject(retData);
                            mimageId = json.getString("imageId");
                            JSONArray picJsonList = json.getJSONArray("picList");
                            for (int i = 0; i < picJsonList.length(); ++i) {
                                String picUrl = picJsonList.getString(i);
                                if (!TextUtils.isEmpty(picUrl)) pathList.add(picUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        final LinkedList<ReaderImageItem> items = new LinkedList<ReaderImageItem>();
                        for (String imagePath : pathList) {
                            if (imagePath != null && imagePath.length() != 0) {
                                items.add(new ReaderImageItem(imagePath, null));
                            }
                        }

                        // imageId is a string in the JSON and is converted with 0 as the fallback
                        // value.
                        final int picNum = StringUtils.parseInt(mimageId, 0);

                        // The reader is opened on the main thread, and nothing happens if the
                        // image reader service is unavailable.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {


                            @Override
                            public void run() {

                                ImageOpenParams params = new ImageOpenParams();
                                params.showOptions = false;
                                params.extra = null;
                                IImageReaderOpen open = QBContext.getInstance().getService(IImageReaderOpen.class);
                                if (open != null) {
                                    open.openImageListAnimated(items, picNum, params, null, true);
                                }
                            }
                        });
                    }
                });

                // SAVE_PIC also appears in commonEvents above under the same module; which handler
                // a call reaches depends on how registerUiEvent treats a repeated name. showNotify
                // and showLink default to true when absent.
                QBReactBridgeManager.getInstance().registerUiEvent("common", SAVE_PIC.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        String imgUrl = args.getString("imgUrl", null);
                        boolean isShowNotify = args.getBoolean("showNotify", true);
                        boolean showLink = args.getBoolean("showLink", true);
                        // An empty or missing imgUrl returns without invoking the callback;
                        // otherwise the callback receives the boolean that saveImage returned.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            boolean ret = QBContext.getInstance().getService(IHostFileServer.class).saveImage(imgUrl, isShowNotify, showLink);
                            Logs.d("RNPageEventHub", "save pic:" + ret);
                            callback.invoke(ret);
                        }
                    }
                });
            }

            // These handlers are registered only when the name being added is "infocontent", each
            // bound to that module name.
            if (eventName.equals("infocontent")) {
                // closePopComment and pullupexit are forwarded to PortalActions listeners in the
                // same way as the common events, and their callbacks are ignored.
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, closePopCommentAction.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        PortalActions.dispatchToListeners(closePopCommentAction.name, args);
                    }
                });
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, pullupExitAction.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, final Callback callback) {
                        PortalActions.dispatchToListeners(pullupExitAction.name, args);
                    }
                });

                // Opens the multi-window view on the main thread when the window extension is
                // found; any exception is printed and swallowed.
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, OPEN_MULTI_WND.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        Logs.d("RNPageEventHub", "ABILITY_OPEN_MULTI_WND:" + args.toString());
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WindowComponentExtension ext = AppManifest.getInstance().queryExtension(WindowComponentExtension.class, null);
                                    if (ext != null) ext.showMultiWindow();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                // The font-size dialog needs the activity recorded by ActivityHandler; when there
                // is none, nothing is shown.
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, SET_FONT_SIZE.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        Logs.d("RNPageEventHub", "ABILITY_SET_FONT_SIZE:" + args.toString());
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ActivityHandler activityHandler = ActivityHandler.getInstance();
                                    final QbActivityBase activity = activityHandler.getRecordActivity();
                                    if (activity != null){
                                        QBContext.getInstance().getService(IFrameworkDelegate.class).showPageFontSizeDiallog(activity);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });

                // Only logs the arguments; no skin change or callback happens here.
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, SWITCH_SKIN.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        Logs.d("RNPageEventHub", "ABILITY_SWITCH_SKIN:" + args.toString());

                    }
                });

                // Fresh handler objects are created on each registration, so CommentHandler's
                // constructor creates its comment controller at this point.
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, COMMENT.name, new CommentHandler());
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, addFavoriteAction.name, new FavoriteHandler());
            }

            if (eventName.equals("infoportal")) {
                QBReactBridgeManager.getInstance().registerUiEvent(eventName, INFO_USED_TIME.name, new ReactEventHandler() {
                    @Override
                    public void handleEvent(Bundle args, Callback callback) {
                        Logs.d("RNPageEventHub", "ABILITY_USED_TIME:" + args.toString());
                        String type = args.getString("type");
                        // The int is cast to byte, so values outside -128..127 wrap; for example,
                        // 200 becomes -56. A missing key reads as 0.
                        byte fromWhere = (byte) args.getInt("fromwhere");
                        // "start" begins the "news" timer with ch set to ch + "__" + tabid, for
                        // example "rec" and "3" give "rec__3", and a missing value shows up as
                        // "null" in that string. "end" stops the timer, and any other type is
                        // ignored.
                        if ("start".equals(type)) {
                            HashMap<String, String> exts = new HashMap<>();
                            exts.put("scene", args.getString("scene"));
                            exts.put("ch", args.getString("ch") + "__" + args.getString("tabid"));
                            StatManager.getInstance().startUsedTimeStat("news", fromWhere, exts);
                        } else if ("end".equals(type)) {
                            StatManager.getInstance().endUsedTimeStat("news", fromWhere);
                        }

                    }
                });
            }

            // Added for every newly listed name, including the first one, which also triggered the
            // common registration.
            QBReactBridgeManager.getInstance().registerUiEvent(eventName, LOG.name, new ReactEventHandler() {
                @Override
                public void handleEvent(Bundle args, Callback callback) {
                    Logs.d("SportsLog",args.toString());
                }
            });


        }
    }


    /**
     * Only edits the static list and makes no call to QBReactBridgeManager, so the handlers added
     * by registerEvent are not removed here. Registering the same name again runs its registration
     * once more.
     */
    public void unregisterEvent(final String eventName) {
        if (registeredEvents.contains(eventName)) {
            registeredEvents.remove(eventName);
        }
    }


}
