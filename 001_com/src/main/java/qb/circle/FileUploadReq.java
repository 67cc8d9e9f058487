package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Upload of one chunk (circle/uploadFile).
 */
public final class FileUploadReq extends JceStruct {
	public UserSession session = null;
	public ClientFileItem fileItem = null;

	public FileUploadReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.session != null) {
			out.write(this.session, 0);
		}
		if (this.fileItem != null) {
			out.write(this.fileItem, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.session = ((UserSession) in.read(defaultSession, 0, false));
		this.fileItem = ((ClientFileItem) in.read(defaultFileItem, 1, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static UserSession defaultSession = new UserSession();

	static ClientFileItem defaultFileItem = new ClientFileItem();
}
