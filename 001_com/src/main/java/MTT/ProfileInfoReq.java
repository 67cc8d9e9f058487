package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ProfileInfoReq extends JceStruct {
	public String profileJson = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.profileJson != null) {
			out.write(this.profileJson, 0);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.profileJson = in.readString(0, false);
	}
}
