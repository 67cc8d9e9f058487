/*
 * Maps page URLs to target URLs, using rule strings from the domain white list fetched with id
 * 237. loadRules parses each rule into a host suffix with its path keywords and a target value.
 * getTargetUrl then compares a page's host and path against them. The two tables share the
 * host-suffix key.
 */
package com.tencent.mtt.dynamic;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DynamicUrlMatcher {

    /**
     * Host suffix mapped to the keywords that must all appear in the URL's path and query.
     */
    private Hashtable<String, ArrayList<String>> domainRules = new Hashtable<String, ArrayList<String>>();

    /**
     * Host suffix mapped to the target URL returned on a match.
     */
    private Hashtable<String, String> domainValues = new Hashtable<String, String>();

    /**
     * 加载动态页面域名规则
     */
    public void loadRules() {
    	ArrayList<String> wupList = DomainWhiteListManager.getInstance().getDomainList(237); 
        parseRules(domainRules, wupList);
    }

    /**
     * 处理域名数据
     * @param domains
     * @param domainStrs
     */
    private void parseRules(Hashtable<String, ArrayList<String>> domains, ArrayList<String> domainStrs) {
        // 格式：域名|目标地址|路径关键字...
        if (domainStrs == null || domainStrs.size() == 0) {
            return;
        }
        for (int i = 0; i < domainStrs.size(); i++) {
            String currDomainStr = domainStrs.get(i);
            if (!TextUtils.isEmpty(currDomainStr)) {
                String[] domainParams = currDomainStr.toLowerCase().split("\\|");
                if (domainParams.length >= 3) {
                    ArrayList<String> rules = new ArrayList<String>();
                    for (int j = 2; j < domainParams.length; j++) {
                        LogUtils.d("DynaimicUtil", "domainAndContent :" + domainParams);
                        rules.add(domainParams[j]);
                    }
                    String domain = domainParams[0];
                    // A single leading "*" is removed only when the domain is longer than three
                    // characters and has no other "*". Then the key matches as a plain suffix
                    // through endsWith.
                    if (domain.length() > 3 && domain.startsWith("*") && !domain.substring(1).contains("*")) {
                        domain = domain.substring(1);
                        LogUtils.d("DynaimicUtil", "domain :" + domain);
                    }
                    domains.put(domain, rules);
                    domainValues.put(domain, domainParams[1]);
                }
            }
        }
    }
    
    /**
     * Returns null for a null or empty URL and when no rules are loaded. Every key that the host
     * ends with is checked in the table's iteration order. If any keyword of such a key is missing
     * from the path and query, the result is null at once. Otherwise the target of the last
     * matching key is returned. With the example rule, a host ending in ".site" whose path
     * contains both "news" and "page" gives "dest".
     */
    public String getTargetUrl(String url){
        
        if(url == null || TextUtils.isEmpty(url)){
            return null;
        }
        if(!domainRules.isEmpty()){
            boolean isMatched = false;;
            String domain = UrlUtils.getHost(url);
            String params = UrlUtils.getPathAndQuery(url);
            String matchedDomain = "";
            String resultDomain = null;
            Hashtable<String, ArrayList<String>> currentdomainRules = domainRules;
            Iterator<String> it = currentdomainRules.keySet().iterator(); 
            while(it.hasNext()){
                matchedDomain = it.next();
                ArrayList<String> list = currentdomainRules.get(matchedDomain);
                if(domain.endsWith(matchedDomain)){
                    isMatched = true;
                    for(int i = 0; i < list.size(); i++){
                        String content = list.get(i);
                        if(!params.contains(content)){
                            return null;
                        }
                    }
                    resultDomain = matchedDomain;
                }
            }
            if(isMatched){
                return domainValues.get(resultDomain);
            }
        }
        return null;
    }

}
