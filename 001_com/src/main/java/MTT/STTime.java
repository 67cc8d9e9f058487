package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class STTime extends JceStruct {
	public long startTime = 0;
	public long endTime = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.startTime, 0);
		out.write(this.endTime, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.startTime = in.read(this.startTime, 0, false);
		this.endTime = in.read(this.endTime, 1, false);
	}
}
