package com.tencent.mtt.favnew.inhost;

import android.app.Activity;
import android.view.View;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.xiafan.R;

/**
 * The guide shown after the user's first favourite: the add succeeded, and the favourites can be
 * opened from here.
 */
class FirstAddDialog {
    private final AlertDialog2 dialog;

    FirstAddDialog(Activity activity, final IFavService.FavTipListener tipListener) {
        dialog = new DialogBuilder()
                .setMessage(ResourceUtils.getString(R.string.fav_add_success))
                .setPositiveButton(ResourceUtils.getString(R.string.fav_view_button), 1)
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), 3)
                .create(activity);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 is the positive button, 101 the negative one.
                if (v.getId() == 100) {
                    if (tipListener != null) {
                        tipListener.onViewFav();
                    }
                    EventEmiter.getDefault().emit(new EventMessage("startViewFav"));
                }
                dialog.dismiss();
            }
        });
    }

    void show() {
        dialog.show();
    }
}
