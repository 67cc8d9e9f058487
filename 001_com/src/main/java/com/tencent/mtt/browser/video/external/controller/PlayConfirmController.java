/*
 * Shows the confirmation dialogs that gate video playback and reports the user's choices to an
 * OnPlayConfirmListener. showConfirmDlg picks a dialog by type code and stores it in its own
 * field, so isShowing and dismiss can query or close it later. The mobile-network prompts for
 * types 2 and 4 are shown only while the static FeedsVideoContainer.mobileTipShown flag is false,
 * and that flag is shared with other code. The choice dialog is rebuilt on every request.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.ChoiceDialog;
import com.tencent.mtt.base.dialog.ChoiceDialogBuilder;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.OnChoiceListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoContainer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.xiafan.R;

public class PlayConfirmController implements IPlayConfirmController
{
    /**
     * Replaced on each showPlayChoiceDialog call; the choice callback dismisses whatever this
     * field holds.
     */
    protected ChoiceDialog playChoiceDialog;
    protected AlertDialog2 resumePromptDialog;
    protected AlertDialog2 continuePlayDialog;
    protected AlertDialog2 confirmDialog;
    /**
     * Receives continue, cancel and play-mode results; the click handlers call it without a null
     * check.
     */
    protected OnPlayConfirmListener listener;

    public PlayConfirmController(OnPlayConfirmListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Type codes map to fields as 1 confirm, 2 continue-play, 3 play choice and 4 resume prompt;
     * any other value returns false, as does a null or hidden dialog.
     */
    public boolean isShowing( int type)
    {
        boolean result = true;

        if (type == 2) {
            if ((this.continuePlayDialog == null) || (!this.continuePlayDialog.isShowing())) {
                result = false;
            }
        }        
        else if (type == 1) {
            if ((this.confirmDialog == null) || (!this.confirmDialog.isShowing())) {
                result = false;
            }
        } 
        else if (type == 3) {
            if ((this.playChoiceDialog == null) || (!this.playChoiceDialog.isShowing())) {
                result = false;
            }
        } else if (type == 4){
            if ((this.resumePromptDialog == null) || (!this.resumePromptDialog.isShowing())) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only types 2, 3 and 4 do anything; other values return without showing a dialog.
     */
    public void showConfirmDlg( int type, String url)
    {
        DialogBuilder builder;
        if (type == 2) {

            // The flag is set before showing, so a later type 2 or 4 call skips the prompt even if
            // the first one was cancelled; type 2 then continues at once via onContinuePlay(0).
            boolean needShow = FeedsVideoContainer.mobileTipShown?false:true;
             if ( needShow) {
                 FeedsVideoContainer.mobileTipShown = true;
                 String ok =  ResourceUtils.getString(R.string.video_continue_play);
                 String cancel = ResourceUtils.getString(R.string.cancel);
        	     builder = createDialogBuilder(ResourceUtils.getString(R.string.video_mobile_network_tip), null,  ok, cancel);
        	     builder.setOnButtonClickListener(new View.OnClickListener()
                 {
                     public void onClick(View v)
                     {
                         // Id 100 closes the dialog before continuing; id 101 reports the cancel
                         // first and then closes it.
                         if (v.getId() == 100) {
                             continuePlayDialog.dismiss();
                             listener.onContinuePlay(0);
                         }
                         else if (v.getId() == 101) {
                             listener.onContinuePlayCanceled();
                             continuePlayDialog.dismiss();
                         }
                     }
                 });
                 // The handler reads this field, so it has to be assigned before any click can
                 // arrive, which holds because show comes after it.
                 this.continuePlayDialog = builder.create();
                 this.continuePlayDialog.show();
        	 } else {
        	     listener.onContinuePlay(0);
        	 }
        }
        else if (type == 3) {
            // Builds a fresh dialog into playChoiceDialog, which has to exist before show is
            // called on it.
            showPlayChoiceDialog();
            playChoiceDialog.show();
            StatManager.getInstance().statUserAction("AWNWF9_12");
            
        }
        else if (type == 4) {
            boolean needShow = FeedsVideoContainer.mobileTipShown?false:true;
            if ( needShow) {
                FeedsVideoContainer.mobileTipShown = true;
                String ok =  ResourceUtils.getString(R.string.video_continue_play);
                String cancel = ResourceUtils.getString(R.string.cancel);
                builder = createDialogBuilder(ResourceUtils.getString(R.string.video_mobile_network_tip), null,  ok, cancel);
                // Both buttons only close the prompt; unlike type 2, no listener callback follows.
                builder.setOnButtonClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (v.getId() == 100) {

                            resumePromptDialog.dismiss();
                        }
                        else if (v.getId() == 101) {
                            resumePromptDialog.dismiss();
                        }
                    }
                });
                this.resumePromptDialog = builder.create();
                this.resumePromptDialog.show();
             }
        } 
    }
    
    
    /**
     * Closes whichever of the four dialogs exist and are showing; null fields are skipped.
     */
    public void dismiss()
   {
        if ((this.resumePromptDialog != null) && (this.resumePromptDialog.isShowing())){
            this.resumePromptDialog.dismiss();
        }

        if ((this.continuePlayDialog != null) && (this.continuePlayDialog.isShowing())){
            this.continuePlayDialog.dismiss();
        }
        if ((this.playChoiceDialog != null) && (this.playChoiceDialog.isShowing())){
            this.playChoiceDialog.dismiss();
        }
        if ((this.confirmDialog != null) && (this.confirmDialog.isShowing())){
            this.confirmDialog.dismiss();
        }
    
   }

    /**
     * True when the confirm, continue-play or choice dialog is showing; the resume prompt is not
     * part of this check.
     */
    public boolean isAlertDialogShowing(){
        return ((this.confirmDialog != null) && (this.confirmDialog.isShowing())
                || ((this.continuePlayDialog != null) && (this.continuePlayDialog
                        .isShowing())) || ((this.playChoiceDialog != null) && (this.playChoiceDialog
                .isShowing())));
     
    }
    
    /**
     * Builds a non-cancelable two-button dialog; empty or null button labels fall back to the
     * shared ok and cancel strings, and the title is passed through even when it is null.
     */
    public DialogBuilder createDialogBuilder(String content, String shareTip,
            String okStr, String cancelStr) {
        if (TextUtils.isEmpty(okStr)) {
            okStr = ResourceUtils.getString(R.string.ok);
        }

        if (TextUtils.isEmpty(cancelStr)) {
            cancelStr = ResourceUtils.getString(R.string.cancel);
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(content);
        builder.setTitle(shareTip);
        builder.setPositiveButton(okStr, 1);
        builder.setNegativeButton(cancelStr, 3);
        builder.setCancelable(false);

        return builder;
    }
    public void showPlayChoiceDialog()
    {
        String[] str = ResourceUtils.getStringArray(R.array.video_play_choice_items);
        
        ChoiceDialogBuilder builder = new ChoiceDialogBuilder();
        builder.setTitle(ResourceUtils.getString(R.string.video_play_choice_title));
        builder.setItems(str);
        // Preselects the last entry, so with three items index 2 is selected.
        builder.setSelectedIndex(str.length - 1);        
        
        this.playChoiceDialog = builder.create();
        // Item 1's text is drawn in the highlight colour.
        this.playChoiceDialog.setItemTextColor(1, ResourceUtils.getColor(R.color.highlight));
        this.playChoiceDialog.setOnChoiceListener(new OnChoiceListener()
        { 
            @Override
            public void onChoice(int which)
            {
                // Choice 0 confirms with mode 0; choices 1 and 2 both confirm with mode 2 and
                // differ only in the logged stat key; any other index just closes the dialog.
                switch (which)
                {
                case 0 :
                    StatManager.getInstance().statUserAction("AWNWF9_13");
                    listener.onPlayConfirmed(0);
                    
                    break;
                case 1 :
                    StatManager.getInstance().statUserAction("AWNWF9_14");
                    listener.onPlayConfirmed(2);
                    break;
                case 2 : 
                    StatManager.getInstance().statUserAction("AWNWF9_15");
                    listener.onPlayConfirmed(2);
                    break;
                }
                playChoiceDialog.dismiss();
            }
        });
    }

}
