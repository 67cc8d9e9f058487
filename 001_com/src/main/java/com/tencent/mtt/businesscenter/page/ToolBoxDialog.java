package com.tencent.mtt.businesscenter.page;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.qbcontext.core.QBContext;

/** The page tool box of the current page, shown by the tool box service over the activity. */
public class ToolBoxDialog {
    private final QbActivityBase activity;

    public ToolBoxDialog(QbActivityBase activity) {
        this.activity = activity;
    }

    public void show() {
        IPageToolBoxService service = QBContext.getInstance().getService(IPageToolBoxService.class);
        if (service != null && activity != null && !activity.isFinishing()) {
            service.showToolBox();
        }
    }
}
