package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Air quality of a city. */
public final class WebAirQualityInfo extends JceStruct {
    public String sQuality = "";

    public WebAirQualityInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.sQuality != null) {
            out.write(this.sQuality, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sQuality = in.readString(0, false);
    }
}
