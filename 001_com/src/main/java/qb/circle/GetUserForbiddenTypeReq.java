package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks whether the user may write in a circle or under a post (circle/getUserForbiddenType).
 */
public final class GetUserForbiddenTypeReq extends JceStruct {
	public String circleId = "";
	public String postId = "";
	public String url = "";
	public UserSession session = null;

	public GetUserForbiddenTypeReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.circleId != null) {
			out.write(this.circleId, 0);
		}
		if (this.postId != null) {
			out.write(this.postId, 1);
		}
		if (this.url != null) {
			out.write(this.url, 2);
		}
		if (this.session != null) {
			out.write(this.session, 3);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.circleId = in.readString(0, false);
		this.postId = in.readString(1, false);
		this.url = in.readString(2, false);
		this.session = ((UserSession) in.read(defaultSession, 3, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static UserSession defaultSession = new UserSession();
}
