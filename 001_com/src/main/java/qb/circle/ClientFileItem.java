package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A file being uploaded in chunks; the server fills fileId/fileToken after the first chunk and fileUrl/serialNo when the file is complete.
 */
public final class ClientFileItem extends JceStruct {
	public int chunkCount = 0;
	public String uniqueId = "";
	public int uploadType = 0;
	public int encryptType = 0;
	public String uploadKey = "";
	public String filePath = "";
	public int fileType = 0;
	public String fileName = "";
	public String fileId = "";
	public String fileToken = "";
	public FileFragment fragment = null;
	public String fileUrl = "";
	public String serialNo = "";

	public ClientFileItem() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.chunkCount, 0);
		if (this.uniqueId != null) {
			out.write(this.uniqueId, 1);
		}
		out.write(this.uploadType, 2);
		out.write(this.encryptType, 3);
		if (this.uploadKey != null) {
			out.write(this.uploadKey, 4);
		}
		if (this.filePath != null) {
			out.write(this.filePath, 5);
		}
		out.write(this.fileType, 6);
		if (this.fileName != null) {
			out.write(this.fileName, 7);
		}
		if (this.fileId != null) {
			out.write(this.fileId, 8);
		}
		if (this.fileToken != null) {
			out.write(this.fileToken, 9);
		}
		if (this.fragment != null) {
			out.write(this.fragment, 10);
		}
		if (this.fileUrl != null) {
			out.write(this.fileUrl, 11);
		}
		if (this.serialNo != null) {
			out.write(this.serialNo, 12);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.chunkCount = in.read(this.chunkCount, 0, false);
		this.uniqueId = in.readString(1, false);
		this.uploadType = in.read(this.uploadType, 2, false);
		this.encryptType = in.read(this.encryptType, 3, false);
		this.uploadKey = in.readString(4, false);
		this.filePath = in.readString(5, false);
		this.fileType = in.read(this.fileType, 6, false);
		this.fileName = in.readString(7, false);
		this.fileId = in.readString(8, false);
		this.fileToken = in.readString(9, false);
		this.fragment = ((FileFragment) in.read(defaultFragment, 10, false));
		this.fileUrl = in.readString(11, false);
		this.serialNo = in.readString(12, false);
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static FileFragment defaultFragment = new FileFragment();
}
