package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class ETPV extends JceStruct {
	public String packageName = "";
	public String refer = "";
	public ArrayList<URLPV> urlPvs = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.packageName != null) {
			out.write(this.packageName, 0);
		}
		if (this.refer != null) {
			out.write(this.refer, 1);
		}
		if (this.urlPvs != null) {
			out.write(this.urlPvs, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.packageName = in.readString(0, false);
		this.refer = in.readString(1, false);
		this.urlPvs = (ArrayList<URLPV>) in.read(defaultURLPVS, 2, false);
	}

	static final ArrayList<URLPV> defaultURLPVS = new ArrayList<URLPV>();

	static {
		defaultURLPVS.add(new URLPV());
	}
}
