package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * A comment body: its text and pictures.
 */
public final class PostFieldDetail extends JceStruct {
	public String text = "";
	public ArrayList<ImageInfo> images = null;

	public PostFieldDetail() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.text != null) {
			out.write(this.text, 0);
		}
		if (this.images != null) {
			out.write(this.images, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.text = in.readString(0, false);
		this.images = ((ArrayList) in.read(defaultImages, 1, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static ArrayList<ImageInfo> defaultImages = new ArrayList<ImageInfo>();

	static {
		defaultImages.add(new ImageInfo());
	}
}
