package com.tencent.mtt.base.functionwindow;

/**
 * The function window activity used on phone layouts and where activities are always finished:
 * opened without a transition.
 */
public class MttFunctionActivityForPad extends MttFunctionActivity {
}
