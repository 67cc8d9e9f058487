/*
 * Collects events in memory and saves them as one JSON line per event, in one file per business
 * under the debuginfo data directory. record stamps each event and posts it to a handler on the
 * short-task looper, which groups events by business and category and flushes them five seconds
 * after the last event arrives. The flush swaps out the pending map and passes it to WriteHandler
 * on the long-task looper. WriteHandler appends to the files and, when a cleanup is due, rereads,
 * trims and rewrites them. loadAll reads every event file back, keyed by the business name found
 * inside each file.
 */
package com.tencent.mtt.operation.event;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;

public class EventRecorder implements Handler.Callback {

	/**
	 * Maps business to category to events waiting for the next flush. Cases 1 and 2 both run on
	 * the handler's looper, and case 2 replaces this map rather than clearing it, so the writer
	 * keeps the old map to itself.
	 */
	HashMap<String, HashMap<String, ArrayList<EventRecord>>> pendingEvents = 
		new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
	
    /**
     * Gives each event in this process an increasing number, used to order events that share a
     * millisecond timestamp.
     */
    static AtomicLong sequenceCounter = new AtomicLong(0);
	
    private static EventRecorder instance = null;
    
    static Handler handler = null;
    
    Handler fileWriterHandler = null;
    
    static {
    	// Created when the class loads, with the singleton as its callback, so post works without
    	// any further setup.
    	handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(),EventRecorder.getInstance());
    }
    
    private EventRecorder(){
    	
    }
    
    public static EventRecorder getInstance(){
    	if(instance == null){
    		synchronized (EventRecorder.class) {
				if(instance == null){
					instance = new EventRecorder();
				}
			}
    	}
    	return instance;
    }
    
	public static File getDebugDir() {
		return FileUtils.createDir(FileUtils.getDataDir(), "debuginfo");
	}
	
	/**
	 * Each business maps to a fixed prefix plus the MD5 of its name; loadAll recognises event
	 * files by that prefix.
	 */
	public static String getFileName(String key) {
		return "0X9527V1X0" + Md5Utils.getMD5(key);
	}

	public static void record(String business, String category,String summary,String detail, String owner,int type, int status){
		
		EventRecord info = new EventRecord();
		info.business = business;
		info.summary = summary;
		info.type = type;
        info.owner = owner;
        info.timestamp = System.currentTimeMillis();
        // getAndAdd returns the value before incrementing, so the first event in a process gets
        // sequence 0.
        info.sequence = sequenceCounter.getAndAdd(1);
        info.category = category;
        info.status = status;
        info.detail = detail;
        
        post(info);
	}
	
	public static void post(EventRecord info) {
		Message msg = handler.obtainMessage(1);
		msg.obj = info;
		msg.sendToTarget();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Message m = null;
		HashMap<String, ArrayList<EventRecord>> categories = null;
		ArrayList<EventRecord> events = null;
		boolean handled = false;
		switch (msg.what) {
		// queue the event and schedule a write
		case 1:{
			LogUtils.d("EventRecorder", "MSG_RECORDE");
			if(msg.obj instanceof EventRecord){
				final EventRecord info = (EventRecord) msg.obj;
				LogUtils.d("EventRecorder", "event [" + info + "] ");
				categories = pendingEvents.get(info.business);
				if(categories == null){
					categories = new HashMap<String, ArrayList<EventRecord>>();
					pendingEvents.put(info.business, categories);
				}
				events = categories.get(info.category);
				if(events == null){
					events = new ArrayList<EventRecord>();
					categories.put(info.category,events);
				}
				events.add(info);
				// Removing any pending write before scheduling a new one delays the write until
				// 5000 ms pass with no new event. For example, ten events one second apart produce
				// a single write, five seconds after the last event.
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 5000L);
			}
			handled = true;
		}break;
		
		// hand the queued events over to the writer thread
		case 2 : {
			LogUtils.d("EventRecorder", "MSG_WRITE_TO_FILE");
			// Swapping in a new map means events queued after this point go into a fresh batch
			// while the writer thread reads the old one.
			HashMap<String, HashMap<String, ArrayList<EventRecord>>> oldMap = pendingEvents;
			pendingEvents = new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
            // Created on the first flush and reused afterwards, so all appends and cleanups run in
            // order on one looper.
            if(fileWriterHandler == null) fileWriterHandler = new WriteHandler();
			m = fileWriterHandler.obtainMessage(3);
			m.obj = oldMap;
			m.sendToTarget();
			handled = true;
		}break;
		}
		return handled;
	}
	
	public class WriteHandler extends Handler {
		
		public WriteHandler() {
			super(BrowserExecutorSupplier.getLooperForRunLongTime());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// append events to the per-business files
			case 3:{
				LogUtils.d("EventRecorder", "MSG_DO_WRITE_TO_FILE");
				HashMap<String, HashMap<String, ArrayList<EventRecord>>> oldMap = (HashMap<String, HashMap<String, ArrayList<EventRecord>>>) msg.obj;
				HashSet<String> clearList =  new HashSet<String>();
				boolean shouldClearAll = false;
				long lastClearAllTime = 0L;
				for(String b : oldMap.keySet()){
					shouldClearAll = false;
					// The last forced-cleanup time is stored per business, so each business
					// follows its own 12-hour schedule. With no stored value, the default of 0
					// makes the first flush clean up.
					lastClearAllTime = PublicSettingManager2.getInstance().getLong("key_event_log_last_force_clear_time_" + b, 0L);
					long currentTime = System.currentTimeMillis();
					// force a cleanup at most every 12 hours
					if(currentTime - lastClearAllTime > 43200000L){
						shouldClearAll = true;
						PublicSettingManager2.getInstance().setLong("key_event_log_last_force_clear_time_" + b,currentTime);
					}
					HashMap<String, ArrayList<EventRecord>> bInfo = oldMap.get(b);
					LogUtils.d("EventRecorder", "bussiness [" + b + "] ");
					String fileName = getFileName(b);
					LogUtils.d("EventRecorder", "fileName [" + fileName + "] ");
					try {
						// writeToFile returns true when any written event has a status other than
						// -1, which also queues this business for cleanup.
						boolean hasClearMask = writeToFile(bInfo, fileName);
						if(hasClearMask) shouldClearAll = hasClearMask;
						LogUtils.d("EventRecorder", "hasClearMask [" + shouldClearAll + "] ");
						if(shouldClearAll) clearList.add(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleanup is posted as a separate message on this same handler, so it runs only
				// after all appends in this batch are finished.
				if(!clearList.isEmpty()){
					Message m = this.obtainMessage(4);
					m.obj = clearList;
					m.sendToTarget();
				}
			}break;
			
			// trim old and cleared events and rewrite the files
			case 4:{
				LogUtils.d("EventRecorder", "MSG_CLEAR_FILE");
				HashSet<String> bussinessList = (HashSet<String>) msg.obj;
				if(bussinessList != null && bussinessList.isEmpty() == false){
					Iterator<String> itr = bussinessList.iterator();
					String b;
					HashMap<String,ArrayList<EventRecord>> bussinessInfo;
					String fileName;
					while(itr.hasNext()){
						b = itr.next();
						LogUtils.d("EventRecorder", "bussiness[" + b +"]");
						try {
							// The whole file is read back because cleanup looks at every stored
							// event, not just the new batch.
							bussinessInfo = loadEvents(b);
							if(bussinessInfo != null){
								LogUtils.d("EventRecorder", "bussinessInfo[" + bussinessInfo.size() + "]");
								Collection<ArrayList<EventRecord>> events1 = bussinessInfo.values();
								Comparator<EventRecord> cpt = new EventComparator();
								for(ArrayList<EventRecord> eventList : events1){
									// Sorting puts the newest event first, so the scan below
									// visits events from newest to oldest.
									Collections.sort(eventList, cpt);
									EventRecord clearAll = null;
									EventRecord clearSuccess = null;
									long currentTime = System.currentTimeMillis();
									EventRecord overTime = null;
									// The scan stops at the first event older than 12 hours.
									// Before that point it records the newest status-1 event as
									// clearAll, and the newest status-2 event as clearSuccess, but
									// only if no status-1 event came before it. Example, newest
									// first: A(-1), B(2), C(1) gives clearSuccess B and clearAll
									// C.
									for(EventRecord r : eventList){
										if(r.timestamp < (currentTime - 43200000L)){
											LogUtils.d("EventRecorder", "over time[" + r + "]");
											overTime = r;
											break;
										}
										if(r.status == 1){
											if(clearAll == null){
												clearAll = r;
											}
											LogUtils.d("EventRecorder", "clearAll[" + clearAll + "]");
										}
										if(clearAll == null && clearSuccess == null && r.status == 2){
											clearSuccess = r;
											LogUtils.d("EventRecorder", "clearSuccess[" + clearSuccess + "]");
										}
									}
									// Keeps only the events newer than the overtime one, dropping
									// it and everything older.
									if(overTime != null){
										int index = eventList.indexOf(overTime);
									    ArrayList<EventRecord> subList = new ArrayList<EventRecord>(eventList.subList(0, index));
									    eventList.clear();
									    eventList.addAll(subList);
									}
									// Keeps the clearAll event and everything newer. In the
									// example, A, B and C all stay here, and the step below then
									// drops C if its type is 1.
									if(clearAll != null){
										int index = eventList.indexOf(clearAll);
									    ArrayList<EventRecord> subList = new ArrayList<EventRecord>(eventList.subList(0, index + 1));
									    eventList.clear();
									    eventList.addAll(subList);
									}
									if(clearSuccess != null){
										int index = eventList.indexOf(clearSuccess);
										// Type-1 records older than it are removed, and
										// the loop walks backwards so removal keeps the indexes
										// valid.
										if(index >= 0){
											for(int i = eventList.size() - 1; i > index; i--){
												EventRecord r = eventList.get(i);
												if(r.type == 1){
													eventList.remove(i);
												}
											}
										}
									}
								}
								// The file is deleted and recreated empty before writeToFile
								// appends to it, so the trimmed lists replace the old content.
								fileName = getFileName(b);
								LogUtils.d("EventRecorder", "fileName[" + fileName + "]");
								File bussinessFile = new File(getDebugDir(), fileName);
								if(bussinessFile.exists()){
									bussinessFile.delete();
								}
								bussinessFile.createNewFile();
								writeToFile(bussinessInfo, fileName);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError oom){
							oom.printStackTrace();
							pendingEvents = new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
						}
					}
				}
			}
			}
		}
	}
	
	/**
	 * A missing file gives an empty map. An out-of-memory error while reading keeps whatever was
	 * loaded so far and resets the pending map.
	 */
	private static HashMap<String, ArrayList<EventRecord>> loadEvents(String bussiness) throws IOException {
		String fileName = getFileName(bussiness);
		HashMap<String, ArrayList<EventRecord>> bussinessInfo = new HashMap<String, ArrayList<EventRecord>>();
		LogUtils.d("EventRecorder", "loadInfo[" + bussiness + "][" + fileName + "]");
		try{
			readFromFile(fileName, bussinessInfo);
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
			getInstance().pendingEvents = new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
		}
		return bussinessInfo;
	}
	
	/**
	 * Appends each event as a line, so calling this on an existing file adds to it rather than
	 * replacing it. A failure on one record is printed and the loop continues with the next
	 * record.
	 */
	private boolean writeToFile(HashMap<String, ArrayList<EventRecord>> bussinessInfo,String fileName) throws IOException {
		LogUtils.d("EventRecorder", "writeToFile[" + bussinessInfo.size() + "][" + fileName + "]");
		File bussinessFile = new File(getDebugDir(), fileName);
		if(!bussinessFile.exists()){
			bussinessFile.createNewFile();
		}
		BufferedWriter bufferedWriter = null;
		ArrayList<EventRecord> eventList;
		Iterator<String> itr1 = null;
		String category;
		boolean ret = false;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(bussinessFile, true));
			itr1 = bussinessInfo.keySet().iterator();
			while(itr1.hasNext()){
				category = itr1.next();
				eventList = null;
				eventList = bussinessInfo.get(category);
				if(eventList != null && eventList.isEmpty() == false){
					for(EventRecord record : eventList){
						try {
							LogUtils.d("EventRecorder", "writeToFile : " + record );
							bufferedWriter.write(record.toString());
							bufferedWriter.newLine();
							// Any status other than -1 marks the batch as carrying a cleanup
							// request.
							if(ret == false && record.status != -1){
								ret = true;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}catch (OutOfMemoryError oom){
							oom.printStackTrace();
							pendingEvents = new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
						}
					}
				}
			}
		} finally {
			// Closing in finally also flushes the buffered lines; an error on close is only
			// printed.
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the first non-empty business name found in the file, or an empty string when the
	 * file is missing or contains none. The name has to come from the records because the file
	 * name is a hash.
	 */
	private static String readFromFile(String fileName,HashMap<String, ArrayList<EventRecord>> bussinessInfo) throws IOException {
		File bussinessFile = new File(getDebugDir(), fileName);
		if (!bussinessFile.exists()) {
			return "";
		}
		BufferedReader bufferedReader = null;
		String line = null;
		bufferedReader = new BufferedReader(new FileReader(bussinessFile));
		EventRecord eventInfo;
		ArrayList<EventRecord> events = null;
		String bussiness = "";
		try {
			try{
				line = bufferedReader.readLine();
			}catch(OutOfMemoryError oom){
				oom.printStackTrace();
			}
			while (line != null) {
				eventInfo = new EventRecord();
				try {
					eventInfo.parse(line);
					// Lines whose business and summary are both empty are not stored.
					if(eventInfo.isBlank() == false){
						events = null;
						events = bussinessInfo.get(eventInfo.category);
						if(events == null){
							events = new ArrayList<EventRecord>();
							bussinessInfo.put(eventInfo.category, events);
						}
						LogUtils.d("EventRecorder", "loadInfo : " + eventInfo);
						events.add(eventInfo);
					}
					if(TextUtils.isEmpty(bussiness) && TextUtils.isEmpty(eventInfo.business) == false){
						bussiness = eventInfo.business;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException npe){
					npe.printStackTrace();
				} catch(OutOfMemoryError oom){
					oom.printStackTrace();
				}finally{
					// Reading the next line in finally moves past a line that failed to parse, so
					// one bad line doesn't stop the load.
					line = bufferedReader.readLine();
				}
			}
		} finally {
			bufferedReader.close();
		}
		return bussiness;
	}
	
	/**
	 * Only files with the event prefix are read. A file whose records carry no business name is
	 * left out, and an I/O or memory error on one file skips just that file.
	 */
	static HashMap<String, HashMap<String, ArrayList<EventRecord>>> loadAll() {
		HashMap<String, HashMap<String, ArrayList<EventRecord>>> allLogs = new HashMap<String, HashMap<String, ArrayList<EventRecord>>>();
		File dir = getDebugDir();
		File[] logs = dir.listFiles();
		String businessName = "";
		HashMap<String, ArrayList<EventRecord>> bussinessInfo;
		if (logs != null && logs.length != 0) {
			for (File log : logs) {
			    if(log.getName().startsWith("0X9527V1X0")){
			    	try {
			    		bussinessInfo = new HashMap<String, ArrayList<EventRecord>>();
			    		businessName = readFromFile(log.getName(), bussinessInfo);
			    		if(!(TextUtils.isEmpty(businessName) || businessName.isEmpty())){
			    			allLogs.put(businessName, bussinessInfo);
			    		}
					} catch (IOException e) {
						e.printStackTrace();
					}catch(OutOfMemoryError oom){
						oom.printStackTrace();
					}
			    }
			}
		}
		return allLogs;
	}
	
	// Newest first: by timestamp, then by sequence number
	public static class EventComparator implements Comparator<EventRecord>{
		@Override
		public int compare(EventRecord arg0, EventRecord arg1) {
			return compareRecords(arg0,arg1);
		}
		
		/**
		 * Returns 0 for the same object, or for equal timestamp and sequence. Example: timestamps
		 * 2000 and 1000 give -1, placing the 2000 event first; with equal timestamps, sequences 7
		 * and 3 place sequence 7 first.
		 */
		public int compareRecords(EventRecord r1,EventRecord r2){
			int r = 0;
			if(r1 != r2){
				if(r1.timestamp > r2.timestamp){
					r = -1;
				}else if(r1.timestamp < r2.timestamp){
					r = 1;
				}else if(r1.sequence > r2.sequence){
					r = -1;
				}else if(r1.sequence < r2.sequence){
					r = 1;
				}
			}
			return r;
		}
	}
	
}
