package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to a new post: its id, the server's message and data for the caller.
 */
public final class WritePostNewRsp extends JceStruct {
	public String postId = "";
	public String message = "";
	public String data = "";

	public WritePostNewRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.postId != null) {
			out.write(this.postId, 0);
		}
		if (this.message != null) {
			out.write(this.message, 1);
		}
		if (this.data != null) {
			out.write(this.data, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.postId = in.readString(0, false);
		this.message = in.readString(1, false);
		this.data = in.readString(2, false);
	}
}
