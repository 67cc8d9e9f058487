/*
 * Holds an account id and name and serializes them as a Jce struct, with the id under tag 0 and
 * the name under tag 1; readFrom and writeTo must keep the same tags and types so a value
 * round-trips.
 */
package com.tencent.mtt.browser.video.feedsvideo.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppUserAccount extends JceStruct
{
    static int count = 0;

    public int accountId;
    public String accountName;

    public AppUserAccount()
    {
        this.accountId = 0;
        this.accountName = "";
    }

    public AppUserAccount(int accountId, String accountName)
    {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Both tags are read as required, so input lacking either one fails instead of keeping the
        // constructor defaults.
        this.accountId = paramJceInputStream.read(this.accountId, 0, true);
        this.accountName = paramJceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.accountId, 0);
        paramJceOutputStream.write(this.accountName, 1);
    }
}
