package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** One day of weather. */
public final class WeatherInfo2 extends JceStruct {
    public int nCurrentT = -1000;
    public String sDweather = "";
    public int iIconIdx = 0;

    public WeatherInfo2() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.nCurrentT, 0);
        if (this.sDweather != null) {
            out.write(this.sDweather, 1);
        }
        out.write(this.iIconIdx, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.nCurrentT = in.read(this.nCurrentT, 0, false);
        this.sDweather = in.readString(1, false);
        this.iIconIdx = in.read(this.iIconIdx, 2, false);
    }
}
