package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One picture of a post or comment: kind, address and size.
 */
public final class ImageInfo extends JceStruct {
	public int type = 0;
	public String url = "";
	public int width = 0;
	public int height = 0;
	public String ext = "";

	public ImageInfo() {
	}

	public ImageInfo(int type, String url, int width, int height, String ext) {
		this.type = type;
		this.url = url;
		this.width = width;
		this.height = height;
		this.ext = ext;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		if (this.url != null) {
			out.write(this.url, 1);
		}
		out.write(this.width, 2);
		out.write(this.height, 3);
		if (this.ext != null) {
			out.write(this.ext, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, false);
		this.url = in.readString(1, false);
		this.width = in.read(this.width, 2, false);
		this.height = in.read(this.height, 3, false);
		this.ext = in.readString(4, false);
	}
}
