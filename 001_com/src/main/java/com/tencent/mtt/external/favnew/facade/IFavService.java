package com.tencent.mtt.external.favnew.facade;

import android.webkit.ValueCallback;

import com.tencent.common.manifest.annotation.Service;

import org.json.JSONObject;

/**
 * The favourites service: adding, deleting and looking up the signed-in user's favourites, which
 * are kept on the server and cached in the user database.
 */
@Service
public interface IFavService {
    /** Hears how adding a favourite ended; the result carries its "type". */
    interface AddFavListener {
        void onAddSuccess(JSONObject result);

        void onAddFailed(JSONObject result);
    }

    /** Hears how deleting a favourite ended. */
    interface DelFavListener {
        void onDelSuccess();

        void onDelFailed();
    }

    /** Told when the user opens the favourites from the tip shown after an add. */
    interface FavTipListener {
        void onViewFav();
    }

    void addFavorite(String url, String title, int type);

    void addFavorite(String url, String title, int type, String iconUrl, String source, AddFavListener addListener,
                     FavTipListener tipListener);

    void deleteFavorite(String url, DelFavListener delListener);

    /** 1 when the URL is a favourite, 0 when not, -1 when the lookup failed. */
    void checkFavorite(String url, int type, ValueCallback<Integer> callback);
}
