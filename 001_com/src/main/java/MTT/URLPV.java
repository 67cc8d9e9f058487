package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class URLPV extends JceStruct {
	public int actId = 0;
	public int fromWhere = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.actId, 0);
		out.write(this.fromWhere, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.actId = in.read(this.actId, 0, false);
		this.fromWhere = in.read(this.fromWhere, 1, false);
	}
}
