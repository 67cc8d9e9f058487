package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** A weather warning. */
public final class WebWeatherWarningInfo extends JceStruct {
    public String sName = "";
    public String sLevel = "";

    public WebWeatherWarningInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.sName != null) {
            out.write(this.sName, 0);
        }
        if (this.sLevel != null) {
            out.write(this.sLevel, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sName = in.readString(0, false);
        this.sLevel = in.readString(1, false);
    }
}
