/*
 * Collects push-service event records in static state, writes them as lines of a log file in the
 * push directory, and later reads that file back to send each line as a statistics event. Callers
 * open a record with startNewRecord and fill it through the synchronized setters; opening a record
 * moves the previous one to a pending list. The pending list is written to disk once it holds a
 * multiple of five records at the next access, or when flushRecords runs. Writing and uploading
 * each rename the log to their own side file before working on it. classifyError turns connection
 * exceptions into numeric error codes.
 */
package com.tencent.mtt.browser.push.service;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.ui.PushUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class PushEventReporter {
	/**
	 * Record the setters write into; getCurrentRecord creates it on demand and flushRecords clears
	 * it.
	 */
	private static PushEventRecord currentRecord;
	/**
	 * Finished records not yet on disk; replaced by a fresh list after each write.
	 */
	private static ArrayList<PushEventRecord> pendingRecords;
	/**
	 * Lower-cased once so classifyError can match them with contains against a lower-cased
	 * message.
	 */
	private static final String hostUnresolvedText = "Host is unresolved".toLowerCase();
	private static final String permissionDeniedText = "Permission denied".toLowerCase();
	private static final String connRefusedText = "ECONNREFUSED".toLowerCase();
	private static final String hostUnreachableText = "EHOSTUNREACH".toLowerCase();
	private static final String noRouteText = "No route to host".toLowerCase();
	private static final String timedOutCodeText = "ETIMEDOUT".toLowerCase();
	private static final String timedOutText = "timed out".toLowerCase();
	private static final String afterText = "after".toLowerCase();
	private static final String connResetText = "ECONNRESET".toLowerCase();
	private static final String resetByPeerText = "reset by peer".toLowerCase();

	/**
	 * The old record moves to the pending list before being replaced, so it is not dropped; that
	 * add may first trigger a batch write in getPendingRecords.
	 */
	public static synchronized void startNewRecord() {
		if (currentRecord != null) {
			getPendingRecords().add(currentRecord);
		}
		currentRecord = new PushEventRecord();
	}

	public static synchronized void setTime(long time) {
		getCurrentRecord().time = time;
	}

	public static synchronized void setPushId(String pushId) {
		getCurrentRecord().pushId = pushId;
	}

	public static synchronized void setToken(String token) {
		getCurrentRecord().token = token;
	}

	public static synchronized void setChannel(String channel) {
		getCurrentRecord().channel = channel;
	}

	public static synchronized void setType(int type) {
		getCurrentRecord().type = type;
	}

	public static synchronized void setSubType(int subtype) {
		getCurrentRecord().subType = subtype;
	}

	public static synchronized void setErrorCode(int errorCode) {
		getCurrentRecord().errorCode = errorCode;
	}

	public static synchronized void setSuccess(boolean success) {
		// Stored as the text "true" or "false".
		getCurrentRecord().success = success ? "true" : "false";
	}

	public static synchronized void setExtra(String extra) {
		getCurrentRecord().extra = extra;
	}

	public static synchronized void setMessage(Exception e) {
		getCurrentRecord().message = e.toString();
	}

	public static synchronized void setMessage(String msg) {
		getCurrentRecord().message = msg;
	}

	public static synchronized void setDuration(long duration) {
		getCurrentRecord().duration = duration;
	}

	public static synchronized void setCount(int count) {
		getCurrentRecord().count = count;
	}

	/**
	 * Each record helper starts a fresh type-4 record with blank id, token, extra and channel, and
	 * differs only in message and error code.
	 */
	public static void recordApnUnavailable() {
		startNewRecord();
		setTime(System.currentTimeMillis());
		setPushId("");
		setToken("");
		setExtra("");
		setType(4);
		setChannel("");
		setMessage("apn is not available.");
		setErrorCode(8);
	}

	public static void recordServerNoResponse() {
		startNewRecord();
		setTime(System.currentTimeMillis());
		setPushId("");
		setToken("");
		setExtra("");
		setType(4);
		setChannel("");
		setMessage("status_error_server_no_response.");
		setErrorCode(12);
	}

	public static void recordServerShutdown() {
		startNewRecord();
		setTime(System.currentTimeMillis());
		setPushId("");
		setToken("");
		setExtra("");
		setType(4);
		setChannel("");
		setMessage("status_error_shut_down.");
		setErrorCode(9);
		
		// Unlike the other helpers, shutdown writes everything to disk at once instead of waiting
		// for a batch.
		flushRecords();
	}

	public static void recordAutoStartFailed() {
		startNewRecord();
		setTime(System.currentTimeMillis());
		setPushId("");
		setToken("");
		setExtra("");
		setType(4);
		setChannel("");
		setMessage("status_error_auto_start_failed.");
		setErrorCode(10);
	}

	public static void recordReconnForApnChanged() {
		startNewRecord();
		setTime(System.currentTimeMillis());
		setPushId("");
		setToken("");
		setExtra("");
		setType(4);
		setChannel("");
		setMessage("status_error_reconn_for_apn_changed.");
		setErrorCode(11);
	}

	public static void uploadLogFile() {
		File pushDir = PushUtils.getPushDir();
		// Without a push directory or network, nothing is read and the log stays in place for a
		// later call.
		if (pushDir == null || !Apn.isNetworkAvailable()) {
			return;
		}
		File f1 = new File(pushDir, "push_err_v7.log");
		File f2 = new File(pushDir, "push_err_v7.log.r");

		if (f1.exists()) {
			if (f2.exists()) {
				f2.delete();
			}
			// Reading from the .r copy lets records written during the upload go to a new
			// push_err_v7.log instead of the file being read.
			f1.renameTo(f2);
		} else {			
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(f2), "UTF-8"));
			String record = null;
			while ((record = reader.readLine()) != null) {
				LogUtils.d("PushEventReporter", "read record:" + record);
				HashMap<String, String> features = new HashMap<String, String>();
				// Lines are &-joined key=value pairs: "a=1&b=&c" yields a→1, b→"" (split drops the
				// trailing empty part) and c→""; for "x=a=b" only x→a is kept.
				String[] estimations = TextUtils.split(record, "&");
				for (String e : estimations) {
					String[] parts = e.split("=");
					try {
						if (parts.length >= 2) {
							features.put(parts[0], parts[1]);
						} else if (parts.length == 1) {
							features.put(parts[0], "");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				StatManager.getInstance().statBeaconEventDefault("MTT_UPLOAD_PUSH_V4", features);
			}
		} catch (Exception e) {
			LogUtils.d("PushEventReporter", e.getMessage());
		} finally {
			FileUtils.closeQuietly(reader);
			// The .r copy is deleted even after a read failure, so its lines are not sent a second
			// time.
			FileUtils.deleteQuietly(f2);
		}
	}
	
	/**
	 * Returns the input unchanged when resolution throws.
	 */
	public static String resolveHostAddress(String host) {
		String h = host;
		try {
			h = InetAddress.getByName(host).getHostAddress();
		} catch (Throwable t) {
		}
		return h;
	}
	/**
	 *  Maps an exception to an error code by its type, or else by known
	 *  fragments of its lower-cased message (or class name); -1 if none match.
	 */
	public static int classifyError(Exception e) {
		// Exception type is checked before any message text.
		if (e instanceof UnknownHostException) {
			return 1;
		} else if (e instanceof EOFException) {
			return 4;
		}

		String localizedMessage = "";
		String message = e.getLocalizedMessage();
		if (message != null) {
			localizedMessage = message.toLowerCase();
		}
		
		// With no message, the class name is matched instead.
		if (TextUtils.isEmpty(localizedMessage)) {
				String clsName = e.getClass().getName();
				localizedMessage = clsName.toLowerCase();
		}
			
		// Order matters: "failed to connect after 10000ms: ECONNREFUSED" contains both
		// "econnrefused" and "after", and yields 5 because that check comes first.
		if (localizedMessage.contains(hostUnresolvedText)) {
			return 1;
		} else if (localizedMessage.contains(permissionDeniedText)) {
			return 5;
		} else if (localizedMessage.contains(connRefusedText)) {
			return 5;
		} else if (localizedMessage.contains(hostUnreachableText)) {
			return 6;
		} else if (localizedMessage.contains(noRouteText)) {
			return 6;
		} else if (localizedMessage.contains(timedOutCodeText)) {
			return 2;
		} else if (localizedMessage.contains(timedOutText)) {
			return 2;
		} else if (localizedMessage.contains(afterText)) {
			// Catches messages such as "... after 10000ms" as timeouts, but only when no earlier
			// fragment matched.
			return 2;
		} else if (localizedMessage.contains(connResetText)) {
			return 3;
		} else if (localizedMessage.contains(resetByPeerText)) {
			return 3;
		}
		return -1;
	}

	/**
	 * Creating on demand lets the setters work even if startNewRecord was never called.
	 */
	private static synchronized PushEventRecord getCurrentRecord() {
		if (currentRecord == null) {
			currentRecord = new PushEventRecord();
		}
		return currentRecord;
	}

	private static ArrayList<PushEventRecord> getPendingRecords() {
		if (pendingRecords == null) {
			pendingRecords = new ArrayList<PushEventRecord>();
		}

		// Write out a batch to the log file every 5 pending records
		if (pendingRecords.size() > 1 && pendingRecords.size() % 5 == 0) {
			writeRecordsToFile();
			pendingRecords = new ArrayList<PushEventRecord>();
		}

		return pendingRecords;
	}

	public static void flushRecords() {
		if (currentRecord != null) {
			getPendingRecords().add(currentRecord);
			currentRecord = null;
		}

		// After the current record is added, anything still pending is written regardless of batch
		// size.
		if (pendingRecords != null && pendingRecords.size() > 0) {
			writeRecordsToFile();
			pendingRecords = new ArrayList<PushEventRecord>();
		}
		LogUtils.d("PushEventReporter", "forceSyncToFile done.");
	}

	private static void writeRecordsToFile() {
		File pushDir = PushUtils.getPushDir();
		if (pushDir == null) {
			return;
		}
		File f1 = new File(pushDir, "push_err_v7.log");
		File f2 = new File(pushDir, "push_err_v7.log.w");

		if (f1.exists()) {
			// Above 40 KB the batch is skipped; callers still replace the pending list, so those
			// records are lost.
			if (f1.length() > 40 * 1024) {
				LogUtils.d("PushEventReporter", "too many logs; ignore");
				return;
			}
			if (f2.exists()) {
				LogUtils.d("PushEventReporter",
						"both file exists, must be error");
				f2.delete();
			}
			// Records are appended to the .w copy and renamed back, so the name uploadLogFile
			// looks for only appears once writing ends.
			f1.renameTo(f2);
		}

		PrintStream printer = null;
		try {
			printer = new PrintStream(new FileOutputStream(f2, true), false,
					"UTF-8");
			for (PushEventRecord record : pendingRecords) {
				printer.println(record.toString());
				LogUtils.d("PushEventReporter", "write record:" + record);
			}
		} catch (IOException e) {
			LogUtils.d("PushEventReporter", e.getLocalizedMessage());
		} finally {
			FileUtils.closeQuietly(printer);
			// The rename back runs even after an IOException, so the log returns under its usual
			// name.
			f2.renameTo(f1);
		}
	}
}
