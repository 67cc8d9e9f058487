package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** The JS API white list (jsapi/getWhitelistData), with the cache key to send back. */
public final class JSApiGetWhitelistRsp extends JceStruct {
    public int ret = 0;
    public ArrayList<JSApiWhitelistItem> whitelist = null;
    public byte[] cachedBytes = null;

    public JSApiGetWhitelistRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.whitelist != null) {
            out.write(this.whitelist, 1);
        }
        if (this.cachedBytes != null) {
            out.write(this.cachedBytes, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.whitelist = in.readList(cache_whitelist, 1, false);
        this.cachedBytes = in.read(cache_cachedBytes, 2, false);
    }

    static ArrayList<JSApiWhitelistItem> cache_whitelist = new ArrayList<JSApiWhitelistItem>();
    static {
        cache_whitelist.add(new JSApiWhitelistItem());
    }
    static byte[] cache_cachedBytes = new byte[] { 0 };
}
