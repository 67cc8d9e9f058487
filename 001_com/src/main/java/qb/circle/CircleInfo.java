package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A circle: id, name and icon.
 */
public final class CircleInfo extends JceStruct {
	public String circleId = "";
	public String circleName = "";
	public String circleIcon = "";
	public String circleDesc = "";

	public CircleInfo() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.circleId != null) {
			out.write(this.circleId, 0);
		}
		if (this.circleName != null) {
			out.write(this.circleName, 1);
		}
		if (this.circleIcon != null) {
			out.write(this.circleIcon, 2);
		}
		if (this.circleDesc != null) {
			out.write(this.circleDesc, 3);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.circleId = in.readString(0, false);
		this.circleName = in.readString(1, false);
		this.circleIcon = in.readString(2, false);
		this.circleDesc = in.readString(3, false);
	}
}
