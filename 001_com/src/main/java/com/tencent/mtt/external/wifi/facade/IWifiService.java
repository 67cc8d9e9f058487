/*
 * Collects, as interface constants, the content URIs under the mtt_wifi authority for free Wi-Fi
 * queries and scans. The interface is marked @Service and declares no methods.
 */
package com.tencent.mtt.external.wifi.facade;

import android.net.Uri;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IWifiService {

	/**
	 * Interface fields are implicitly public static final, so this is a single StringBuilder
	 * shared by everything that refers to it.
	 */
	StringBuilder builder=new StringBuilder();
	Uri maxScoreUri = Uri
			.parse("content://mtt_wifi/freewifi/query/maxScore");
	Uri countUri = Uri.parse("content://mtt_wifi/freewifi/query/count");
	Uri scanUri = Uri.parse("content://mtt_wifi/freewifi/scan");
	Uri forceScanUri = Uri.parse("content://mtt_wifi/freewifi/scan/force");
	Uri homepageScanUri = Uri
			.parse("content://mtt_wifi/freewifi/scan/homepage");
	Uri countNewUri = Uri.parse("content://mtt_wifi/freewifi/query/countnew");
	Uri recommCountUri = Uri
			.parse("content://mtt_wifi/freewifi/query/recommCount");
	Uri wifiListUri = Uri.parse("content://mtt_wifi/freewifi/query/wifilist");
	Uri starListUri = Uri.parse("content://mtt_wifi/freewifi/query/starlist");
	Uri pushUri = Uri.parse("content://mtt_wifi/freewifi/query/push");
	Uri startupScanUri = Uri.parse("content://mtt_wifi/freewifi/scan/startup");
}
