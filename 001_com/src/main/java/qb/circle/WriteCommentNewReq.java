package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A new comment on a post; also the comment as the server stored it.
 */
public final class WriteCommentNewReq extends JceStruct {
	public UserSession session = null;
	public String circleId = "";
	public String pid = "";
	public String referId = "";
	public PostFieldDetail content = null;
	public String source = "";
	public String channel = "";
	public int businessId = 0;

	public WriteCommentNewReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.session != null) {
			out.write(this.session, 0);
		}
		if (this.circleId != null) {
			out.write(this.circleId, 1);
		}
		if (this.pid != null) {
			out.write(this.pid, 2);
		}
		if (this.referId != null) {
			out.write(this.referId, 3);
		}
		if (this.content != null) {
			out.write(this.content, 4);
		}
		if (this.source != null) {
			out.write(this.source, 5);
		}
		if (this.channel != null) {
			out.write(this.channel, 6);
		}
		out.write(this.businessId, 7);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.session = ((UserSession) in.read(defaultSession, 0, false));
		this.circleId = in.readString(1, false);
		this.pid = in.readString(2, false);
		this.referId = in.readString(3, false);
		this.content = ((PostFieldDetail) in.read(defaultContent, 4, false));
		this.source = in.readString(5, false);
		this.channel = in.readString(6, false);
		this.businessId = in.read(this.businessId, 7, false);
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static UserSession defaultSession = new UserSession();

	static PostFieldDetail defaultContent = new PostFieldDetail();
}
