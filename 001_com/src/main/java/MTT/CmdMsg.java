package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Command push: the command name and its Jce parameters.
 */
public final class CmdMsg extends JceStruct {
    static byte[] cache_params;

    static {
        cache_params = new byte[] { 0 };
    }

    public String command = "";
    public byte[] params = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.command != null) {
            out.write(this.command, 0);
        }
        if (this.params != null) {
            out.write(this.params, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.command = in.readString(0, false);
        this.params = in.read(cache_params, 1, false);
    }
}
