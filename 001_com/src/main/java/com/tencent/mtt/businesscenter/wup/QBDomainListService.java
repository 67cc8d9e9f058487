/*
 * Serves IDomainListService lookups as a singleton registered through the ServiceImpl annotation,
 * reading each list from the base DomainWhiteListManager.
 */
package com.tencent.mtt.businesscenter.wup;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.qbcontext.interfaces.wup.IDomainListService;

import java.util.ArrayList;

/**
 * Lazily created singleton that maps the small public list types 1, 2 and 3 onto list ids held by
 * DomainWhiteListManager.
 */
@ServiceImpl(createMethod = CreateMethod.GET, service = IDomainListService.class)
public class QBDomainListService implements IDomainListService {

    private static QBDomainListService instance = null;

    public static QBDomainListService getInstance()
    {
        // Double-checked creation: the outer test avoids locking once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instance == null)
        {
            synchronized (QBDomainListService.class) {
                if (instance == null) {
                    instance = new QBDomainListService();
                }
            }
        }
        return instance;
    }

    private QBDomainListService() {
    }
    
    @Override
    public ArrayList<String> getDomainList(int type)
    {
        ArrayList<String> domainList = null;
        switch (type) {
            case 1:
                domainList = DomainWhiteListManager.getInstance().getDomainList(108);
                break;
            case 2:
                domainList = DomainWhiteListManager.getInstance().getDomainList(46);
                break;
            case 3:
                domainList = DomainWhiteListManager.getInstance().getDomainList(48);
                break;
            default:
                break;
        }
        return domainList;
    }
}
