/*
 * Answers whether a URL's host is on the domain white list of a given type. On first use of a type
 * it builds a DomainMatcher from the provider's list and caches it. Each type has its own lock, so
 * different types can build at the same time while one type is built only once. clearFilters
 * empties the cache, so the next check rebuilds from the provider.
 */
package com.tencent.mtt.base.wup;

import android.util.SparseArray;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.DomainMatcher;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

class DomainWhiteFilter {
    private SparseArray<DomainMatcher> filters;
    private DomainWhiteListManager provider;
    private SparseArray<ReentrantLock> locks;

    public DomainWhiteFilter(DomainWhiteListManager provider) {
        this.filters = new SparseArray<DomainMatcher>();
        this.locks = new SparseArray<ReentrantLock>();
        this.provider = provider;
    }

    /**
     * Creating a lock is synchronized, so threads seeing the same new type at once get the same
     * lock.
     */
    private synchronized ReentrantLock getLock(int type) {
        ReentrantLock l = this.locks.get(type);
        if(l==null) {
            l = new ReentrantLock();
            this.locks.put(type, l);
        }
        return l;
    }

    public boolean isHostAllowed(String url, int forceGetUrlType) {
        String host = UrlUtils.getHost(url);
        ReentrantLock l = this.getLock(forceGetUrlType);

        // The lock is held across both the lookup and the build, so two threads missing the same
        // type don't both query the provider.
        l.lock();

        try {
            DomainMatcher filter;
            // The matcher map is shared by all types, so every read and write of it also takes its
            // monitor.
            synchronized(this.filters) {
                filter = this.filters.get(forceGetUrlType);
            }
            if(filter == null) {
                ArrayList<String> domains = this.provider.getDomainList(forceGetUrlType);
                filter = new DomainMatcher();
                filter.addDomains(domains);
                synchronized(this.filters) {
                    this.filters.put(forceGetUrlType, filter);
                }
            }

            return filter.matches(host);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        finally {
            l.unlock();
        }

        return false;
    }

    public void clearFilters() {
        synchronized(this.filters) {
            this.filters.clear();
        }
    }
}
