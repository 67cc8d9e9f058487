package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The signed-in user as the circle servers know them: account id and type, and the session token the servers issued.
 */
public final class UserSession extends JceStruct {
	public String userId = "";
	public int accountType = 0;
	public String token = "";
	public long expireTime = 0L;

	public UserSession() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userId != null) {
			out.write(this.userId, 0);
		}
		out.write(this.accountType, 1);
		if (this.token != null) {
			out.write(this.token, 2);
		}
		out.write(this.expireTime, 3);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userId = in.readString(0, false);
		this.accountType = in.read(this.accountType, 1, false);
		this.token = in.readString(2, false);
		this.expireTime = in.read(this.expireTime, 3, false);
	}
}
