package qb.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to one chunk: the file as the server now knows it (fileUrl set once complete).
 */
public final class FileUploadRsp extends JceStruct {
	public ClientFileItem fileInfo = null;

	public FileUploadRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.fileInfo != null) {
			out.write(this.fileInfo, 0);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.fileInfo = ((ClientFileItem) in.read(defaultFileInfo, 0, false));
	}

	/**
	 * Templates readFrom decodes the struct-, list- and map-typed tags with.
	 */
	static ClientFileItem defaultFileInfo = new ClientFileItem();
}
