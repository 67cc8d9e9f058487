/*
 * Keeps per-type domain lists in memory, persists them to a binary file in the app data directory,
 * and merges them on read with domains from IEmbeddedDomainList extensions. cachedDomains stays
 * null until updateDomainList or getDomainList first needs it, and is then loaded from the file at
 * most once under lock. Updates change memory only, until saveAsync copies the lists and writes
 * them on the handler's looper. getDomainList joins the cached list with a per-type memo of
 * extension domains, and isDomainAllowed defers to a DomainWhiteFilter whose filters saveAsync
 * clears after each write attempt.
 */
package com.tencent.mtt.base.wup;

import android.os.Handler;
import android.util.SparseArray;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 域名白名单管理类: <br/>
 * 1. 维护当前持久化域名白名单，并提供更新和查询的相关接口 <br/>
 * 2. 提供域名白名单异步保存机制，并可以加载保存的域名白名单数据 <br/>
 * 3. 提供域名白名单动态和静态扩展机制，方便其它模块扩展特定域名 <br/>
 */
public class DomainWhiteListManager {

    /**
     * 白名单保存回调类
     */
    public interface SaveCallback {

        /**
         * 保存结束回调
         *
         * @param result true-表示成功，false-失败
         */
        void onSaved(boolean result);
    }

