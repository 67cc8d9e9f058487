package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class CommContentPV extends JceStruct {
	public String appId = "";
	public String channel = "";
	public String contentType = "";
	public String contentId = "";
	public String source = "";
	public String scene = "";
	public String extra = "";
	public int pv = 0;
	public int count = 0;
	public int updateType = 0;
	public String businessId = "";
	public String moduleId = "";
	public String pageId = "";
	public String actionId = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.appId != null) {
			out.write(this.appId, 0);
		}
		if (this.channel != null) {
			out.write(this.channel, 1);
		}
		if (this.contentType != null) {
			out.write(this.contentType, 2);
		}
		if (this.contentId != null) {
			out.write(this.contentId, 3);
		}
		if (this.source != null) {
			out.write(this.source, 4);
		}
		if (this.scene != null) {
			out.write(this.scene, 5);
		}
		if (this.extra != null) {
			out.write(this.extra, 6);
		}
		out.write(this.pv, 7);
		out.write(this.count, 8);
		out.write(this.updateType, 9);
		if (this.businessId != null) {
			out.write(this.businessId, 10);
		}
		if (this.moduleId != null) {
			out.write(this.moduleId, 11);
		}
		if (this.pageId != null) {
			out.write(this.pageId, 12);
		}
		if (this.actionId != null) {
			out.write(this.actionId, 13);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.appId = in.readString(0, false);
		this.channel = in.readString(1, false);
		this.contentType = in.readString(2, false);
		this.contentId = in.readString(3, false);
		this.source = in.readString(4, false);
		this.scene = in.readString(5, false);
		this.extra = in.readString(6, false);
		this.pv = in.read(this.pv, 7, false);
		this.count = in.read(this.count, 8, false);
		this.updateType = in.read(this.updateType, 9, false);
		this.businessId = in.readString(10, false);
		this.moduleId = in.readString(11, false);
		this.pageId = in.readString(12, false);
		this.actionId = in.readString(13, false);
	}
}
