/*
 * Imports browsing records into the "wxbrowsehistory" table, and reads them back for display. The
 * lines to import come from a local text file, and a line is taken only if its MD5 is in a hash
 * list read from another package's shared directory. That package's first signing certificate must
 * also equal a fixed string. Rows with the same URL on the same calendar day are replaced. Reads
 * return rows from the last 30 days whose host is not on domain list 268, and buildGroupedJson
 * arranges the three newest into day-headed JSON. All state lives in the database session from
 * DbMaster and in the two files; the singleton holds nothing else.
 */
package com.tencent.mtt.weixinhelp.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.browser.db.DbMaster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信里分享的链接所产生的访问记录
 *
 */
public class HistoryRecordManager {

    /**
     * Lazily created single instance; the class has no other fields, so every call works only
     * through the database and files.
     */
    private static HistoryRecordManager instance;
    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static HistoryRecordManager getInstance() {
        if (instance == null) {
            synchronized (HistoryRecordManager.class) {
                if (instance == null) {
                    instance = new HistoryRecordManager();
                }
            }
        }
        return instance;
    }

    private HistoryRecordManager() {
    }

    /**
     * Runs in a fixed order. It makes sure the local record file exists and sets its mode. It
     * checks that the hash list exists and that the signature matches. It loads the accepted
     * hashes, then inserts each listed line from the local file. The finally block empties the
     * local file on every path, including the early returns inside the try.
     */
    public void importRecords() {
        // If the file is absent it is created, along with any missing parent directories. A
        // creation failure is only printed, and the method goes on.
        final String curData = "/data/data/com.tencent.xiafan/databases/wxhelperRecord";
        File curFile = new File(curData);
        if (!curFile.exists()) {
            try {
                if (!curFile.getParentFile().exists()) {
                    curFile.getParentFile().mkdirs();
                }
                curFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs before any of the checks below, so the mode is applied even when the import later
        // stops early.
        new LinuxToolsJni().Chmod(curFile.getAbsolutePath(), "702");
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            // Holds the accepted line hashes. Without it nothing is imported, but the local file
            // is still emptied by the finally block.
            File sharePath = new File(
                    "/data/data/com.tencent.mm/app_tbs/share/winnie/piglet"
            );
            if (!sharePath.exists()) {
                return;
            }
            // getPackageSignature returns null when the package is absent or has no signatures,
            // and this empty check then ends the import.
            String sig = getPackageSignature(ContextHolder.getAppContext(), "com.tencent.mm");
            if (TextUtils.isEmpty(sig)) {
                return;
            }
            // Exact comparison of the whole certificate string. Any difference returns before
            // either file is read.
            if (!sig.equals("308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499")) {
                return;
            }
            // Only the last 1000 lines of the list survive; see readLines.
            LinkedList<String> md5List = readLines(sharePath);
            stream = new FileInputStream(curFile);
            reader = new BufferedReader(new InputStreamReader(stream));
            // -1 means no row limit, so every row from the last 30 days that passes the domain
            // filter is loaded. The list is kept up to date as lines are inserted, so later lines
            // in the same file are checked against earlier ones too.
            ArrayList<BrowseHistoryItem> historyItems = getRecentHistory(-1);
            String line;
            // Field cursor for the split line; it is reset after every line, whether that line
            // succeeded or failed.
            int flag = 0;
            while ((line = reader.readLine()) != null) {
                try {
                    // The hash covers the whole raw line, so only text that was listed exactly is
                    // imported. A null hash never matches, because readLines stores only non-null
                    // lines.
                    String md5 = md5(line);
                    if (md5List.contains(md5)) {
                        // The pattern escapes '|' because split takes a regular expression. The 16
                        // fields sit at indexes 0 to 15 in a fixed order: id, title, url, des,
                        // img, read_time, five int and five string extras. A line with fewer
                        // fields throws, and only that line is skipped.
                        String[] params = line.split("\\|");
                        ContentValues values = new ContentValues();
                        values.put("id", params[flag++]);
                        values.put("title", params[flag++]);
                        values.put("url", params[flag++]);
                        values.put("des", params[flag++]);
                        values.put("img", params[flag++]);
                        values.put("read_time", params[flag++]);
                        values.put("int_ext1", params[flag++]);
                        values.put("int_ext2", params[flag++]);
                        values.put("int_ext3", params[flag++]);
                        values.put("int_ext4", params[flag++]);
                        values.put("int_ext5", params[flag++]);
                        values.put("string_ext1", params[flag++]);
                        values.put("string_ext2", params[flag++]);
                        values.put("string_ext3", params[flag++]);
                        values.put("string_ext4", params[flag++]);
                        values.put("string_ext5", params[flag]);
                        // The read time is parsed from its string form by getAsLong and turned
                        // into a Calendar for day comparison.
                        Calendar recordDate = ActivityUtils.toCalendar(
                                values.getAsLong(WXBrowseHistoryBeanDao.Properties.Read_time.columnName)
                        );
                        // Any stored item with the same non-empty URL on the same year, month and
                        // day is removed from the table and from the in-memory list. For example,
                        // a stored 09:00 read and an imported 21:00 read of one URL on one day
                        // leave only the 21:00 row.
                        Iterator<BrowseHistoryItem> iterator = historyItems.iterator();
                        while (iterator.hasNext()) {
                            BrowseHistoryItem exItem = iterator.next();
                            if (!TextUtils.isEmpty(exItem.url) && exItem.url.equals(
                                    values.getAsString(WXBrowseHistoryBeanDao.Properties.Url.columnName)
                            )) {
                                Calendar itemDate = ActivityUtils.toCalendar(exItem.readTime);
                                if (recordDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
                                        recordDate.get(Calendar.MONTH) == itemDate.get(Calendar.MONTH) &&
                                        recordDate.get(Calendar.DAY_OF_MONTH) == itemDate.get(Calendar.DAY_OF_MONTH)) {
                                    // deleteRecord matches on read_time alone, so every row
                                    // holding that exact timestamp is removed.
                                    deleteRecord(exItem);
                                    iterator.remove();
                                }
                            }
                        }
                        DbMaster.getPublicDaoSession().getDatabase().insert(
                                "wxbrowsehistory",
                                null,
                                values
                        );
                        // Added to the working list, so a later line with the same URL and day
                        // replaces this row as well.
                        historyItems.add(HistoryRecordManager.fromContentValues(values));
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Any per-line failure ends up here, such as missing fields, an unparsable number
                // or a database error. Only that line is lost and the loop continues.
                flag = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {

                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {

                }
            }
            // Truncates the local file on every exit, so lines already offered are not read again
            // on the next call.
            try {
                FileWriter writer = new FileWriter(curFile);
                writer.write("");
                writer.close();
            } catch (Exception e3) {

            }
        }
    }

    private static LinkedList<String> readLines(File file) {
        LinkedList<String> linkedList = new LinkedList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                while (linkedList.size() >= 1000) {
                    linkedList.removeFirst();
                }
                linkedList.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return linkedList;
    }

    /**
     * Hashes the bytes of the string in the platform default charset and hex-encodes the digest
     * with ByteUtils. For the import to match, this must use the same text form as the hash list.
     * It returns null for null input or if digesting throws.
     */
    public static String md5(String str) {
        try {
            if (null == str) {
                return null;
            }
            byte buffer[] = str.getBytes();

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer);

            return ByteUtils.byteToHexString(md.digest());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the string form of the package's first signature. It returns null when the package
     * lookup throws, for example when the package is not installed, or when no signatures are
     * present.
     */
    private static String getPackageSignature(Context ctx, String packageName) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
        }

        Signature sig = null;

        if (pkgInfo != null) {
            if (pkgInfo.signatures != null && pkgInfo.signatures.length > 0) {
                sig = pkgInfo.signatures[0];
            } else {
                Log.w("ukiyliuhehehs", "[getSignatureFromApk] pkgInfo is not null BUT signatures is null!");
            }
        }

        return (sig != null) ? sig.toCharsString() : null;
    }


    /**
     * Removes every row of the table, with no time or domain condition.
     */
    public void clearHistory() {
        DbMaster.getPublicDaoSession().getDatabase().delete(
                "wxbrowsehistory", null, null);
    }

    /**
     * The row is matched by read_time alone, so its id and URL play no part.
     */
    public void deleteRecord(@NonNull BrowseHistoryItem item) {
        String whereClause =
                WXBrowseHistoryBeanDao.Properties.Read_time.columnName + "=?";
        String[] whereArgs = new String[]{String.valueOf(item.readTime)};

        DbMaster.getPublicDaoSession().getDatabase().delete("wxbrowsehistory",
                whereClause, whereArgs);
    }

    /**
     * Runs the same query and domain filter as getRecentHistory, but with no limit and no stat
     * event. The items are built only to be counted, and a failed query yields 0.
     */
    public long countRecentItems() {
        Cursor cursor = null;
        ArrayList<BrowseHistoryItem> returnList = new ArrayList<BrowseHistoryItem>();

        // Entries of this list name hosts to leave out; see matchesHostList.
        ArrayList<String> filterList = DomainWhiteListManager.getInstance().getDomainList(268);

        try {
            // Keeps rows strictly newer than 30 days before now: 30*24*60*60*1000 = 2,592,000,000
            // ms. That exceeds the int maximum of 2,147,483,647, so the long factor is what keeps
            // the product from overflowing.
            String whereClause =
                    WXBrowseHistoryBeanDao.Properties.Read_time.columnName
                            + ">" + String.valueOf(System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L);

            cursor = DbMaster.getPublicDaoSession().getDatabase().query(
                    "wxbrowsehistory",
                    null,
                    whereClause,
                    null, null, null,
                    "read_time desc",
                    null
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        // A row that fails to convert is skipped instead of ending the count.
                        BrowseHistoryItem item = fromCursor(cursor);
                        if (!matchesHostList(filterList, item.url)) {
                            returnList.add(item);
                        }
                    } catch (Exception e1) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {

                }
            }
        }

        return returnList.size();
    }

    /**
     * Drops the first character of each entry and tests whether the URL's host contains the rest.
     * For example, the entry ".example.com" matches the host "news.example.com". A null or empty
     * list gives false. A malformed URL is printed, and the remaining entries are still tried.
     */
    private boolean matchesHostList(ArrayList<String> list, String reqUrl) {
        if (list != null && list.size() > 0) {
            for (String badRequestUrl : list) {
                try {
                    URL url = new URL(reqUrl);
                    String host = url.getHost();
                    if (host.contains(badRequestUrl.substring(1))) {
                        return true;
                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Rows come newest first. itemCount -1 means no limit; any other value becomes the LIMIT. The
     * limit is applied before the domain filter, so a call for 3 rows where one is filtered out
     * returns 2.
     */
    public ArrayList<BrowseHistoryItem> getRecentHistory(int itemCount) {
        Cursor cursor = null;
        ArrayList<BrowseHistoryItem> returnList = new ArrayList<BrowseHistoryItem>();

        ArrayList<String> filterList = DomainWhiteListManager.getInstance().getDomainList(268);

        try {
            String whereClause =
                    WXBrowseHistoryBeanDao.Properties.Read_time.columnName
                            + ">" + String.valueOf(System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L);

            cursor = DbMaster.getPublicDaoSession().getDatabase().query(
                    "wxbrowsehistory",
                    null,
                    whereClause,
                    null, null, null,
                    "read_time desc",
                    itemCount == -1 ? null : ("" + itemCount)
            );

            // A null cursor leaves the list empty rather than failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        BrowseHistoryItem item = fromCursor(cursor);
                        if (!matchesHostList(filterList, item.url)) {
                            returnList.add(item);
                        }
                    } catch (Exception e1) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {

                }
            }
        }

        // The stat event is reported only when at least one item survives the filter.
        if (returnList.size() > 0) {
            StatManager.getInstance().reportEvent("CH0044");
        }

        return returnList;
    }

    /**
     * Emits a "group" heading before each run of items that fall on one calendar day, followed by
     * an "item" object for each. For example, reads today at 10:00, today at 08:00 and three days
     * ago give: heading, item, item, heading, item.
     */
    public JSONArray buildGroupedJson() {
        ArrayList<BrowseHistoryItem> items = getRecentHistory(3);
        Iterator<BrowseHistoryItem> it = items.iterator();

        JSONArray array = new JSONArray();

        Calendar curDate = null;

        while (it.hasNext()) {
            BrowseHistoryItem item = it.next();
            Calendar itemDate = ActivityUtils.toCalendar(item.readTime);

            // curDate starts as null, so the first item always opens a group. Because items arrive
            // newest first, the check is true only when both dates fall on the same day.
            boolean isNewDay = !isDayNotAfter(curDate, itemDate);

            if (isNewDay) {
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "group");

                    itemDate = ActivityUtils.toCalendar(item.readTime);
                    Calendar today = ActivityUtils.toCalendar(System.currentTimeMillis());
                    Calendar yesterday = ActivityUtils.toCalendar(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);

                    // For reads that are not in the future, this is true only on the same day. The
                    // yesterday check below works the same way, using now minus 24 hours.
                    if (isDayNotAfter(today, itemDate)) {
                        object.put("title", "今天");
                    } else if (isDayNotAfter(yesterday, itemDate)) {
                        object.put("title", "昨天");
                    } else {
                        // Calendar.MONTH counts from zero, hence the +1; month index 2 with day 5
                        // gives "3月5日".
                        object.put("title", (itemDate.get(Calendar.MONTH) + 1) + "月" + itemDate.get(Calendar.DAY_OF_MONTH) + "日");
                    }

                    // Headings carry empty link fields and a read_time of 0, so every element has
                    // the same keys as an item.
                    object.put("url", "");
                    object.put("des", "");
                    object.put("imgurl", "");
                    object.put("read_time", 0);
                    array.put(object);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Updated only when a heading is written, so later items are compared with the day
                // of the current group.
                curDate = itemDate;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("type", "item");
                object.put("title", item.title);
                object.put("url", item.url);
                object.put("des", item.description);
                object.put("imgurl", item.imageUrl);
                object.put("read_time", item.readTime);
                array.put(object);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return array;
    }


    /**
     * Resolves each column index by name on every call and copies all 16 columns into a new item.
     * It returns null only for a null cursor.
     */
    public static BrowseHistoryItem fromCursor(Cursor cursor) {
        BrowseHistoryItem item = null;
        if (null != cursor) {
            final int idIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Id.columnName);
            final int titleIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Title.columnName);
            final int urlIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Url.columnName);
            final int desIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Des.columnName);
            final int imgIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Img.columnName);
            final int timeIndex = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Read_time.columnName);
            final int int_ext1Index = cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Int_ext1.columnName);
            final int int_ext2Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Int_ext2.columnName);
            final int int_ext3Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Int_ext3.columnName);
            final int int_ext4Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Int_ext4.columnName);
            final int int_ext5Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.Int_ext5.columnName);
            final int str_ext1Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.String_ext1.columnName);
            final int str_ext2Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.String_ext2.columnName);
            final int str_ext3Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.String_ext3.columnName);
            final int str_ext4Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.String_ext4.columnName);
            final int str_ext5Index =
                    cursor.getColumnIndex(WXBrowseHistoryBeanDao.Properties.String_ext5.columnName);
            item = new BrowseHistoryItem();
            item.id = cursor.getInt(idIndex);
            item.title = cursor.getString(titleIndex);
            item.url = cursor.getString(urlIndex);
            item.description = cursor.getString(desIndex);
            item.imageUrl = cursor.getString(imgIndex);
            item.readTime = cursor.getLong(timeIndex);
            item.intExt1 = cursor.getInt(int_ext1Index);
            item.intExt2 = cursor.getInt(int_ext2Index);
            item.intExt3 = cursor.getInt(int_ext3Index);
            item.intExt4 = cursor.getInt(int_ext4Index);
            item.intExt5 = cursor.getInt(int_ext5Index);
            item.stringExt1 = cursor.getString(str_ext1Index);
            item.stringExt2 = cursor.getString(str_ext2Index);
            item.stringExt3 = cursor.getString(str_ext3Index);
            item.stringExt4 = cursor.getString(str_ext4Index);
            item.stringExt5 = cursor.getString(str_ext5Index);
        }
        return item;
    }

    /**
     * Reads back the same 16 keys that importRecords puts. Values stored as strings are parsed by
     * the getAsInteger and getAsLong calls.
     */
    public static BrowseHistoryItem fromContentValues(@NonNull ContentValues value) {
        BrowseHistoryItem item = new BrowseHistoryItem();
        item.id = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Id.columnName);
        item.title = value.getAsString(WXBrowseHistoryBeanDao.Properties.Title.columnName);
        item.url = value.getAsString(WXBrowseHistoryBeanDao.Properties.Url.columnName);
        item.description = value.getAsString(WXBrowseHistoryBeanDao.Properties.Des.columnName);
        item.imageUrl = value.getAsString(WXBrowseHistoryBeanDao.Properties.Img.columnName);
        item.readTime = value.getAsLong(WXBrowseHistoryBeanDao.Properties.Read_time.columnName);
        item.intExt1 = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Int_ext1.columnName);
        item.intExt2 = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Int_ext2.columnName);
        item.intExt3 = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Int_ext3.columnName);
        item.intExt4 = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Int_ext4.columnName);
        item.intExt5 = value.getAsInteger(WXBrowseHistoryBeanDao.Properties.Int_ext5.columnName);
        item.stringExt1 = value.getAsString(WXBrowseHistoryBeanDao.Properties.String_ext1.columnName);
        item.stringExt2 = value.getAsString(WXBrowseHistoryBeanDao.Properties.String_ext2.columnName);
        item.stringExt3 = value.getAsString(WXBrowseHistoryBeanDao.Properties.String_ext3.columnName);
        item.stringExt4 = value.getAsString(WXBrowseHistoryBeanDao.Properties.String_ext4.columnName);
        item.stringExt5 = value.getAsString(WXBrowseHistoryBeanDao.Properties.String_ext5.columnName);
        return item;
    }


    /**
     * Returns false when either date is null. Otherwise it is true only when a's year, month and
     * day of month are each less than or equal to b's, so two instants on the same day give true.
     */
    public boolean isDayNotAfter(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        int a_year = a.get(Calendar.YEAR);
        int a_month = a.get(Calendar.MONTH);
        int a_day = a.get(Calendar.DAY_OF_MONTH);

        int b_year = b.get(Calendar.YEAR);
        int b_month = b.get(Calendar.MONTH);
        int b_day = b.get(Calendar.DAY_OF_MONTH);

        return (a_year <= b_year) && (a_month <= b_month) && (a_day <= b_day);
    }
}
