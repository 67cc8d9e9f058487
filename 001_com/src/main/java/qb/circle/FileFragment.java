package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One chunk of an uploaded file: its byte range, order, data and the data's MD5.
 */
public final class FileFragment extends JceStruct {
	public int start = 0;
	public int end = 0;
	public int seq = 0;
	public byte[] data = null;
	public String md5 = "";

	public FileFragment() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.start, 0);
		out.write(this.end, 1);
		out.write(this.seq, 2);
		if (this.data != null) {
			out.write(this.data, 3);
		}
		if (this.md5 != null) {
			out.write(this.md5, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.start = in.read(this.start, 0, false);
		this.end = in.read(this.end, 1, false);
		this.seq = in.read(this.seq, 2, false);
		this.data = in.read(defaultData, 3, false);
		this.md5 = in.readString(4, false);
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static byte[] defaultData = new byte[] {0};
}
