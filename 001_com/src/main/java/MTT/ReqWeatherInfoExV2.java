package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** Weather request (w/getWeatherExV2) located by cell and Wi-Fi. */
public final class ReqWeatherInfoExV2 extends JceStruct {
    public String sGuid = "";
    public String sQUA2 = "";
    public String sCell = "";
    public ArrayList<Long> vMacs = null;
    public int iAllCity = 0;
    public int iReqType = 0;
    public int iForecastDays = 0;

    public ReqWeatherInfoExV2() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.sGuid != null) {
            out.write(this.sGuid, 0);
        }
        if (this.sQUA2 != null) {
            out.write(this.sQUA2, 1);
        }
        if (this.sCell != null) {
            out.write(this.sCell, 2);
        }
        if (this.vMacs != null) {
            out.write(this.vMacs, 3);
        }
        out.write(this.iAllCity, 4);
        out.write(this.iReqType, 5);
        out.write(this.iForecastDays, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sGuid = in.readString(0, false);
        this.sQUA2 = in.readString(1, false);
        this.sCell = in.readString(2, false);
        this.vMacs = in.readList(cache_vMacs, 3, false);
        this.iAllCity = in.read(this.iAllCity, 4, false);
        this.iReqType = in.read(this.iReqType, 5, false);
        this.iForecastDays = in.read(this.iForecastDays, 6, false);
    }

    static ArrayList<Long> cache_vMacs = new ArrayList<Long>();
    static {
        cache_vMacs.add(0L);
    }
}
