package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The user's mute state: 0 may write, other values muted; with the server's message.
 */
public final class GetUserForbiddenTypeRsp extends JceStruct {
	public int forbidType = 0;
	public String message = "";

	public GetUserForbiddenTypeRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.forbidType, 0);
		if (this.message != null) {
			out.write(this.message, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.forbidType = in.read(this.forbidType, 0, false);
		this.message = in.readString(1, false);
	}
}
