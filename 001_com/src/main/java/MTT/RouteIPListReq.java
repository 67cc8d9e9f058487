package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Asks the route server for address lists of the given kinds.
 */
public final class RouteIPListReq extends JceStruct {
    static UserBase cache_userBase;
    static ArrayList<Integer> cache_typeList;

    static {
        cache_userBase = new UserBase();
        cache_typeList = new ArrayList<Integer>();
        cache_typeList.add(Integer.valueOf(0));
    }

    public UserBase userBase = null;
    public ArrayList<Integer> typeList = null;
    public int connectType = 0;
    public String connectExtraInfo = "";
    public String mccMnc = "";
    public String connectTypeName = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        if (this.typeList != null) {
            out.write(this.typeList, 1);
        }
        out.write(this.connectType, 2);
        if (this.connectExtraInfo != null) {
            out.write(this.connectExtraInfo, 3);
        }
        if (this.mccMnc != null) {
            out.write(this.mccMnc, 4);
        }
        if (this.connectTypeName != null) {
            out.write(this.connectTypeName, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.typeList = (ArrayList<Integer>) in.read((Object) cache_typeList, 1, false);
        this.connectType = in.read(this.connectType, 2, false);
        this.connectExtraInfo = in.readString(3, false);
        this.mccMnc = in.readString(4, false);
        this.connectTypeName = in.readString(5, false);
    }
}
