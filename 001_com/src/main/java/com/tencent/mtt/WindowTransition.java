package com.tencent.mtt;

/**
 * A transition between two windows, as handed to WindowExtension.createTransitionView.
 */
public class WindowTransition {
}
