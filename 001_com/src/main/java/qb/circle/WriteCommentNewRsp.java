package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to a new comment: the comment stored, its id and the server's extra data.
 */
public final class WriteCommentNewRsp extends JceStruct {
	public WriteCommentNewReq comment = null;
	public String commentId = "";
	public String commentInfo = "";
	public String extraData = "";
	public String extraInfo = "";

	public WriteCommentNewRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.comment != null) {
			out.write(this.comment, 0);
		}
		if (this.commentId != null) {
			out.write(this.commentId, 1);
		}
		if (this.commentInfo != null) {
			out.write(this.commentInfo, 2);
		}
		if (this.extraData != null) {
			out.write(this.extraData, 3);
		}
		if (this.extraInfo != null) {
			out.write(this.extraInfo, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.comment = ((WriteCommentNewReq) in.read(defaultComment, 0, false));
		this.commentId = in.readString(1, false);
		this.commentInfo = in.readString(2, false);
		this.extraData = in.readString(3, false);
		this.extraInfo = in.readString(4, false);
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static WriteCommentNewReq defaultComment = new WriteCommentNewReq();
}
