package com.tencent.mtt.external.pagetoolbox.facade;

/**
 * Told which item of a toolbox panel or dialog the user tapped, by the item view's id.
 */
public interface PageToolboxListener {
    void onItemClick(int id);
}
