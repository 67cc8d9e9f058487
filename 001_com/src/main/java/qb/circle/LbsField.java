package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The place a post was written at.
 */
public final class LbsField extends JceStruct {
	public String name = "";
	public String address = "";
	public double latitude = 0.0;
	public double longitude = 0.0;

	public LbsField() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.name != null) {
			out.write(this.name, 0);
		}
		if (this.address != null) {
			out.write(this.address, 1);
		}
		out.write(this.latitude, 2);
		out.write(this.longitude, 3);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.name = in.readString(0, false);
		this.address = in.readString(1, false);
		this.latitude = in.read(this.latitude, 2, false);
		this.longitude = in.read(this.longitude, 3, false);
	}
}
