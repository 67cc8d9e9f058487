package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Plug-in command pushed to the browser.
 */
public final class PlugInPushCmdS extends JceStruct {
    static byte[] cache_data;

    static {
        cache_data = new byte[] { 0 };
    }

    public int retCode = 0;
    public String pluginPackage = "";
    public byte[] data = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.pluginPackage != null) {
            out.write(this.pluginPackage, 1);
        }
        if (this.data != null) {
            out.write(this.data, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.pluginPackage = in.readString(1, false);
        this.data = in.read(cache_data, 2, false);
    }
}