    /**
     * 缓存域名白名单
     */
    SparseArray<ArrayList<String>> cachedDomains = null;
    /**
     * 缓存内置扩展的域名白名单
     */
    SparseArray<HashSet<String>> embeddedDomainCache = new SparseArray<HashSet<String>>();
    /**
     * 标志缓存的域名白名单是否从文件加载过
     */
    boolean loaded = false;
    /**
     * 多线程锁对象
     */
    Object lock = new Object();
    /**
     * 异步操作用handler
     */
    private Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());

    /**
     * 白名单校验类
     */
    DomainWhiteFilter checker = new DomainWhiteFilter(this);

    /**
     * 私有构造器
     */
    private DomainWhiteListManager() {

    }

    /**
     * 内部holder，用于实现单例DomainWhiteListManager
     */
    private static class Holder {
        /**
         * Holder is initialised on the first getInstance call, and the JVM's class-initialisation
         * lock means concurrent first calls still construct one instance.
         */
        private static final DomainWhiteListManager INSTANCE = new DomainWhiteListManager();
    }

    /**
     * 获取单例实例
     */
    public static DomainWhiteListManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 从磁盘文件中加载当前域名白名单
     *
     * @return 域名白名单结构SparseArray
     */
    private SparseArray<ArrayList<String>> loadFromFile() {
        // File format, as written by saveAsync: repeated records of int type, int count, then
        // count strings from writeUTF. For type 3 with a.com and b.com, the record is 3, then 2,
        // then each string as a two-byte length followed by its bytes.
        SparseArray<ArrayList<String>> result = new SparseArray<ArrayList<String>>();
        synchronized (lock) {
            // The loaded flag limits reading to one attempt; a later call returns cachedDomains
            // instead, even if the first read failed or found no file.
            if (loaded) {
                return cachedDomains;
            }
            loaded = true;
            File file = getDataFile();
            if (file != null && file.exists()) {
                BufferedInputStream bis = null;
                DataInputStream dis = null;
                try {
                    bis = new BufferedInputStream(FileUtils.openInputStream(file));
                    dis = new DataInputStream(bis);
                    // saveAsync writes no -1 marker, so the loop normally ends when readInt
                    // reaches end of file and throws EOFException; the catch absorbs it, and
                    // records already put stay in result.
                    while (true) {
                        int type = dis.readInt();
                        if (type == -1) {
                            break;
                        }
                        int count = dis.readInt();
                        ArrayList<String> domains = new ArrayList<String>();
                        for (int i = 0; i < count; i++) {
                            String domain = dis.readUTF();
                            // Empty strings are dropped while count still advances, so a record
                            // with count 2 and one empty string yields a one-item list.
                            if (domain != null && domain.length() > 0) {
                                domains.add(domain);
                            }
                        }
                        result.put(type, domains);
                        LogUtils.d("DomainWhiteListDataManager", "load domains, type=" + type + ", domains=" + domains);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 异步保存当前域名白名单到磁盘<br/>
     * Note: 由于该接口种会拷贝内存中缓存的域名，调用频繁会导致多个副本存在 <br/>
     * ，这将导致内存使用峰值过大，需要慎重进行！
     *
     * @param callback 写入完成后回调
     */
    public void saveAsync(final SaveCallback callback) {
        synchronized (lock) {
            // With nothing cached, this returns without posting and without invoking callback.
            if (cachedDomains == null || cachedDomains.size() <= 0) {
                return;
            }
        }

        // The write runs on the handler's looper thread, and callback and clearFilters run on that
        // thread too.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Lists are copied while holding lock, so the file I/O below runs without blocking
                // updates and queries.
                SparseArray<ArrayList<String>> copy = new SparseArray<ArrayList<String>>();
                synchronized (lock) {
                    int size = cachedDomains.size();
                    for (int i = 0; i < size; i++) {
                        int index = cachedDomains.keyAt(i);
                        ArrayList<String> value = cachedDomains.get(index);
                        if (value != null) {
                            ArrayList<String> valueCopy = new ArrayList<String>();
                            valueCopy.addAll(value);
                            copy.put(index, valueCopy);
                        }
                    }
                }

                // If every cached list is null, copy is empty, no file is written and callback is
                // never called.
                if (copy != null && copy.size() > 0) {
                    File file = getDataFile();
                    if (file != null) {
                        BufferedOutputStream bos = null;
                        DataOutputStream dos = null;
                        // Starts true; only a Throwable during file creation or writing flips it
                        // to false before callback sees it.
                        boolean result = true;
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            bos = new BufferedOutputStream(FileUtils.openOutputStream(file));
                            dos = new DataOutputStream(bos);

                            int size = copy.size();
                            for (int i = 0; i < size; i++) {
                                int type = copy.keyAt(i);
                                ArrayList<String> domains = copy.get(type);
                                // Negative types and null lists are skipped, so they are absent
                                // from the file on the next load.
                                if (type < 0 || domains == null) {
                                    continue;
                                }
                                // writeUTF allows at most 65535 encoded bytes per domain; a longer
                                // one throws and fails the whole save.
                                dos.writeInt(type);
                                dos.writeInt(domains.size());
                                for (int j = 0; j < domains.size(); j++) {
                                    String domain = domains.get(j);
                                    dos.writeUTF(domain);
                                }
                                LogUtils.d("DomainWhiteListDataManager", "save domains, type=" + type + ", domains=" + domains);
                            }
                        } catch (Throwable t) {
                            result = false;
                            t.printStackTrace();
                        } finally {
                            if (dos != null) {
                                try {
                                    dos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                callback.onSaved(result);
                            }
                            // Runs after the callback, whether the write succeeded or failed.
                            checker.clearFilters();
                        }
                    }
                }
            }
        });
    }

    /**
     * 将指定类型指定域名动态更新到缓存中
     *
     * @param type    域名类型id
     * @param domains 该id对应的域名列表，该列表会替代缓存中的域名列表，清空请传入空列表而非null
     */
    public void updateDomainList(int type, ArrayList<String> domains) {
        if (type < 0) {
            return;
        }
        synchronized (lock) {
            // The first update forces a file load, so persisted types not updated here still
            // survive the next save.
            if (cachedDomains == null) {
                cachedDomains = loadFromFile();
            }
            ArrayList<String> existDomains = cachedDomains.get(type);
            if (existDomains == null) {
                // A new type stores the caller's list object itself, so later changes the caller
                // makes to that list show up in the cache.
                cachedDomains.put(type, domains);
            } else {
                // An existing list is refilled in place, so the same list object stays under that
                // type.
                existDomains.clear();
                existDomains.addAll(domains);
            }
            LogUtils.d("DomainWhiteListDataManager", "updateDomainWhiteList: type=" + type + ", domains=" + domains);
        }
    }

    /**
     * 查询指定类型id对应的域名列表，包括了缓存的和宿主内置的(通过扩展接口) <br/>
     * Note: 该数据结构在类型id不存在时，不会返回null
     *
     * @param type 域名类型id
     * @return 当前能查询到的对应该类型的域名列表
     */
    public ArrayList<String> getDomainList(int type) {
        LogUtils.d("DomainWhiteListDataManager", "getDomainWhilteList: type=" + type);
        ArrayList<String> domains = null;
        // A negative type yields an empty list without touching the cache or the extensions.
        if (type < 0) {
            domains = new ArrayList<String>();
        } else {
            domains = new ArrayList<String>();
            synchronized (lock) {
                if (cachedDomains == null) {
                    cachedDomains = loadFromFile();
                }
                // cachedDomains can still be null here when an earlier load already set loaded,
                // because loadFromFile then returns the current null field.
                if (cachedDomains != null) {
                    ArrayList<String> frDomains = cachedDomains.get(type);
                    if (frDomains != null) {
                        domains.addAll(frDomains);
                    }
                }
            }

            HashSet<String> embeddedDomains = getEmbeddedDomains(type);
            if (embeddedDomains != null && !embeddedDomains.isEmpty()) {
                // Extension domains are appended after cached ones without deduplication: cached
                // a, b plus embedded b, c gives a, b, b, c, with the set's order not fixed.
                domains.addAll(embeddedDomains);
            }

            LogUtils.d("DomainWhiteListDataManager", "getDomainWhilteList: type=" + type + ", domains=" + domains);
        }
        return domains;
    }

    /**
     * 从扩展接口汇总指定类型id对应的全部内置白名单域名
     *
     * @param type 域名类型id
     * @return 当前宿主扩展内该类型id对应的全部域名列表
     */
    private synchronized HashSet<String> getEmbeddedDomains(int type) {
        HashSet<String> result = null;
        // indexOfKey tells a type cached as null apart from one never queried, so a type without
        // extensions is looked up only once.
        if (embeddedDomainCache.indexOfKey(type) >= 0) {
            result = embeddedDomainCache.get(type);
        } else {
            // Extensions are queried by type and each contributes through getDomains; an extension
            // that throws is skipped while the others still count.
            IEmbeddedDomainList[] extensions = AppManifest.getInstance().queryExtensions(IEmbeddedDomainList.class, type);
            if (extensions != null && extensions.length > 0) {
                HashSet<String> set = new HashSet<String>();
                for (IEmbeddedDomainList extension : extensions) {
                    List<String> domains = null;
                    try {
                        domains = extension.getDomains(type);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // The set merges duplicates across extensions; a type whose extensions all
                    // return empty lists caches an empty set, not null.
                    if (domains != null && !domains.isEmpty()) {
                        set.addAll(domains);
                    }
                }
                result = set;
                embeddedDomainCache.put(type, result);
            } else {
                // Null is cached when there are no extensions, and callers must handle a null
                // result. The embedded cache is guarded by this method's monitor, not by lock.
                embeddedDomainCache.put(type, null);
            }
        }
        // The cached set itself is returned, so callers copy it rather than modify it, as
        // getDomainList does.
        return result;
    }

    /**
     * 根据指定的域名类型id检测给定域名是否为合法域名
     *
     * @param domain 待校验域名
     * @param type   域名类型id
     * @return true-表示合法，false-表示非法
     */
    public boolean isDomainAllowed(String domain, int type) {
        return checker.isHostAllowed(domain, type);
    }

    /**
     * 获取存储磁盘文件实例
     *
     * @return 存储磁盘文件实例
     */
    File getDataFile() {
        // Builds a File named dwl.inf under FileUtils.getDataDir for the app context; the file is
        // not created here.
        return new File(FileUtils.getDataDir(ContextHolder.getAppContext()), "dwl.inf");
    }
}
