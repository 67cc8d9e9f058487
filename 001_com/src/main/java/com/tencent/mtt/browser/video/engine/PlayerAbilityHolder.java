package com.tencent.mtt.browser.video.engine;

import com.tencent.mtt.browser.video.external.controller.AlertHinter;
import com.tencent.mtt.browser.video.external.controller.ErrorController;
import com.tencent.mtt.browser.video.external.controller.FavoriteController;
import com.tencent.mtt.browser.video.external.controller.PlayConfirmController;
import com.tencent.mtt.browser.video.external.controller.ShareController;
import com.tencent.mtt.browser.video.external.controller.VideoCacheController;
import com.tencent.mtt.browser.video.external.dlna.H5VideoDlnaController;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerShareController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertSettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

/**
 * The browser's extra player features, handed to each player it creates: offline cache (1),
 * favourite (2), DLNA (4), and the error, play-confirm, share, alert-window and download
 * abilities. Episodes (3) and live (5) are not offered.
 */
public class PlayerAbilityHolder implements IVideoExtraAbilityControllerHolder {

    @Override
    public VideoMediaAbilityControllerBase getExtraAbilityController(int type, IH5VideoMediaController controller) {
        switch (type) {
            case 1:
                return new VideoCacheController(controller);
            case 2:
                return new FavoriteController(controller);
            case 4:
                return new H5VideoDlnaController(controller);
            default:
                return null;
        }
    }

    @Override
    public Object getExtraAbility(Class<?> abilityClass, Object owner) {
        if (abilityClass == IPlayConfirmController.class) {
            return owner instanceof OnPlayConfirmListener ? new PlayConfirmController((OnPlayConfirmListener) owner) : null;
        } else if (abilityClass == IAlertWndHinter.class) {
            return owner instanceof IAlertSettingListener ? new AlertHinter((IAlertSettingListener) owner) : null;
        } else if (abilityClass == IVideoDownloadProxy.class) {
            return new VideoDownloadProxyImpl();
        } else if (abilityClass == IPlayerShareController.class) {
            return owner instanceof IH5VideoMediaController ? new ShareController((IH5VideoMediaController) owner) : null;
        } else if (abilityClass == IH5VideoErrorController.class) {
            return owner instanceof IH5VideoMediaController ? new ErrorController((IH5VideoMediaController) owner) : null;
        }
        return null;
    }
}
