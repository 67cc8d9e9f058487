package com.tencent.mtt.base.wup;

import com.tencent.common.manifest.annotation.Extension;

import java.util.List;

/**
 * 白名单扩展接口，用于定义特定type对应的domain列表，作为现有白名单列表的追加 <br/>
 * 多个实现类时，多个域名列表会被合并为同一个type的domain列表
 */
@Extension
public interface IEmbeddedDomainList {

    /**
     * 根据指定的type获取对应的domain列表
     *
     * @param type 域名类型
     * @return 域名列表
     */
    List<String> getDomains(int type);
}
