package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A new post (circlenew/writePost).
 */
public final class WritePostNewReq extends JceStruct {
	public UserSession session = null;
	public String circleId = "";
	public String title = "";
	public String content = "";
	public ArrayList<ImageInfo> pictures = null;
	public ArrayList<String> videos = null;
	public int postType = 0;
	public Map<String, String> extInfo = null;

	public WritePostNewReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.session != null) {
			out.write(this.session, 0);
		}
		if (this.circleId != null) {
			out.write(this.circleId, 1);
		}
		if (this.title != null) {
			out.write(this.title, 2);
		}
		if (this.content != null) {
			out.write(this.content, 3);
		}
		if (this.pictures != null) {
			out.write(this.pictures, 4);
		}
		if (this.videos != null) {
			out.write(this.videos, 5);
		}
		out.write(this.postType, 6);
		if (this.extInfo != null) {
			out.write(this.extInfo, 7);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.session = ((UserSession) in.read(defaultSession, 0, false));
		this.circleId = in.readString(1, false);
		this.title = in.readString(2, false);
		this.content = in.readString(3, false);
		this.pictures = ((ArrayList) in.read(defaultPictures, 4, false));
		this.videos = ((ArrayList) in.read(defaultVideos, 5, false));
		this.postType = in.read(this.postType, 6, false);
		this.extInfo = ((Map) in.read(defaultExtInfo, 7, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static UserSession defaultSession = new UserSession();

	static ArrayList<ImageInfo> defaultPictures = new ArrayList<ImageInfo>();

	static {
		defaultPictures.add(new ImageInfo());
	}

	static ArrayList<String> defaultVideos = new ArrayList<String>();

	static {
		defaultVideos.add("");
	}

	static Map<String, String> defaultExtInfo = new HashMap<String, String>();

	static {
		defaultExtInfo.put("", "");
	}
}
