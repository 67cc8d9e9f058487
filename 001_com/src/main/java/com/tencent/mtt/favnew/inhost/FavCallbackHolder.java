package com.tencent.mtt.favnew.inhost;

import com.tencent.mtt.external.favnew.facade.IFavService;

/**
 * The listeners bound to one favourites request, which tell its answer apart: an add carries the
 * add (and tip) listener, a delete the delete listener, a list page neither.
 */
class FavCallbackHolder {
    IFavService.AddFavListener addListener;
    IFavService.FavTipListener tipListener;
    IFavService.DelFavListener delListener;

    @Override
    public String toString() {
        return "FavCallbackHolder[add=" + addListener + ", del=" + delListener + "]";
    }
}
