package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * A post body: its type (1 simple, 2 rich text), title, elements and place.
 */
public final class FieldDetail extends JceStruct {
	public int type = 0;
	public String title = "";
	public ArrayList<FieldElement> elements = null;
	public LbsField lbsField = null;

	public FieldDetail() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		if (this.title != null) {
			out.write(this.title, 1);
		}
		if (this.elements != null) {
			out.write(this.elements, 2);
		}
		if (this.lbsField != null) {
			out.write(this.lbsField, 3);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, false);
		this.title = in.readString(1, false);
		this.elements = ((ArrayList) in.read(defaultElements, 2, false));
		this.lbsField = ((LbsField) in.read(defaultLbsField, 3, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static ArrayList<FieldElement> defaultElements = new ArrayList<FieldElement>();

	static {
		defaultElements.add(new FieldElement());
	}

	static LbsField defaultLbsField = new LbsField();
}
