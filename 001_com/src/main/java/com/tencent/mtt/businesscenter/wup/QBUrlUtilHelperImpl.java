/*
 * Gives QBUrlUtils three domain lists by looking up IDomainListService on each call and asking it
 * for types 2, 1 and 3; each returns null when the service cannot be found.
 */
package com.tencent.mtt.businesscenter.wup;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.qbcontext.interfaces.wup.IDomainListService;

import java.util.List;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = QBUrlUtils.IQBUrlUtilHelper.class)
public class QBUrlUtilHelperImpl implements QBUrlUtils.IQBUrlUtilHelper {
    @Override
    public List<String> getX5ModeBlackList() {
        // Type 2 maps to base list 46 in QBDomainListService.
        IDomainListService domainListService = QBContext.getInstance().getService(IDomainListService.class);
        if (domainListService != null)
            return domainListService.getDomainList(2);
        return null;
    }

    @Override
    public List<String> getImportantDomainList() {
        // Type 1 maps to base list 108.
        IDomainListService domainListService = QBContext.getInstance().getService(IDomainListService.class);
        if (domainListService != null)
            return domainListService.getDomainList(1);
        return null;
    }

    @Override
    public List<String> getHighPriorityDomainList() {
        // Type 3 maps to base list 48.
        IDomainListService domainListService = QBContext.getInstance().getService(IDomainListService.class);
        if (domainListService != null)
            return domainListService.getDomainList(3);
        return null;
    }
}
