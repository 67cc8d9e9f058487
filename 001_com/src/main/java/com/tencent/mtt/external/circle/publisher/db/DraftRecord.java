package com.tencent.mtt.external.circle.publisher.db;

import java.util.Date;

/**
 * A saved publisher draft: its kind (0 the rich-text publisher), the account it belongs to (empty
 * when nobody was signed in), when it was saved, and the post body (Base64 of the encoded body).
 */
public class DraftRecord {
    public Long id;
    public int type;
    public String userId;
    public Date saveTime;
    public String content;
}
