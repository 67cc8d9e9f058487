package com.tencent.mtt.external.circle.publisher.db;

import com.tencent.mtt.browser.db.DbMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher drafts of the user database: one is saved when the publisher window goes away
 * without publishing, read back (newest first, for the signed-in account) when it opens again,
 * and the drafts of a kind are deleted once a post is published.
 */
public class DraftDao {
    private DraftRecordDao dao() {
        return DbMaster.getUserDao(DraftRecordDao.class);
    }

    public long insert(DraftRecord record) {
        return dao().insert(record);
    }

    /** Deletes every draft of the record's kind. */
    public void delete(DraftRecord record) {
        List<DraftRecord> drafts = dao().query(" where type = ?", new String[] {String.valueOf(record.type)});
        dao().deleteList(drafts);
    }

    public List<DraftRecord> queryByUser(String userId) {
        List<DraftRecord> list = dao().query(" where user_id = ? order by save_time desc",
                new String[] {userId == null ? "" : userId});
        return list != null ? list : new ArrayList<DraftRecord>();
    }
}
