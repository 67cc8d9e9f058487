package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class STCommonAppInfo extends JceStruct {
	public String name = "";
	public ArrayList<String> values = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.name != null) {
			out.write(this.name, 0);
		}
		if (this.values != null) {
			out.write(this.values, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.name = in.readString(0, true);
		this.values = (ArrayList<String>) in.read(defaultVALUES, 1, false);
	}

	static final ArrayList<String> defaultVALUES = new ArrayList<String>();

	static {
		defaultVALUES.add("");
	}
}
