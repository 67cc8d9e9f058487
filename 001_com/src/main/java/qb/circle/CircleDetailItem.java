package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A circle of the user's list, with the user's standing in it.
 */
public final class CircleDetailItem extends JceStruct {
	public CircleInfo circleInfo = null;
	public int memberCount = 0;
	public boolean joined = false;

	public CircleDetailItem() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.circleInfo != null) {
			out.write(this.circleInfo, 0);
		}
		out.write(this.memberCount, 1);
		out.write(this.joined, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.circleInfo = ((CircleInfo) in.read(defaultCircleInfo, 0, false));
		this.memberCount = in.read(this.memberCount, 1, false);
		this.joined = in.read(this.joined, 2, false);
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static CircleInfo defaultCircleInfo = new CircleInfo();
}
