package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Security analysis of a downloaded package.
 */
public final class SoftAnalyseInfo extends JceStruct {
    public int analyseType = 0;
    public int resultType = 0;
    public int resultFlag = 0;
    public int securityLevel = 0;
    public int level = 0;
    public String levelDesc = "";
    public String checkAdvise = "";
    public String checkDesc = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.analyseType, 0);
        out.write(this.resultType, 1);
        out.write(this.resultFlag, 2);
        out.write(this.securityLevel, 3);
        out.write(this.level, 4);
        if (this.levelDesc != null) {
            out.write(this.levelDesc, 5);
        }
        if (this.checkAdvise != null) {
            out.write(this.checkAdvise, 6);
        }
        if (this.checkDesc != null) {
            out.write(this.checkDesc, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.analyseType = in.read(this.analyseType, 0, false);
        this.resultType = in.read(this.resultType, 1, false);
        this.resultFlag = in.read(this.resultFlag, 2, false);
        this.securityLevel = in.read(this.securityLevel, 3, false);
        this.level = in.read(this.level, 4, false);
        this.levelDesc = in.readString(5, false);
        this.checkAdvise = in.readString(6, false);
        this.checkDesc = in.readString(7, false);
    }
}
