/*
 * Keeps running push traffic totals in an STFlowData record stored JCE-encoded in "traffic.dat" in
 * the push directory. Each add call loads the record, adds the size to the cloud or normal up or
 * down counter, stamps updateTime and writes it back. A missing file starts a fresh record of flow
 * type "push" with the current start time.
 */
package com.tencent.mtt.browser.push.service;

import MTT.STFlowData;

import com.taf.JceUtil;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.push.ui.PushUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PushTrafficStats {
	public static void addUpTraffic(boolean isCloud, int size) {
		STFlowData data = loadTrafficData();
		if (data != null) {
			if (isCloud) {
				data.cloudUpFlow += size;
			} else {
				data.upFlow += size;
			}
			data.updateTime = System.currentTimeMillis();
			saveTrafficData(data);
		}
	}

	public static void addDownTraffic(boolean isCloud, int size) {
		STFlowData data = loadTrafficData();
		if (data != null) {
			if (isCloud) {
				data.cloudDownFlow += size;
			} else {
				data.downFlow += size;
			}
			data.updateTime = System.currentTimeMillis();
			saveTrafficData(data);
		}
	}

	private static STFlowData loadTrafficData() {
		STFlowData ret = null;

		File file = new File(PushUtils.getPushDir(), "traffic.dat");
		if (!file.exists()) {
			ret = new STFlowData();
			ret.flowType = "push";
			ret.startTime = System.currentTimeMillis();
		} else {
			ByteBuffer data = FileUtils.read(file);
			// Only the bytes up to the buffer position are parsed; if parsing yields null, the add
			// methods skip the update.
			ret = JceUtil.parseRawData(STFlowData.class, data == null ? null : Arrays.copyOf(data.array(), data.position()));
			FileUtils.getInstance().releaseByteBuffer(data);

		}

		return ret;
	}

	private static void saveTrafficData(STFlowData data) {
		FileUtils.save(new File(PushUtils.getPushDir(), "traffic.dat"), JceUtil.jce2Bytes(data));
	}
}
