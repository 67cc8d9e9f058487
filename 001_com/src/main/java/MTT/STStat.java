package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class STStat extends JceStruct {
	public UserBase userBase = null;
	public STTime time = null;
	public String screenInfo = "";
	public String qimei = "";
	public ArrayList<STCommonAppInfo> appInfos = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userBase != null) {
			out.write(this.userBase, 0);
		}
		if (this.time != null) {
			out.write(this.time, 1);
		}
		if (this.screenInfo != null) {
			out.write(this.screenInfo, 2);
		}
		if (this.qimei != null) {
			out.write(this.qimei, 3);
		}
		if (this.appInfos != null) {
			out.write(this.appInfos, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userBase = (UserBase) in.read(defaultUSERBASE, 0, false);
		this.time = (STTime) in.read(defaultTIME, 1, false);
		this.screenInfo = in.readString(2, false);
		this.qimei = in.readString(3, false);
		this.appInfos = (ArrayList<STCommonAppInfo>) in.read(defaultAPPINFOS, 4, false);
	}

	static final UserBase defaultUSERBASE = new UserBase();

	static final STTime defaultTIME = new STTime();

	static final ArrayList<STCommonAppInfo> defaultAPPINFOS = new ArrayList<STCommonAppInfo>();

	static {
		defaultAPPINFOS.add(new STCommonAppInfo());
	}
}
