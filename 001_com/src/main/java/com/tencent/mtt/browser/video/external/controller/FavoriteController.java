/*
 * Adds the current video to favorites: request resolves a favorite id, title and image from an
 * H5VideoEpisodeInfo and passes them to IFavService, with this object as both tip and add
 * listener. Choosing the view-favorites tip exits every active player.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The add success and failure callbacks, cancel and destory are empty, so nothing is reported back
 * after addFavorite.
 */
public class FavoriteController extends VideoMediaAbilityControllerBase implements IFavService.FavTipListener, IFavService.AddFavListener
{
    public FavoriteController(IH5VideoMediaController holder) {
        super( ContextHolder.getAppContext(),holder);
    }

    public void cancel()
    {
    }

    public void request(Object param)
    {
        // Any other param type, including null, is ignored.
        if ((param == null) || (!(param instanceof H5VideoEpisodeInfo)))
            return;
        H5VideoEpisodeInfo info = (H5VideoEpisodeInfo)param;
        StatManager.getInstance().statUserAction("N332"); 
        String id = null;
        if ((info.mExtraData == null) || (!info.mExtraData.containsKey("videoid"))) {
            id = null;
        }
        else {
            id = info.mExtraData.getString("videoid");
            if ((id != null) && (id.length() > 4))
                id = String.format("%s?vid=%s", new Object[]{"qb://video/feedsvideo",id});
            else if (info.mExtraData.containsKey("videoPageUrl"))
            {
                String videoPageUrl = info.mExtraData.getString("videoPageUrl");
                HashMap<String, String> map = UrlUtils.getUrlParam(videoPageUrl);
                if ((map.containsKey("vid")) && (map.containsKey("ch")))
                    id = map.get("vid");
                else
                    id = null;
            }
            else
                id = null;
        }
        // If no id came out, the raw videoPageUrl and then mWebUrl are tried in turn.
        if ((TextUtils.isEmpty(id)) && (info.mExtraData != null) && (info.mExtraData.containsKey("videoPageUrl"))) {
            id = info.mExtraData.getString("videoPageUrl");
        }
        if ((TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(info.mWebUrl))) {
            id = info.mWebUrl;
        }
        // When every source is missing, the request ends without adding anything.
        if (id != null) {
            IFavService svc = QBContext.getInstance().getService(IFavService.class);
            String title = info.mTitle;

            // An empty title falls back to the drama name.
            if (TextUtils.isEmpty(title)) {
                title = info.mDramaName;
            }

            String imgUrl = null;

            if ((info.mExtraData != null) && (info.mExtraData.containsKey("videoImageUrl"))){
                imgUrl = info.mExtraData.getString("videoImageUrl");
            }
            if (imgUrl != null)
                {  
                    svc.addFavorite(id, title, 500,   imgUrl, info.mVideoFrom, this, this);
                } else {
                    svc.addFavorite(id, title, 500,   null, info.mVideoFrom,this, this);
                }

        }
    }
    
    public void onAddSuccess(JSONObject favorite){
    }

    public void onAddFailed(JSONObject favorite){
    }
    public void destory()
    {
    }

	@Override
	public void onViewFav() {
		  // Exits all players only when one is active; otherwise the tip does nothing.
		  if (H5VideoPlayerManager.getInstance().hasActivePlayer()) {
	            H5VideoPlayerManager.getInstance().doExitAllPlayers((byte)0);
	        } 
	}
}
