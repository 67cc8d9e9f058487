package com.tencent.mtt.base.lifecycle.controller;

import com.tencent.mtt.base.dialog.controller.ActivityDialogController;

/** What one recorded activity holds while it lives (its dialogs); released with the activity. */
public class ActivityController extends ActivityDialogController {
}
