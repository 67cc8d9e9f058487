package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** A city's weather: days, air quality and warnings. */
public final class WeatherInfoExV2 extends JceStruct {
    public int iRetCode = 0;
    public String sCityName = "";
    public ArrayList<WeatherInfo2> weathers = null;
    public WebAirQualityInfo stAirQuality = null;
    public ArrayList<WebWeatherWarningInfo> vWarnings = null;
    public long lUpdateTime = 0L;
    public String sUrl = "";

    public WeatherInfoExV2() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.iRetCode, 0);
        if (this.sCityName != null) {
            out.write(this.sCityName, 1);
        }
        if (this.weathers != null) {
            out.write(this.weathers, 2);
        }
        if (this.stAirQuality != null) {
            out.write(this.stAirQuality, 3);
        }
        if (this.vWarnings != null) {
            out.write(this.vWarnings, 4);
        }
        out.write(this.lUpdateTime, 5);
        if (this.sUrl != null) {
            out.write(this.sUrl, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.iRetCode = in.read(this.iRetCode, 0, false);
        this.sCityName = in.readString(1, false);
        this.weathers = in.readList(cache_weathers, 2, false);
        this.stAirQuality = (WebAirQualityInfo) in.read(cache_stAirQuality, 3, false);
        this.vWarnings = in.readList(cache_vWarnings, 4, false);
        this.lUpdateTime = in.read(this.lUpdateTime, 5, false);
        this.sUrl = in.readString(6, false);
    }

    static ArrayList<WeatherInfo2> cache_weathers = new ArrayList<WeatherInfo2>();
    static {
        cache_weathers.add(new WeatherInfo2());
    }
    static WebAirQualityInfo cache_stAirQuality = new WebAirQualityInfo();
    static ArrayList<WebWeatherWarningInfo> cache_vWarnings = new ArrayList<WebWeatherWarningInfo>();
    static {
        cache_vWarnings.add(new WebWeatherWarningInfo());
    }
}
