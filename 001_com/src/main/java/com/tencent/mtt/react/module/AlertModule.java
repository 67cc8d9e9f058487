/*
 * Shows native dialogs for React Native script. showAlert builds an alert with up to three buttons
 * and resolves with the index of the button tapped. showMenu shows a popup menu at a position
 * given in dp and resolves with the chosen item's index, or -1 on cancel. Both methods do their UI
 * work inside UiThreadUtil.runOnUiThread, and getButtonStyle translates script style codes into
 * the dialog builder's style values.
 */
package com.tencent.mtt.react.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.engine.ReactEngineManager;
import com.tencent.mtt.uifw2.QBUIAppEngine;

@ReactModule(name= AlertModule.REACT_CLASS)
public class AlertModule extends ReactContextBaseJavaModule {

    protected static final String REACT_CLASS = "AlertModule";

    public AlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void showAlert(final String title, final String message, final ReadableArray buttons, final Promise promise)
    {
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null list or more than three buttons returns without showing any dialog.
                    if (buttons == null || buttons.size() > 3)
                        return;
                    DialogBuilder builder = new DialogBuilder();
                    for(int i = 0; i < buttons.size(); i++){
                        ReadableMap map = buttons.getMap(i);
                        // Array order sets the button role: index 0 is positive, 1 negative and 2
                        // neutral, each built from its "text" and "style".
                        switch(i){
                            case 0:
                                builder.setPositiveButton(map.getString("text"), getButtonStyle(map.getInt("style")));
                                break;
                            case 1:
                                builder.setNegativeButton(map.getString("text"), getButtonStyle(map.getInt("style")));
                                break;
                            case 2:
                                builder.setNeutralButton(map.getString("text"), getButtonStyle(map.getInt("style")));
                                break;

                        }

                    }
                    AlertDialog2 dialog = builder
                            .setTitle(title).setMessage(message).create();

                    // Resolves with the button's position in the script array, so the positive
                    // button built from index 0 yields 0.
                    dialog.setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // button view ids: 100 second button, 101 first button, 102 third button
                            switch(v.getId()){
                                case 100:
                                    promise.resolve(1);
                                    break;
                                case 101:
                                    promise.resolve(0);
                                    break;
                                case 102:
                                    promise.resolve(2);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }catch (Throwable e){
            Logs.e(REACT_CLASS, e);
            // With the debug module present the error is rethrown; otherwise it is only logged.
            if (ReactEngineManager.getInstance().hasDebugModule()){
                throw e;
            }
        }

    }

    @ReactMethod
    public void showMenu(final ReadableMap position, final ReadableArray menus, final Promise promise){
        // A null position or menu list returns before any UI work.
        if (position == null || menus == null)
            return;

        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the application context when there is no current activity.
                    Context activity = QBUIAppEngine.getInstance().getCurrentActivity();
                    if (activity == null){
                        activity = QBUIAppEngine.getInstance().getApplicationContext();
                    }
                    final PopupDialog popupMenu = new PopupDialog(activity);
                    int x = 0;
                    // A missing x or y stays 0; given values are converted from dp to pixels with
                    // ResourceUtils.dpToPx.
                    if (position.hasKey("x")){
                        x = ResourceUtils.dpToPx(position.getInt("x"));
                    }
                    int y = 0;
                    if (position.hasKey("y")){
                        y = ResourceUtils.dpToPx(position.getInt("y"));
                    }

                    popupMenu.setShowPoint(new Point(x, y));
                    // Cancel resolves -1, which no item index can equal because item indexes start
                    // at 0.
                    popupMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            promise.resolve(-1);
                        }
                    });

                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each item's view id is its index in menus, passed as i to
                            // addMenuItem, so a tap resolves that index and then dismisses the
                            // menu.
                            promise.resolve(v.getId());
                            popupMenu.dismiss();
                        }
                    };
                    for(int i = 0, size = menus.size(); i < size; i++){
                        popupMenu.addMenuItem(i, menus.getString(i), clickListener);
                    }
                    popupMenu.show();
                }
            });
        }catch (Throwable e){
            Logs.e(REACT_CLASS, e);
            if (ReactEngineManager.getInstance().hasDebugModule()){
                throw e;
            }
        }

    }

    /**
     * Maps style 0 to 2, 1 to 3 and 2 to 1; any other value falls back to 2, the same as 0.
     */
    private int getButtonStyle(int style){
        int result = 2;
        switch(style){
            case 0:
                result = 2;
                break;
            case 1:
                result = 3;
                break;
            case 2:
                result = 1;
                break;
        }
        return result;
    }
}
