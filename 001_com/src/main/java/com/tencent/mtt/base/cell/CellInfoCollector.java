/*
 * Turns the device's visible mobile cells into CellRecord objects, each tagged with a network type
 * code. getCellInfoList chooses the path by SDK level. On API 17 and up it reads getAllCellInfo,
 * converts each entry through parseCellInfo and drops entries it cannot convert; only a null or
 * empty list from the platform sends it to getLegacyCellInfo. getLegacyCellInfo reads the serving
 * cell location and its neighbours according to the phone type. Every path returns a list rather
 * than null, but an exception thrown by getAllCellInfo itself is not caught here.
 */
package com.tencent.mtt.base.cell;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tencent.mtt.base.location.CellRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CellInfoCollector {

	public static ArrayList<CellRecord> getCellInfoList(TelephonyManager telephonyManager) {
		// The SDK check at 17 matches the @TargetApi(17) methods below, so those methods are never
		// reached on older releases.
		if (Build.VERSION.SDK_INT >= 17) {
			return collectAllCellInfo(telephonyManager);
		} else {
			return getLegacyCellInfo(telephonyManager);
		}
	}

	// Record types: 1 legacy GSM, 2 GSM, 3 CDMA, 4 WCDMA, 5 LTE
	@TargetApi(17)
	private static CellRecord parseCellInfo(CellInfo cellInfo, TelephonyManager telephonyManager) {
		// Stays null for an unrecognised CellInfo subclass, or for a CDMA cell whose MCC cannot be
		// read; collectAllCellInfo skips such nulls.
		CellRecord celldata = null;

		if (cellInfo instanceof CellInfoGsm) {
			CellInfoGsm cellinfogsm = (CellInfoGsm) cellInfo;
			CellIdentityGsm cellIdentityGsm = cellinfogsm.getCellIdentity();
			celldata = new CellRecord(2, cellIdentityGsm.getMcc(), cellIdentityGsm.getMnc(), cellIdentityGsm.getLac(),
					cellIdentityGsm.getCid());
		} else if (cellInfo instanceof CellInfoCdma) {
			CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
			CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
			// CDMA identities carry no MCC, so it is taken from the first three characters of the
			// network operator string, e.g. "12345" gives 123; a null, shorter or non-numeric
			// string leaves celldata null.
			String networkOperator = telephonyManager.getNetworkOperator();
			String mcc;
			if (networkOperator != null) {
				try {
					mcc = networkOperator.substring(0, 3);
					// System ID goes in the second slot and network ID in the third, the same
					// layout getLegacyCellInfo uses for CDMA, so both paths produce comparable
					// records.
					celldata = new CellRecord(3, Integer.parseInt(mcc), cellIdentityCdma.getSystemId(),
							cellIdentityCdma.getNetworkId(), cellIdentityCdma.getBasestationId());
				} catch (Exception e) {
					android.util.Log.d("CellCompat", e.getMessage());
				}
			}
		} else if (cellInfo instanceof CellInfoLte) {
			CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
			CellIdentityLte celllte = cellInfoLte.getCellIdentity();
			// LTE puts its tracking area code and cell identity in the slots that the other types
			// fill with LAC and CID.
			celldata = new CellRecord(5, celllte.getMcc(), celllte.getMnc(), celllte.getTac(), celllte.getCi());
		} else if (cellInfo instanceof CellInfoWcdma) {
			CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
			CellIdentityWcdma payIdentityWcdma = cellInfoWcdma.getCellIdentity();
			celldata = new CellRecord(4, payIdentityWcdma.getMcc(), payIdentityWcdma.getMnc(), payIdentityWcdma.getLac(),
					payIdentityWcdma.getCid());
		} else {
			android.util.Log.e("CellCompat", "Unknown" + cellInfo.toString());
		}
		return celldata;
	}

	@TargetApi(17)
	private static ArrayList<CellRecord> collectAllCellInfo(TelephonyManager telephonyManager) {
		List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
		ArrayList<CellRecord> result = null;
		// Only a null or empty platform list triggers the legacy fallback; a non-empty list whose
		// entries all fail to parse yields an empty result instead.
		if (cellInfoList != null && !cellInfoList.isEmpty()) {
			result = new ArrayList<CellRecord>();
			for (CellInfo cellInfo : cellInfoList) {
				CellRecord celldata = parseCellInfo(cellInfo, telephonyManager);
				if (celldata != null) {
					result.add(celldata);
				} else {
					android.util.Log.d("CellCompat", "Unkn Cell:" + cellInfo);
				}
			}
		} else {
			android.util.Log.d("CellCompat", "getAllCellInfo Empty");
			result = getLegacyCellInfo(telephonyManager);
		}
		return result;
	}

	/**
	 * Builds the list from getCellLocation and getNeighboringCellInfo and returns whatever has
	 * been added at any early exit, so a failure before the serving cell is added gives an empty
	 * list.
	 */
	private static ArrayList<CellRecord> getLegacyCellInfo(TelephonyManager telephonyManager) {
		ArrayList<CellRecord> list = new ArrayList<CellRecord>();
		int nt;
		try {
			nt = telephonyManager.getPhoneType();
		} catch (Exception e) {
			android.util.Log.d("CellCompat", e.getMessage());
			return list;
		}
		if (nt == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation gsmcell = null;
			try {
				CellLocation cellLocation = telephonyManager.getCellLocation();
				if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
					gsmcell = (GsmCellLocation) cellLocation;
				}
				if (gsmcell == null) {
					return list;
				}
			} catch (Throwable e) {
				android.util.Log.d("CellCompat", e.getMessage());
				return list;
			}

			int lac = gsmcell.getLac();
			int cid = gsmcell.getCid();
			// If both values are at or below zero the cell is treated as unusable, so nothing is
			// added and neighbours are not read either.
			if (lac > 0 || cid > 0) {
				int mcc = 0;
				int mnc = 0;
				// The operator string is split into three MCC digits and the rest as MNC, e.g.
				// "12345" gives MCC 123 and MNC 45; an empty string keeps both at 0, while a
				// malformed one abandons the whole result.
				String networkOperator = telephonyManager.getNetworkOperator();
				if (!TextUtils.isEmpty(networkOperator)) {
					try {
						String mccStr = networkOperator.substring(0, 3);
						String mncStr = networkOperator.substring(3);
						mcc = Integer.parseInt(mccStr);
						mnc = Integer.parseInt(mncStr);
					} catch (Exception e) {
						android.util.Log.d("CellCompat", e.getMessage());
						return list;
					}
				}
				// The serving cell goes in first. Neighbours then reuse its MCC and MNC, since
				// NeighboringCellInfo supplies only LAC and CID here.
				CellRecord serverCellData = new CellRecord(1, mcc, mnc, lac, cid);
				list.add(serverCellData);

				// A failure while reading neighbours is only logged, so the serving cell stays in
				// the returned list.
				try {
					List<NeighboringCellInfo> neighboringCellInfoList = telephonyManager.getNeighboringCellInfo();
					if (neighboringCellInfoList != null) {
						for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfoList) {
							if (neighboringCellInfo.getLac() > 0 || neighboringCellInfo.getCid() > 0) {
								list.add(new CellRecord(1, mcc, mnc, neighboringCellInfo.getLac(), neighboringCellInfo.getCid()));
							}
						}
					}
				} catch (Throwable e) {
					android.util.Log.e("CellCompat", "getNeighboringCellInfo", e);
				}
			}
		} else if (Build.VERSION.SDK_INT >= 4 && nt == TelephonyManager.PHONE_TYPE_CDMA) {
			try {
				CdmaCellLocation cdmacell = null;
				try {
					CellLocation cellLocation = telephonyManager.getCellLocation();
					if (cellLocation != null && cellLocation instanceof CdmaCellLocation) {
						cdmacell = (CdmaCellLocation) cellLocation;
					}
				} catch (Throwable e) {
					android.util.Log.d("CellCompat", e.getMessage());
					return list;
				}
				if (cdmacell != null) {
					int bs = cdmacell.getBaseStationId();
					int nk = cdmacell.getNetworkId();
					int sys = cdmacell.getSystemId();

					// At least one of network ID or base station ID must be positive. Unlike the
					// GSM branch, an empty but non-null operator string fails the substring call
					// and returns an empty list, while a null one keeps MCC 0.
					if (nk > 0 || bs > 0) {
						int mcc = 0;
						String opr = telephonyManager.getNetworkOperator();
						if (opr != null) {
							try {
								String strmcc = opr.substring(0, 3);
								mcc = Integer.parseInt(strmcc);
							} catch (Exception e) {
								android.util.Log.d("CellCompat", e.getMessage());
								return list;
							}
						}
						CellRecord serverCellData = new CellRecord(3, mcc, sys, nk, bs);
						list.add(serverCellData);

						try {
							List<NeighboringCellInfo> neighboringCellInfoList = telephonyManager.getNeighboringCellInfo();
							if (neighboringCellInfoList != null) {
								for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfoList) {
									if (neighboringCellInfo.getLac() > 0 || neighboringCellInfo.getCid() > 0) {
										// Neighbour LAC and CID are stored with the serving cell's
										// MCC and system ID under the CDMA type.
										list.add(new CellRecord(3, mcc, sys, neighboringCellInfo.getLac(), neighboringCellInfo.getCid()));
									}
								}
							}
						} catch (Throwable e) {
							android.util.Log.d("CellCompat", e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				android.util.Log.d("CellCompat", e.getMessage());
			}
		}
		// Phone types other than GSM and CDMA reach here with the list still empty.
		return list;
	}
}
