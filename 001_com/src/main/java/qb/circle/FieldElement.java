package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * One element of a post body: type 1 text (with its styles), 2 picture, other types for the other media.
 */
public final class FieldElement extends JceStruct {
	public int type = 0;
	public String text = "";
	public String content = "";
	public Map<String, String> styles = null;
	public ImageField image = null;

	public FieldElement() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		if (this.text != null) {
			out.write(this.text, 1);
		}
		if (this.content != null) {
			out.write(this.content, 2);
		}
		if (this.styles != null) {
			out.write(this.styles, 3);
		}
		if (this.image != null) {
			out.write(this.image, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, false);
		this.text = in.readString(1, false);
		this.content = in.readString(2, false);
		this.styles = ((Map) in.read(defaultStyles, 3, false));
		this.image = ((ImageField) in.read(defaultImage, 4, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static Map<String, String> defaultStyles = new HashMap<String, String>();

	static {
		defaultStyles.put("", "");
	}

	static ImageField defaultImage = new ImageField();
}
