package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/** Weather answer. */
public final class RspWeatherInfoExV2 extends JceStruct {
    public WeatherInfoExV2 stWeatherInfo = null;
    public HashMap<String, String> extInfo = null;

    public RspWeatherInfoExV2() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.stWeatherInfo != null) {
            out.write(this.stWeatherInfo, 0);
        }
        if (this.extInfo != null) {
            out.write(this.extInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.stWeatherInfo = (WeatherInfoExV2) in.read(cache_stWeatherInfo, 0, false);
        this.extInfo = in.readMap(cache_extInfo, 1, false);
    }

    static WeatherInfoExV2 cache_stWeatherInfo = new WeatherInfoExV2();
    static HashMap<String, String> cache_extInfo = new HashMap<String, String>();
    static {
        cache_extInfo.put("", "");
    }
}
