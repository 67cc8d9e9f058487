package com.tencent.mtt.qbcontext.interfaces.wup;

import com.tencent.common.manifest.annotation.Service;

import java.util.ArrayList;

/** The domain lists the server pushes, by list type. */
@Service
public interface IDomainListService {
    ArrayList<String> getDomainList(int type);
}
