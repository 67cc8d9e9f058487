package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Whether the server has merchant (ad) splashes in stock.
 */
public final class SplashScreenAdResp extends JceStruct {
    public boolean bOpen = false;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(bOpen, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        bOpen = in.read(bOpen, 0, false);
    }
}
