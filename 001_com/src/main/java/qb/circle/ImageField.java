package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A picture element of a post: its address and size.
 */
public final class ImageField extends JceStruct {
	public String url = "";
	public int width = 0;
	public int height = 0;

	public ImageField() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.url != null) {
			out.write(this.url, 0);
		}
		out.write(this.width, 1);
		out.write(this.height, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.url = in.readString(0, false);
		this.width = in.read(this.width, 1, false);
		this.height = in.read(this.height, 2, false);
	}
}
