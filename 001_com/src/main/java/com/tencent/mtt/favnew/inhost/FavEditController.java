package com.tencent.mtt.favnew.inhost;

import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.tencent.mtt.react.inhost.QBReactBridgeManager;
import com.tencent.mtt.react.inhost.ReactEventHandler;
import com.tencent.mtt.react.inhost.ReactHostEngine;

/**
 * Joins the favourites page's native bars and its React list. Commands for the list ("refresh",
 * "uiRequestEditMode", "selectAll", "delete", ...) go to it as "@favnew:command" events; the
 * list answers through the "favnew" UI events (enterEditMode, updateSelection, refresh).
 */
class FavEditController {
    static final String EVENT_COMMAND = "@favnew:command";
    static final String NAMESPACE = "favnew";

    private static FavEditController instance;

    /** The top bar of the open favourites page. */
    FavBottomBar editBar;
    private View toolbar;
    private View deleteButton;

    static synchronized FavEditController getInstance() {
        if (instance == null) {
            instance = new FavEditController();
        }
        return instance;
    }

    private FavEditController() {
        QBReactBridgeManager bridge = QBReactBridgeManager.getInstance();
        bridge.registerUiEvent(NAMESPACE, "enterEditMode", new ReactEventHandler() {
            @Override
            public void handleEvent(Bundle args, Callback callback) {
                FavImpl.getInstance().enterEditMode();
            }
        });
        bridge.registerUiEvent(NAMESPACE, "updateSelection", new ReactEventHandler() {
            @Override
            public void handleEvent(Bundle args, Callback callback) {
                FavImpl.getInstance().updateSelection((int) args.getDouble("selectedCount"),
                        (int) args.getDouble("totalCount"));
            }
        });
        bridge.registerUiEvent(NAMESPACE, "refresh", new ReactEventHandler() {
            @Override
            public void handleEvent(Bundle args, Callback callback) {
                FavImpl.getInstance().refreshFavorites();
            }
        });
    }

    void attach(FavBottomBar bar, View toolbar, View deleteButton) {
        this.editBar = bar;
        this.toolbar = toolbar;
        this.deleteButton = deleteButton;
    }

    void detach(FavBottomBar bar) {
        if (editBar == bar) {
            editBar = null;
            toolbar = null;
            deleteButton = null;
        }
    }

    void sendCommand(String command) {
        Bundle params = new Bundle();
        params.putString("command", command);
        ReactHostEngine.getInstance().sendEvent(EVENT_COMMAND, params);
    }

    /** The favourites changed on the server; the list reloads them. */
    void notifyDataChanged() {
        sendCommand("refresh");
    }

    void setToolbarVisibility(int visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }

    void setDeleteEnabled(boolean enabled) {
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
    }
}
