/*
 * Keeps the current account's followed circles in memory and syncs them with a remote tag service
 * through WUP requests. The public follow and unfollow calls check the input and the login state,
 * build a one-element UserTag list and send an add or delete request. Each request carries a type
 * byte and a bound callback. onWUPTaskSuccess and onWUPTaskFail switch on that byte, update
 * followedTagIds and tagCache through addUserTagInternal or removeUserTag, and answer the bound
 * callback. Both maps are keyed by the current account's getQQorWxId() value. Listener loops and
 * response callbacks are posted to the main looper, while the maps themselves are changed on
 * whichever thread calls in.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import MTT.AddUserTagInfoReq;
import MTT.AddUserTagInfoRsp;
import MTT.CheckUserTagInfoReq;
import MTT.CheckUserTagInfoRsp;
import MTT.DeleteUserTagInfoReq;
import MTT.DeleteUserTagInfoRsp;
import MTT.GetTagId2UserNumRsp;
import MTT.GetUserTagInfoReq;
import MTT.GetUserTagInfoRsp;
import MTT.UserTag;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taf.JceStruct;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import com.tencent.xiafan.R;

/**
 * Serves as the callback for every request it sends and as an account UI listener. Callers share
 * one instance, reached through getInstance.
 */
public class FeedsVideoFollowManager implements IWUPRequestCallBack, AccountUIListener {
    /**
     * Set by getInstance on its first call and reused by all later callers.
     */
    public static FeedsVideoFollowManager instance = null;
    /**
     * Copied into the sourceId field of every get, add, delete and check request built here.
     */
    static int sourceId = 3;
    /**
     * The weak keys with null values act as a set: a listener added twice is held once, and an
     * entry drops out once nothing else references its listener. No remove method exists here.
     */
    WeakHashMap<TagChangeListener, Object> tagChangeListeners = new WeakHashMap<TagChangeListener, Object>();
    /**
     * The same weak-set pattern, for listeners told of each follow (state 1), each unfollow (state
     * 0) and each login outcome (state -1).
     */
    WeakHashMap<UserTagListener, Object> userTagListeners = new WeakHashMap<UserTagListener, Object>();
    /**
     * For each account id, a map from circleId to a UserTag with icon, name and follow time.
     * getSortedUserTags reads it, and a successful type 1 reply replaces an account's whole map.
     */
    ConcurrentHashMap<String, ConcurrentHashMap<String, UserTag>> tagCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, UserTag>>();
    /**
     * For each account id, the list of followed circle ids that isFollowing searches.
     * addUserTagInternal checks contains before adding, so an id appears at most once per account.
     */
    HashMap<String, ArrayList<String>> followedTagIds = new HashMap<String, ArrayList<String>>();
    /**
     * Follower counts per tag id, written only by setTagUserNum.
     */
    HashMap<String, Integer> tagUserNums = new HashMap<String, Integer>();
    /**
     * Bound to the main looper, so every runnable given to postToMain runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The account listener is registered exactly when getInstance first builds the singleton.
     */
    private FeedsVideoFollowManager() {
        QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
    }

    /**
     * Adding a listener that is already present has no further effect, because the map holds each
     * key once.
     */
    public void addTagChangeListener(TagChangeListener tagChangeListener) {
        tagChangeListeners.put(tagChangeListener, null);
    }

    public void addUserTagListener(UserTagListener listener) {
        userTagListeners.put(listener, null);
    }

    /**
     * The first call builds the instance, which also registers it for account events; later calls
     * return that same object.
     */
    public static FeedsVideoFollowManager getInstance() {
        if (instance == null) {
            instance = new FeedsVideoFollowManager();
        }
        return instance;
    }


    /**
     * An empty circleId is rejected with error 1 and a logged-out account with error 2, both
     * reported directly on the caller's thread. Otherwise an add request is sent, and its result
     * arrives later through onFollowResponse, onRequestError or onWUPTaskFail.
     */
    public void followUser(final String circleId, final String userIcon, final String userName, final FollowCallback followCallback) {
        if (TextUtils.isEmpty(circleId)) {
            if (followCallback != null) {
                followCallback.onError(1, "没有circleId");
            }
            return;
        }
        if (!CircleLoginManager.getInstance().getCurrentAccount().isLogined()) {
            if (followCallback != null) {
                followCallback.onError(2, "请先登录");
            }
            return;
        }
        followUserTag(circleId, userIcon, userName, followCallback);
    }

    /**
     * Applies the same checks and error codes as followUser, then sends a delete request whose
     * result arrives through onUnfollowResponse, onRequestError or onWUPTaskFail.
     */
    public void unfollowUser(String circleId, FollowCallback followCallback) {
        if (TextUtils.isEmpty(circleId)) {
            if (followCallback != null) {
                followCallback.onError(1, "没有circleId");
            }
            return;
        }
        if (!CircleLoginManager.getInstance().getCurrentAccount().isLogined()) {
            if (followCallback != null) {
                followCallback.onError(2, "请先登录");
            }
            return;
        }
        unfollowUserTag(circleId, followCallback);
    }

    /**
     * Handles type 6 replies. On ret 0, each tag from the sent request is recorded without a
     * TagChangeListener call per tag, and one onTagChanged("") is posted if at least one tag was
     * new. No callback is answered, and a nonzero ret is only logged with status 2.
     */
    private void onFollowBatchResponse(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) {
        Object rspObj = wupResponseBase.get("rsp");
        if (rspObj instanceof AddUserTagInfoRsp) {
            final AddUserTagInfoRsp rsp = (AddUserTagInfoRsp) rspObj;
            if (rsp.ret == 0) {
                EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "doFollowCompleteBatch[" + rsp.ret + "]", "", "feedsdev", 1);
                // The structure sent under "req" is the only parameter sendRequestWithBinding
                // adds, so it is read back here to learn which tags were followed.
                Object requestParam = wupRequestBase.getRequestParams().get(0);
                if (requestParam instanceof AddUserTagInfoReq) {
                    final AddUserTagInfoReq req = (AddUserTagInfoReq) requestParam;
                    boolean notify = false;
                    for (UserTag userTag : req.userTags) {
                        HashMap<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("user_icon", userTag.userIcon);
                        userInfo.put("user_name", userTag.userName);
                        // Results are OR-accumulated. With tag A new and tag B already followed,
                        // true | false gives true, so a single notification follows.
                        notify |= addUserTag(CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(), userTag.circleId, userInfo, false);
                    }
                    if (notify) {
                        this.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                                    tagChangeListener.onTagChanged("");
                                }
                            }
                        });

                    }
                }
            } else {
                EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "doFollowCompleteBatch[" + rsp.ret + "] ", "", "feedsdev", 2);
            }
        }
    }

    /**
     * Handles type 2 replies. A nonzero ret goes to onRequestError, which gives a bound
     * FollowCallback error 3. On ret 0, the followed circle is taken from the first UserTag of the
     * sent request.
     */
    private void onFollowResponse(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) {
        Object rspObj = wupResponseBase.get("rsp");
        if (rspObj instanceof AddUserTagInfoRsp) {
            final AddUserTagInfoRsp rsp = (AddUserTagInfoRsp) rspObj;
            LogUtils.d("FeedsVideoFollowManager", "recv  TASK_TYPE_FOLLOW_USER_TA->iRet : " + rsp.ret);
            EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "doFollowComplete[" + rsp.ret + "]", "", "feedsdev", rsp.ret == 0 ? 1 : -1);
            if (rsp.ret == 0) {
                Object requestParam = wupRequestBase.getRequestParams().get(0);
                if (requestParam instanceof AddUserTagInfoReq) {
                    AddUserTagInfoReq req = (AddUserTagInfoReq) requestParam;
                    Object bindObject = wupRequestBase.getBindObject();
                    // With a bound FollowCallback, the entry is stored with a follow time and
                    // TagChangeListeners are told. instanceof already excludes null, so
                    // saveToCache is true on this path.
                    if (bindObject instanceof FollowCallback) {
                        final FollowCallback followCallback = (FollowCallback) bindObject;
                        final UserTag userTag = req.userTags.get(0);
                        HashMap<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("user_icon", userTag.userIcon);
                        userInfo.put("user_name", userTag.userName);
                        addUserTagInternal(CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(), userTag.circleId, userInfo, true, followCallback != null);
                        this.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (followCallback != null) {
                                    MttToaster.show("关注成功", 2000);
                                    // FollowInfo carries state 1 and the follower count that the
                                    // server returned for this tagId, after the success toast.
                                    FollowInfo followInfo = new FollowInfo(1, rsp.userNums.get(userTag.tagId));
                                    followCallback.onFollowResult(followInfo);
                                }
                            }
                        });

                    } else {
                        // With no callback bound, the follow is still recorded and listeners
                        // notified, but a newly created cache entry gets no follow time stamped.
                        UserTag userTag = req.userTags.get(0);
                        HashMap<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("user_icon", userTag.userIcon);
                        userInfo.put("user_name", userTag.userName);
                        addUserTag(CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(), userTag.circleId, userInfo, true);
                    }
                }
            } else {
                onRequestError(wupRequestBase);
            }
        }
    }

    /**
     * Handles type 3 replies. On ret 0, the circle is removed for the current account; then, if a
     * FollowCallback was bound, it receives FollowInfo state 0 with the server's count and a toast
     * is shown. A nonzero ret goes to onRequestError.
     */
    private void onUnfollowResponse(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) {
        Object rspObj = wupResponseBase.get("rsp");
        if (rspObj instanceof DeleteUserTagInfoRsp) {
            final DeleteUserTagInfoRsp rsp = (DeleteUserTagInfoRsp) rspObj;
            LogUtils.d("FeedsVideoFollowManager", "recv  TASK_TYPE_DEL_FOLLOW_USER_TAG->iRet : " + rsp.ret);
            EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "doUnFollowComplete[" + rsp.ret + "]", "", "feedsdev", rsp.ret == 0 ? 1 : -1);
            if (rsp.ret == 0) {
                Object requestParam = wupRequestBase.getRequestParams().get(0);
                if (requestParam instanceof DeleteUserTagInfoReq) {
                    DeleteUserTagInfoReq req = (DeleteUserTagInfoReq) requestParam;
                    final UserTag userTag = req.userTags.get(0);
                    // unfollowUserTag sets tagId and circleId to the same value, so removing by
                    // tagId clears the entry keyed by circleId.
                    removeUserTag(CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(), userTag.tagId);
                    Object bindObject = wupRequestBase.getBindObject();
                    if (bindObject instanceof FollowCallback) {
                        final FollowCallback followCallback = (FollowCallback) bindObject;
                        this.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                FollowInfo followInfo = new FollowInfo(0, rsp.userNums.get(userTag.tagId));
                                followCallback.onFollowResult(followInfo);
                                MttToaster.show("已取消关注", 2000);
                            }
                        });

                    }

                }
            } else {
                onRequestError(wupRequestBase);
            }
        }
    }


    /**
     * Handles a reply the server rejected. A bound FollowCallback gets error 3 and a
     * UserTagsCallback gets error 4. Any other binding, including the null from
     * requestCheckUserTags, gets nothing.
     */
    private void onRequestError(final WUPRequestBase wupRequestBase) {
        final Object bindObject = wupRequestBase.getBindObject();
        if (bindObject instanceof FollowCallback) {
            final FollowCallback followCallback = (FollowCallback) bindObject;

            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (followCallback != null) {
                        followCallback.onError(3, ResourceUtils.getString(R.string.wup_request_failed));
                    }
                }
            });


        } else if (bindObject instanceof UserTagsCallback) {
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    ((UserTagsCallback) bindObject).onError(4, ResourceUtils.getString(R.string.wup_request_failed));
                }
            });

        }
    }

    /**
     * Handles transport failure, separately from onRequestError. The whole switch runs on the main
     * thread: type 1 reports error 4 to a UserTagsCallback, types 2 and 3 report error 4 to a
     * FollowCallback, and any other type is only logged.
     */
    @Override
    public void onWUPTaskFail(final WUPRequestBase wupRequestBase) {
        LogUtils.d("FeedsVideoFollowManager", "onWUPTaskFail-->" + wupRequestBase.getType());

        this.postToMain(new Runnable() {
            @Override
            public void run() {
                switch (wupRequestBase.getType()) {
                    case 1:
                        Object bindObject = wupRequestBase.getBindObject();
                        if (bindObject instanceof UserTagsCallback) {
                            ((UserTagsCallback) bindObject).onError(4, ResourceUtils.getString(R.string.wup_request_failed));
                        }
                        break;
                    case 2:
                    case 3:
                        Object bindObject_ = wupRequestBase.getBindObject();
                        if (bindObject_ instanceof FollowCallback) {
                            FollowCallback followCallback = (FollowCallback) bindObject_;
                            if (followCallback != null) {
                                followCallback.onError(4, ResourceUtils.getString(R.string.wup_request_failed));
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Answers only for a logged-in account and only from followedTagIds, so it returns false until
     * that account's ids have been recorded. The lookup is linear in the number of follows.
     */
    public boolean isFollowing(String tagId) {
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            String currentId = CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId();
            if (followedTagIds.containsKey(currentId))
                return followedTagIds.get(currentId).contains(tagId);
        }
        return false;
    }


    /**
     * Login success and login failure both broadcast state -1 with empty ids, prompting listeners
     * to refresh. No cached data is cleared or fetched again here.
     */
    @Override
    public void onLoginSuccess() {
        this.postToMain(new Runnable() {
            @Override
            public void run() {
                for (UserTagListener listener : userTagListeners.keySet()) {
                    listener.onUserTagChanged("", "", -1);
                }
                for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                    tagChangeListener.onTagChanged("");
                }
            }
        });
    }

    /**
     * Sends the same broadcast as onLoginSuccess, so listeners refresh whatever the login outcome.
     */
    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
        this.postToMain(new Runnable() {
            @Override
            public void run() {
                for (UserTagListener listener : userTagListeners.keySet()) {
                    listener.onUserTagChanged("", "", -1);
                }
                for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                    tagChangeListener.onTagChanged("");
                }
            }
        });
    }

    /**
     * Result of requestUserTags. onError gets code 4 both for a transport failure and for a
     * rejected or tag-less reply.
     */
    public interface UserTagsCallback {
        void onTagsLoaded(ArrayList<UserTag> tags);

        void onError(int type, String error);
    }

    /**
     * Result of a follow or unfollow. The codes are 1 for an empty circleId, 2 when logged out, 3
     * for a server rejection, 4 for a transport failure and 5 when login fails in
     * followUserAfterLogin.
     */
    public interface FollowCallback {
        void onError(int type, String msg);

        void onFollowResult(FollowInfo followInfo);
    }

    /**
     * followState is 1 on follow and 0 on unfollow; after a login attempt it is -1, with empty
     * ids.
     */
    public interface UserTagListener {
        void onUserTagChanged(String qqid, String tagId, int followState);
    }

    /**
     * Told when an account's cached tag map changed. The qqId is empty when the call follows a
     * login event or a batch follow.
     */
    public interface TagChangeListener {
        void onTagChanged(String qqId);
    }

    /**
     * Listener loops and response callbacks go through here, so they never run inline on the
     * thread that changed the maps.
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Records a follow without stamping a follow time. addToCache is passed on as changeCache,
     * which only decides whether TagChangeListeners hear about a new cache entry.
     */
    public boolean addUserTag(String qqId, String circleId, HashMap<String, String> userInfo, boolean addToCache) {
        return addUserTagInternal(qqId, circleId, userInfo, addToCache, false);
    }

    /**
     * Returns true only when the first branch puts a new UserTag into tagCache. It returns false
     * for empty ids, for an id already followed, or when only the saveToCache branch ran.
     * UserTagListeners hear state 1 for every newly followed id; TagChangeListeners are told only
     * when changeCache and the result are both true.
     */
    public boolean addUserTagInternal(final String qqId, final String circleId, HashMap<String, String> userInfo, final boolean changeCache, boolean saveToCache) {
        if (TextUtils.isEmpty(qqId) || TextUtils.isEmpty(circleId)) {
            return false;
        }
        final boolean b;
        // For a known account, an id already in its list is a duplicate and returns false with no
        // notification.
        if (followedTagIds.containsKey(qqId)) {
            if (followedTagIds.get(qqId).contains(circleId)) {
                return false;
            }
            followedTagIds.get(qqId).add(circleId);
            // The account can have an id list but no tag map yet; in that case tags is null and
            // control falls to the else branch.
            final ConcurrentHashMap<String, UserTag> tags = tagCache.get(qqId);
            if (tags != null && !tags.contains(circleId)) {
                UserTag userTag = new UserTag();
                userTag.tagId = circleId;
                userTag.userIcon = userInfo.get("user_icon");
                userTag.userName = userInfo.get("user_name");
                userTag.circleId = circleId;
                if (saveToCache) {
                    // Seconds since the epoch; getSortedUserTags orders by this value, newest
                    // first.
                    userTag.followTime = System.currentTimeMillis() / 1000;
                }
                tags.put(circleId, userTag);
                b = true;
            } else {
                // Here only saveToCache stores an entry, stamped with the time, creating the
                // account's map when it is missing. b stays false, so TagChangeListeners are not
                // told about it.
                if (saveToCache) {
                    if (tags == null) {
                        ConcurrentHashMap<String, UserTag> tagss = new ConcurrentHashMap<String, UserTag>();
                        tagCache.put(qqId, tagss);
                        UserTag userTag = new UserTag();
                        userTag.tagId = circleId;
                        userTag.userIcon = userInfo.get("user_icon");
                        userTag.userName = userInfo.get("user_name");
                        userTag.followTime = System.currentTimeMillis() / 1000;
                        userTag.circleId = circleId;
                        tagss.put(circleId, userTag);
                    } else {
                        UserTag userTag = new UserTag();
                        userTag.tagId = circleId;
                        userTag.userIcon = userInfo.get("user_icon");
                        userTag.userName = userInfo.get("user_name");
                        userTag.followTime = System.currentTimeMillis() / 1000;
                        userTag.circleId = circleId;
                        tags.put(circleId, userTag);
                    }
                }
                b = false;
            }
            // b, tags and the ids are captured as finals, so the posted runnable sees this call's
            // values even though it runs later.
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    for (UserTagListener tagListener : userTagListeners.keySet()) {
                        tagListener.onUserTagChanged(qqId, circleId, 1);
                    }
                    if (changeCache) {
                        if (b) {
                            if (tags != null) {
                                for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                                    tagChangeListener.onTagChanged(qqId);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // First follow for this account: a one-element id list is installed, and a fresh empty
            // tag map is put into tagCache for the same id.
            ArrayList<String> strings = new ArrayList<String>();
            strings.add(circleId);
            followedTagIds.put(qqId, strings);
            final ConcurrentHashMap<String, UserTag> tags = new ConcurrentHashMap<String, UserTag>();
            tagCache.put(qqId, tags);

            // The map was just created and is empty, so this condition holds and the entry is
            // added with b set to true.
            if (tags != null && !tags.contains(circleId)) {
                UserTag userTag = new UserTag();
                userTag.tagId = circleId;
                userTag.userIcon = userInfo.get("user_icon");
                userTag.userName = userInfo.get("user_name");
                userTag.circleId = circleId;
                if (saveToCache) {
                    userTag.followTime = System.currentTimeMillis() / 1000;
                }
                tags.put(circleId, userTag);
                b = true;
            } else {
                if (saveToCache) {
                    if (tags == null) {
                        ConcurrentHashMap<String, UserTag> tagss = new ConcurrentHashMap<String, UserTag>();
                        tagCache.put(qqId, tagss);
                        UserTag userTag = new UserTag();
                        userTag.tagId = circleId;
                        userTag.userIcon = userInfo.get("user_icon");
                        userTag.userName = userInfo.get("user_name");
                        userTag.followTime = System.currentTimeMillis() / 1000;
                        userTag.circleId = circleId;
                        tagss.put(circleId, userTag);
                    } else {
                        UserTag userTag = new UserTag();
                        userTag.tagId = circleId;
                        userTag.userIcon = userInfo.get("user_icon");
                        userTag.userName = userInfo.get("user_name");
                        userTag.followTime = System.currentTimeMillis() / 1000;
                        userTag.circleId = circleId;
                        tags.put(circleId, userTag);
                    }
                }
                b = false;
            }
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    for (UserTagListener tagListener : userTagListeners.keySet()) {
                        tagListener.onUserTagChanged(qqId, circleId, 1);
                    }
                    if (changeCache) {
                        if (b) {
                            if (tags != null) {
                                for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                                    tagChangeListener.onTagChanged(qqId);
                                }
                            }
                        }
                    }
                }
            });
        }
        return b;
    }

    /**
     * Removes circleId from both structures for the account. UserTagListeners hear state 0 when
     * the id was listed or the account was unknown; TagChangeListeners hear only when a cached
     * entry was actually removed. An id missing from a known account's list changes nothing and
     * notifies no one.
     */
    public void removeUserTag(final String qqId, final String circleId) {
        if (TextUtils.isEmpty(qqId) || TextUtils.isEmpty(circleId)) {
            return;
        }
        if (followedTagIds.containsKey(qqId)) {
            if (followedTagIds.get(qqId).contains(circleId)) {
                followedTagIds.get(qqId).remove(circleId);
                final boolean b;
                final ConcurrentHashMap<String, UserTag> userTagConcurrentHashMap = tagCache.get(qqId);
                // The cache map is keyed by circleId, so presence is tested on its key set.
                if (userTagConcurrentHashMap != null && userTagConcurrentHashMap.keySet().contains(circleId)) {
                    userTagConcurrentHashMap.remove(circleId);
                    b = true;
                } else {
                    b = false;
                }
                this.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        for (UserTagListener tagListener : userTagListeners.keySet()) {
                            tagListener.onUserTagChanged(qqId, circleId, 0);
                        }
                        if (b) {
                            for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                                tagChangeListener.onTagChanged(qqId);
                            }
                        }
                    }
                });
            }
        } else {
            // For an unknown account, an empty id list and an empty tag map are installed. Nothing
            // can be removed, so b ends false, but UserTagListeners still get state 0.
            followedTagIds.put(qqId, new ArrayList<String>());
            final boolean b;
            final ConcurrentHashMap<String, UserTag> userTagConcurrentHashMap = new ConcurrentHashMap<String, UserTag>();
            tagCache.put(qqId, userTagConcurrentHashMap);
            if (userTagConcurrentHashMap != null && userTagConcurrentHashMap.contains(circleId)) {
                userTagConcurrentHashMap.remove(circleId);
                b = true;
            } else {
                b = false;
            }
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    for (UserTagListener tagListener : userTagListeners.keySet()) {
                        tagListener.onUserTagChanged(qqId, circleId, 0);
                    }
                    if (b) {
                        for (TagChangeListener tagChangeListener : tagChangeListeners.keySet()) {
                            tagChangeListener.onTagChanged(qqId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty ids are ignored, and a later call for the same tag overwrites its count.
     */
    public void setTagUserNum(String tagId, int count) {
        if (!TextUtils.isEmpty(tagId)) {
            tagUserNums.put(tagId, count);
        }
    }

    /**
     * Sends a type 1 request for the user's tags. The callback is bound to the request and later
     * receives onTagsLoaded or onError(4, ...).
     */
    public void requestUserTags(final UserTagsCallback callback) {
        GetUserTagInfoReq req = new GetUserTagInfoReq();
        req.sourceId = sourceId;
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        sendRequestWithBinding(req, "getUserTagInfo", (byte) 1, callback);
    }

    /**
     * For requests whose reply needs no callback. The null binding means onRequestError and
     * onWUPTaskFail notify nobody.
     */
    private void sendRequest(JceStruct jceStruct, String funcName, byte type) {
        sendRequestWithBinding(jceStruct, funcName, type, null);
    }

    /**
     * Shared send path. The first name is fixed and funcName picks the operation. type is the byte
     * that both result handlers switch on. The structure is stored under "req", while replies are
     * read from "rsp". The binding object comes back through getBindObject.
     */
    private void sendRequestWithBinding(JceStruct jceStruct, String funcName, byte type, Object bindingObject) {
        EventLogger.recordEvent("Follow", getTaskTypeName(type), "sendReq : ", "feedsdev");
        RawWupRequest request = new RawWupRequest("coolRead", funcName);
        request.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
        request.setRequestCallBack(this);
        request.setType(type);
        request.put("req", jceStruct);
        request.setBindObject(bindingObject);
        WUPTaskProxy.send(request);
    }

    /**
     * Gives a label for EventLogger records only; a type outside 1 to 6 yields an empty string.
     */
    private String getTaskTypeName(byte type) {
        String str = "";
        switch (type) {
            case 1:
                str = "TASK_TYPE_GET_USER_TAG";
                break;
            case 2:
                str = "TASK_TYPE_FOLLOW_USER_TAG";
                break;
            case 3:
                str = "TASK_TYPE_DEL_FOLLOW_USER_TAG";
                break;
            case 4:
                str = "TASK_TYPE_CHECK_FOLLOW_USER_TAG";
                break;
            case 5:
                str = "TASK_TYPE_CHECK_FOLLOW_USER_COUNT";
                break;
            case 6:
                str = "TASK_TYPE_FOLLOW_USER_TAG_BATCH";
                break;

        }
        return str;
    }

    /**
     * Type 2. The whole list is sent, but onFollowResponse records only its first UserTag, which
     * matches the one-element list built by followUserTag.
     */
    private void requestAddUserTags(final ArrayList<UserTag> tags, final FollowCallback callback) {
        LogUtils.d("FeedsVideoFollowManager", "req  TASK_TYPE_FOLLOW_USER_TAG");
        AddUserTagInfoReq req = new AddUserTagInfoReq();
        req.sourceId = sourceId;
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.userTags = tags;
        sendRequestWithBinding(req, "addUserTagInfo", (byte) 2, callback);
    }

    /**
     * Type 3. onUnfollowResponse likewise removes only the first UserTag's tagId.
     */
    public void requestDeleteUserTags(ArrayList<UserTag> tags, FollowCallback callback) {
        LogUtils.d("FeedsVideoFollowManager", "req  TASK_TYPE_DEL_FOLLOW_USER_TAG");
        DeleteUserTagInfoReq req = new DeleteUserTagInfoReq();
        req.sourceId = sourceId;
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.userTags = tags;
        sendRequestWithBinding(req, "deleteUserTagInfo", (byte) 3, callback);
    }

    /**
     * Type 4, sent without a binding; onWUPTaskSuccess only logs its reply.
     */
    public void requestCheckUserTags(ArrayList<UserTag> tags) {
        CheckUserTagInfoReq req = new CheckUserTagInfoReq();
        req.sourceId = sourceId;
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.userTags = tags;
        sendRequest(req, "checkUserTagInfo", (byte) 4);
    }

    /**
     * A null or nonzero transport return code is treated like a rejected reply and sent to
     * onRequestError before any response structure is read.
     */
    @Override
    public void onWUPTaskSuccess(final WUPRequestBase wupRequestBase, WUPResponseBase response) {
        LogUtils.d("FeedsVideoFollowManager", "onWUPTaskSuccess");
        Integer result = response.getReturnCode();
        if (result == null || !(result == 0)) {
            EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "onWUPTaskSuccess[" + result + "] ", "", "feedsdev", -1);
            LogUtils.d("FeedsVideoFollowManager", "result : " + result);
            onRequestError(wupRequestBase);
            return;
        }
        LogUtils.d("FeedsVideoFollowManager", "onWUPTaskSuccess:" + result);
        switch (wupRequestBase.getType()) {
            case 1:
                // The cast requires the reply under "rsp" to be a GetUserTagInfoRsp, and a nonzero
                // ret or missing tag list ends in onRequestError.
                final GetUserTagInfoRsp rsp = (GetUserTagInfoRsp) response.get("rsp");
                LogUtils.d("FeedsVideoFollowManager", "TASK_TYPE_GET_USER_TAG-->iRet : " + rsp.ret);
                EventLogger.recordEvent("Follow", getTaskTypeName(wupRequestBase.getType()), "onGetUserTags[" + rsp.ret + "] ", "", "feedsdev", rsp.ret == 0 ? 1 : -1);
                if (rsp.ret != 0 || rsp.userTags == null) {
                    onRequestError(wupRequestBase);
                    break;
                }
                final Object callbackObj = wupRequestBase.getBindObject();
                String qqId = CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId();
                ConcurrentHashMap<String, UserTag> concurrentHashMap = new ConcurrentHashMap<String, UserTag>();
                // Each server tag is added to followedTagIds, skipping duplicates, with
                // changeCache false. Each new tag notifies UserTagListeners, while
                // TagChangeListeners are told once below. Ids already in followedTagIds stay there
                // even if the server no longer lists them.
                for (UserTag userTag : rsp.userTags) {
                    HashMap<String, String> userInfo = new HashMap<String, String>();
                    userInfo.put("user_icon", userTag.userIcon);
                    userInfo.put("user_name", userTag.userName);
                    addUserTag(qqId, userTag.circleId, userInfo, false);
                    concurrentHashMap.put(userTag.circleId, userTag);
                }
                // The server's list replaces the account's whole tag map, including any follow
                // times stamped locally. The stored values are the response's own UserTag objects.
                tagCache.put(qqId, concurrentHashMap);
                LogUtils.d("FeedsVideoFollowManager", "TASK_TYPE_GET_USER_TAG-->addToCacheFinished");
                final String finalQqId = qqId;
                this.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackObj instanceof UserTagsCallback) {
                            ((UserTagsCallback) callbackObj).onTagsLoaded(rsp.userTags);
                        }
                        for (TagChangeListener listener:tagChangeListeners.keySet()){
                            listener.onTagChanged(finalQqId);
                        }
                    }
                });
                break;
            case 2:
                LogUtils.d("FeedsVideoFollowManager", "recv  TASK_TYPE_FOLLOW_USER_TAG");
                onFollowResponse(wupRequestBase, response);
                break;
            case 6:
                LogUtils.d("FeedsVideoFollowManager", "recv  TASK_TYPE_FOLLOW_USER_TAG_BATCH");
                onFollowBatchResponse(wupRequestBase, response);
                break;
            case 3:
                LogUtils.d("FeedsVideoFollowManager", "recv  TASK_TYPE_DEL_FOLLOW_USER_TAG");
                onUnfollowResponse(wupRequestBase, response);
                break;
            // Types 4 and 5 only log the returned ret and change no state.
            case 4:
                CheckUserTagInfoRsp rsp1 = (CheckUserTagInfoRsp) response.get("rsp");
                LogUtils.d("FeedsVideoFollowManager", "TASK_TYPE_CHECK_FOLLOW_USER_TAG-->iRet : " + rsp1.ret);
                break;
            case 5:
                GetTagId2UserNumRsp rsp2 = (GetTagId2UserNumRsp) response.get("rsp");
                LogUtils.d("FeedsVideoFollowManager", "TASK_TYPE_CHECK_FOLLOW_USER_COUNT-->iRet : " + rsp2.ret);
                break;
        }

    }

    /**
     * tagId and circleId get the same value, which lets the response handlers key on either one.
     */
    public void followUserTag(String circleId, String userIcon, String userName, FollowCallback callback) {
        ArrayList<UserTag> tags = new ArrayList<UserTag>();
        UserTag userTag = new UserTag();
        userTag.tagId = circleId;
        userTag.userIcon = userIcon;
        userTag.userName = userName;
        userTag.circleId = circleId;
        tags.add(userTag);
        requestAddUserTags(tags, callback);
    }

    /**
     * Only the ids are set; icon and name are left unset on the delete request.
     */
    public void unfollowUserTag(String tagId, FollowCallback followCallback) {
        ArrayList<UserTag> tags = new ArrayList<UserTag>();
        UserTag userTag = new UserTag();
        userTag.tagId = tagId;
        userTag.circleId = tagId;
        tags.add(userTag);
        requestDeleteUserTags(tags, followCallback);
    }

    /**
     * If already logged in, it follows at once. Otherwise it asks for login, calls followUser on
     * success and reports error 5 on failure.
     */
    public void followUserAfterLogin(final String circleId, final String userIcon, final String userName, final FollowCallback followCallback) {
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            followUser(circleId, userIcon, userName, followCallback);
            return;
        }
        CircleLoginManager.getInstance().requestLogin(new CircleLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                followUser(circleId, userIcon, userName, followCallback);
            }

            @Override
            public void onFail() {
                if (followCallback != null) {
                    followCallback.onError(5, "登录失败！");
                }
            }
        });
    }

    /**
     * Returns a new list, empty when the current account has no tag map. The UserTag objects in it
     * are shared with the cache.
     */
    public ArrayList<UserTag> getSortedUserTags() {
        ArrayList<UserTag> arrayList = new ArrayList<UserTag>();
        String currentId = CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId();
        ConcurrentHashMap<String, UserTag> concurrentHashMap = tagCache.get(currentId);
        if (concurrentHashMap != null) {
            arrayList.addAll(concurrentHashMap.values());
        }
        // Sorts by followTime, descending, with null entries last. For follow times 100, 300 and
        // 200 the order is 300, 200, 100. Equal times keep the map's iteration order, because
        // Collections.sort is stable.
        Collections.sort(arrayList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTags((UserTag)lhs,(UserTag)rhs);
            }

            private int compareTags(UserTag lhs, UserTag rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                if (lhs == null) {
                    return 1;
                }
                if (rhs == null) {
                    return -1;
                }
                long lvalue = lhs.followTime;
                long rvalue = rhs.followTime;
                if (lvalue == rvalue) {
                    return 0;
                }
                if (lvalue > rvalue) {
                    return -1;
                }
                return 1;
            }
        });
        return arrayList;
    }
}
