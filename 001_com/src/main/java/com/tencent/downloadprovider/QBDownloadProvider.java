/*
 * Keeps download task rows in an in-memory SQLite table that serves every read, and, in one named
 * process only, mirrors the writes made through addTask, updateTask, deleteTask and the
 * transaction methods to a file-backed database on a background handler thread. On construction
 * DownloadDBHelper first imports rows from an external database under the app directory, skipping
 * URLs already stored. It then copies the file database into memory, so the memory table starts
 * with the persisted tasks and their ids. Each write goes to memory synchronously, then a Message
 * coded 0 to 4 replays the same insert, delete, update or transaction boundary on the file
 * database in queue order. DownloadDbOpenHelper creates and upgrades the shared download schema,
 * DatabaseHelper forwards its calls to DBUtils, DownloadSpeedDataSource keeps per-task speed
 * samples in static maps, and a static listener is told when tasks are added or updated.
 */
package com.tencent.downloadprovider;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.browser.download.engine.DownloadSpeedData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class QBDownloadProvider {

    public static String TAG = "QBDownloadProvider";

	
	/**
	 * Selection strings for DatabaseHelper.delete, update and query. Each has a single
	 * placeholder, so it must be paired with a one-element argument array, as deleteTask and
	 * updateTask do with the task id turned into a string.
	 */
	public static final String WHERE_ID = "id=?";
	public static final String WHERE_ORIGINAL_URL = "extend_3=?";
	public static final String WHERE_POSTDATA = "extend_4=?";
	public static final String WHERE_URL = "url=?";
	public static final String WHERE_NAME = "filename=?";
	public static final String WHERE_PATH = "filefolderpath=?";
	public static final String WHERE_PKG_NAME = "extend_1=?";
	public static final String WHERE_BT_NAME = "extend_6=?";
	public static final String WHERE_SKIN_ANME = "annotation=?";

    /**
     * Owns two databases: mMemoryDBHelper, which every read and write goes to, and fileDBHelper,
     * which is non-null only when the current process has the name checked in the constructor.
     * maxTaskId caches the highest id handed out so far; 0 means it has not been read from the
     * table yet.
     */
    public static class DownloadDBHelper {
		public DatabaseHelper mMemoryDBHelper;
		int maxTaskId = 0;
		DatabaseHelper fileDBHelper;

		/**
		 * Process-wide singleton, built on the first getInstance call; later calls return it and
		 * ignore their Context.
		 */
		static DownloadDBHelper instance;
		/**
		 * The order of steps matters. The file helper must exist before the import and the
		 * migration, which both branch on whether it is null, and the migration must run after the
		 * import so imported rows reach memory. The handler is created last, so the methods that
		 * post messages must not be reached from inside this constructor, where handler is still
		 * null.
		 */
		DownloadDBHelper(Context context){
			long initStartTime = System.currentTimeMillis();

			final String processName = getProcessName(context);
			// Only this process gets a file database. In any other process, or when getProcessName
			// finds no match and returns null, fileDBHelper stays null and tasks live in memory
			// only for the life of the process.
			if("com.tencent.xiafan".equals(processName)){
				fileDBHelper = new DatabaseHelper(context, "download_database",2, false);
				LogUtils.d("ZHTAG", "will put data to file");
			}

			// A null name makes SQLiteOpenHelper open an in-memory database, which lasts only
			// while this helper keeps it open; inMemory true selects the memory branch of
			// onCreate.
			mMemoryDBHelper = new DatabaseHelper(context, null, 1, true);
			loadDataFromSDCardDB(context);
			migrateFileDbToMemory();

			long initEndedTime = System.currentTimeMillis();
			long initUseTime = initEndedTime - initStartTime;
			LogUtils.d("DownloadDBHelper", "DownloadDbInitUseTime="+initUseTime);

			// The handler runs callback on a long-running looper, so file-database writes happen
			// off the caller's thread and in the order the messages were sent.
			handler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime(), callback);
		}

		/**
		 * synchronized so two threads racing on first use cannot build two instances, which would
		 * each load the data into separate memory tables.
		 */
		public static synchronized DownloadDBHelper getInstance(Context context){
			if(instance == null){
				instance = new DownloadDBHelper(context);
			}
			return instance;
		}

		/**
		 * Walks the running-process list and returns the name of the entry whose pid equals this
		 * process's pid, or null if no entry matches.
		 */
		String getProcessName(Context context){

			String processName = null;

	        ActivityManager am = ((ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE));
	        List l = am.getRunningAppProcesses();
	        Iterator i = l.iterator();
	        while (i.hasNext()) {

	                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
	                if(info.pid == android.os.Process.myPid()){
	                	processName = info.processName;
	                    break;
	                }
	        }
	        return processName;
		}


		/**
		 * Imports tasks from the database file download_database in the .db folder of the app
		 * directory, if that file exists. They go into the file database when there is one,
		 * otherwise straight into memory. A non-blocking tryLock on the sibling .lock file guards
		 * the import; if another process holds the lock, tryLock returns null and nothing is
		 * imported on this start.
		 */
		void loadDataFromSDCardDB(Context context){
			LogUtils.d("ZAYTAG", "loadDataFromSDCardDB");
			String dbFolderPath = FileUtils.getQQBrowserDir().getAbsolutePath() + File.separatorChar + ".db";
			String dbPath = dbFolderPath + File.separatorChar + "download_database";
			String lockPath = dbPath + ".lock";
			if(new File(dbPath).exists()){

				FileOutputStream lockFile = null;
				FileLock lock = null;
				try {
					lockFile= new FileOutputStream(lockPath);
					FileChannel channel = lockFile.getChannel();
					lock = channel.tryLock();
					if(lock != null){

						// An absolute path as the name makes SQLiteOpenHelper open that file;
						// inMemory false means that, if the file has no download table, onCreate
						// creates it and fills it from the public database.
						DatabaseHelper sdCardDBHelper = new DatabaseHelper(context, dbPath, 2, false);
						Cursor cursor = null;
						boolean merged = false;
						try {
							cursor = sdCardDBHelper.query("download", null, null);

							// The same null check picks the target everywhere in this import:
							// where the transaction starts, where duplicates are looked up, where
							// rows are inserted and which transaction is ended.
							if(fileDBHelper == null){
								mMemoryDBHelper.beginTransaction();
							} else {
								fileDBHelper.beginTransaction();
							}
							if(cursor != null){
								while (cursor.moveToNext()) {
									ContentValues values = DLConvertTools.cursor2ContentValues(cursor);
									Cursor tempCursor = null;
									try {
										if(fileDBHelper == null){
											tempCursor = mMemoryDBHelper.query("download", null, "url=?", new String[]{values.getAsString("url")}, null);
										} else {
											tempCursor = fileDBHelper.query("download", null, "url=?", new String[]{values.getAsString("url")}, null);
										}

										// only copy tasks whose url is not stored yet
										if(tempCursor == null || !tempCursor.moveToFirst()){
											// An error on one row is swallowed, so a bad row
											// neither stops the loop nor prevents merged from
											// becoming true.
											try {
												// The external id is dropped so the target assigns
												// its own INTEGER PRIMARY KEY and does not collide
												// with ids it already holds.
												values.remove("id");
												if(fileDBHelper == null){
													mMemoryDBHelper.insert("download", values);
												} else {
													fileDBHelper.insert("download", values);
												}
											} catch (Exception e2) {
											}
										}
									} catch (Exception e) {
									} finally{
										if(tempCursor != null){
											tempCursor.close();
										}
									}
								}
							}
							// Reached only when the query and the loop finished without an
							// exception escaping to the outer catch; per-row failures were already
							// caught inside, so merged can be true while some rows were not
							// copied.
							merged = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							sdCardDBHelper.close();
							if(cursor != null){
								cursor.close();
							}
							// The target transaction is ended in its own try whatever happened
							// above, so a failure there is only printed and the deletion step
							// below still runs.
							try {
								if(fileDBHelper == null){
									mMemoryDBHelper.endTransaction();
								} else{
									fileDBHelper.endTransaction();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// When a file database exists, the whole external .db folder is
							// deleted after a merge that read every row, including the database
							// and its lock file.
							// The import then does not repeat on the next start. Without a file
							// database the external copy is kept, because memory alone does not
							// persist it.
							if(fileDBHelper != null && merged){
								String dbFolderPath3 = FileUtils.getQQBrowserDir().getAbsolutePath() + File.separatorChar + ".db";
								File sdFile = new File(dbFolderPath3);
								if(sdFile.exists()){
									delete(sdFile);
									LogUtils.d("ZAYTAG", "loadDataFromSDCardDB delete.");
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					LogUtils.d("ZAYTAG", "FileNotFoundException 1, "+e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					LogUtils.d("ZAYTAG", "IOException 1, "+e.getMessage());
					e.printStackTrace();
				} finally{
					// The lock is released whether or not the import ran, so another process can
					// take it later.
					if(lock != null){
						try {
							lock.release();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Removes a file or a directory tree depth-first: children are deleted before their
		 * folder, because File.delete does not remove a non-empty directory. A path that is
		 * neither a file nor a directory, such as a missing one, is left alone, and failed
		 * deletions are ignored.
		 */
		public static void delete(File f){
			if(f.isFile()){
				f.delete();
			}else if(f.isDirectory()){
				File folder=f;
				File[] fs=folder.listFiles();
				if(fs!=null && fs.length!=0)
				{
					for(int i=0;i<fs.length;i++)
						delete(fs[i]);
					f.delete();
				}else  f.delete();
			}
		}

		/**
		 * Copies every file-database row into memory with its id unchanged, so updates and deletes
		 * addressed by id in memory and then replayed on the file database hit the same row. With
		 * no file database the cursor is null and no transaction is begun; the call ending one in
		 * finally sits in its own try, so an error there is only printed.
		 */
		void migrateFileDbToMemory(){
			Cursor cursor = null;
			try {
				cursor = getAllDownloadListFromFileDB();
				if(cursor != null){
					mMemoryDBHelper.beginTransaction();
					while (cursor.moveToNext()) {
						ContentValues values = DLConvertTools.cursor2ContentValues(cursor);
						mMemoryDBHelper.insert("download", values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(cursor != null){
					cursor.close();
				}
				try {
					mMemoryDBHelper.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Ends the memory transaction and posts code 4 so the file database ends its own. Because
		 * messages are handled in order, the file-side insert, update and delete messages posted
		 * between codes 3 and 4 fall inside one file transaction as well.
		 */
		public void endTransaction(){
			try {
				mMemoryDBHelper.endTransaction();
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Begins a memory transaction and posts code 3 so the matching file transaction begins on
		 * the handler thread.
		 */
		public void beginTransaction(){
			try {
				mMemoryDBHelper.beginTransaction();
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Assigns the next id, writes it into contentValues, inserts into memory, then posts the
		 * same object as code 0 so the file database receives the row under the identical id.
		 * Returns -1 only for null input; if the insert throws, the assigned id is still returned
		 * and is not reused. The object itself goes to the handler thread, so a caller that
		 * changes it after return can change what the file database gets.
		 */
		public int addTask(ContentValues contentValues){
			int taskId = -1;

			if(contentValues == null){
				return taskId;
			}

			taskId = nextTaskId();
			try {
				contentValues.put("id", taskId);
				mMemoryDBHelper.insert("download", contentValues);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = contentValues;
				handler.sendMessage(msg);
				// Reached only after the memory insert succeeded; an exception in the insert skips
				// both the message and this notification.
				QBDownloadProvider.notifyDataChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return taskId;
		}

		// mirrors changes of the memory database into the file database
		Handler.Callback callback = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Dispatches on msg.what: 0 inserts msg.obj, 1 deletes the row whose id is arg1, 2
				// updates the row with id arg1 from msg.obj, 3 begins and 4 ends a file
				// transaction. Without a file database every code only logs. File errors are
				// printed and never reach the caller, whose memory write has already succeeded;
				// returning true marks each message as handled.
				switch(msg.what){
				case 0:
					if(fileDBHelper == null){
						LogUtils.d("ZHTAG", "mDBHelper is null, syn");
					} else {
						try {
							ContentValues contentValues =(ContentValues) msg.obj;
							fileDBHelper.insert("download", contentValues);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					if(fileDBHelper == null){
						LogUtils.d("ZHTAG", "mDBHelper is null, syn");
					} else {
						try {
							int taskId = msg.arg1;
							fileDBHelper.delete("download", WHERE_ID, new String[] { String.valueOf(taskId) });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					if(fileDBHelper == null){
						LogUtils.d("ZHTAG", "mDBHelper is null, syn");
					} else {
						try {
							int taskId = msg.arg1;
							ContentValues contentValues = (ContentValues)msg.obj;
							fileDBHelper.update("download", contentValues, WHERE_ID, new String[] { String.valueOf(taskId) });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					if(fileDBHelper == null){
						LogUtils.d("ZHTAG", "mDBHelper is null, syn");
					} else {
						try {
							fileDBHelper.beginTransaction();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 4:
					if(fileDBHelper == null){
						LogUtils.d("ZHTAG", "mDBHelper is null, syn");
					} else {
						try {
							fileDBHelper.endTransaction();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				return true;
			}
		};
		/**
		 * Assigned at the end of the constructor and null until then.
		 */
		Handler handler;
		/**
		 * Reads MAX(id) from memory the first time, then hands out increasing ids from the cached
		 * value. On an empty table MAX is NULL, getInt yields 0 and the first id is 1; with a
		 * highest id of 7 the calls return 8, then 9. The constructor's import and migration run
		 * first, so that read already sees persisted ids. If the read fails, maxTaskId stays 0 and
		 * numbering starts at 1.
		 */
		int nextTaskId(){
			if(maxTaskId == 0){
				Cursor cursor = null;
				try {
					cursor = mMemoryDBHelper.query("SELECT MAX(id) FROM download;");
					if(cursor != null && cursor.moveToFirst()){
						maxTaskId = cursor.getInt(0) ;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cursor != null){
						cursor.close();
					}
				}
			}
			return ++maxTaskId;
		}
		/**
		 * Returns 0 when values is null, the number of memory rows changed on success, or -1 if
		 * the update throws. The file update is posted even when no memory row matched, and
		 * notifyChange false skips the listener call.
		 */
		int updateTask(ContentValues values, int taskId, boolean notifyChange) {
			int update = 0;
			if(values != null){
				update = -1;
				try {
					update = mMemoryDBHelper.update("download", values,
							WHERE_ID, new String[] { String.valueOf(taskId) });
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = taskId;
					msg.obj = values;
					handler.sendMessage(msg);
					if(notifyChange){
						QBDownloadProvider.notifyDataChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return update;
		}
		/**
		 * Returns the memory delete count, or -1 on error, and posts code 1 so the file database
		 * deletes the same id. Unlike addTask and updateTask it does not call the listener.
		 */
		public int deleteTask(int taskId){
			int delete = -1;
			try {
				delete = mMemoryDBHelper.delete("download", WHERE_ID, new String[] { String.valueOf(taskId) });
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = taskId;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return delete;
		}

		/**
		 * Reads come only from memory, which the constructor filled from the file database, so
		 * they never wait on the file mirror.
		 */
		public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) throws Exception {
			return mMemoryDBHelper.query(table, columns, selection, selectionArgs, orderBy);
		}
		/**
		 * Returns null when there is no file database; migrateFileDbToMemory treats that as
		 * nothing to copy.
		 */
		public Cursor getAllDownloadListFromFileDB() throws Exception {
			Cursor query = null;
			if(fileDBHelper == null){
				LogUtils.d("ZHTAG", "mDBHelper is null, getAllDownloadListFromFileDB");
			} else {
				query = fileDBHelper.query("download", null, null);
			}
			return query;
		}
    }

    /**
     * Static per-task speed data shared across the process: speedDataMap keeps a short list of
     * timestamped samples for each task id, and lastSpeedMap keeps a single latest value. Writers
     * lock on the task's own list, so code that iterates a list obtained from getSpeedData should
     * hold the same lock.
     */
    public static class DownloadSpeedDataSource{

		static ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>> speedDataMap = new ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>>();
		static ConcurrentHashMap<Integer, Float> lastSpeedMap = new ConcurrentHashMap<Integer, Float>();
		/**
		 * Creates an empty list for a task only when none exists; accumulateSpeedData calls it
		 * first so the list is present before sampling.
		 */
		public static void insertSpeedData(int taskId){
			if(!speedDataMap.containsKey(taskId)){
				LinkedList<DownloadSpeedData> linkedList = new LinkedList<DownloadSpeedData>();
				speedDataMap.put(taskId, linkedList);
			}
		}

		/**
		 * Keeps the task's list in the map but empties it, so later samples lock and fill the same
		 * object; the last speed is removed.
		 */
		public static void clearSpeedData(int taskId){
			lastSpeedMap.remove(taskId);
			LinkedList<DownloadSpeedData> linkedList = speedDataMap.get(taskId);
			if(linkedList != null){
				synchronized (linkedList) {
					if(linkedList != null){
						linkedList.clear();
					}
				}
			}
		}


		/**
		 * Drops both entries for the task; a later accumulateSpeedData call creates a new list.
		 */
		public static void deleteSpeedData(int taskId){
			lastSpeedMap.remove(taskId);
			speedDataMap.remove(taskId);

		}

		public static LinkedList<DownloadSpeedData> getSpeedData(int taskId){
			return speedDataMap.get(taskId);
		}

		/**
		 * Keeps a sliding window: when the list holds more than 3 samples, the oldest is removed
		 * before the new one is appended. Tracing sizes, 0, 1, 2 and 3 grow to 1, 2, 3 and 4; at 4
		 * one is polled and the new sample makes 4 again, so a list stays at most 4 samples long.
		 */
		public static void accumulateSpeedData(int taskId, long speed){
			insertSpeedData(taskId);
			LinkedList<DownloadSpeedData> linkedList = speedDataMap.get(taskId);
			if(linkedList != null){
				synchronized (linkedList) {
					if(linkedList.size() > 3){
						linkedList.poll();
					}
					DownloadSpeedData downloadSpeedData = new DownloadSpeedData(speed, System.currentTimeMillis());
					linkedList.offer(downloadSpeedData);
				}
			}
		}

		public static Float getLastSpeedData(int taskId){
			return lastSpeedMap.get(taskId);
		}


		/**
		 * ConcurrentHashMap rejects null values, so a null object throws NullPointerException in
		 * either branch.
		 */
		public static void setLastSpeedData(int taskId, Float object){
			if(lastSpeedMap.containsKey(taskId)){
				lastSpeedMap.replace(taskId, object);
			} else{
				lastSpeedMap.put(taskId, object);
			}
		}
    }

    /**
     * SQLiteOpenHelper for both kinds of download database; inMemory chooses which onCreate branch
     * runs. The download schema is written out three times (memory create, file create, upgrade),
     * and rows are copied between these databases, so a column change has to be made in all three.
     */
    public static class DownloadDbOpenHelper extends SQLiteOpenHelper{

    	boolean inMemory = false;
		public DownloadDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean inMemory) {
			super(context, name, factory, version);
			this.inMemory = inMemory;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An in-memory database starts empty on every open, so this branch only creates the
			// table and sets the cache size.
			if(inMemory == true){
				try {
					// Because id is INTEGER PRIMARY KEY, SQLite assigns it for inserts that leave
					// it out, as the external import does.
					DBUtils.execSQL(db, new StringBuffer()
							.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
							.append("id").append(" INTEGER PRIMARY KEY, ")
							.append("url").append(" TEXT, ")
							.append("filename").append(" TEXT, ")
							.append("filefolderpath").append(" TEXT, ")
							.append("totalsize").append(" LONG, ")
							.append("downloadsize").append(" LONG, ")
							.append("downloadedsize").append(" LONG, ")
							.append("status").append(" BYTE, ")
							.append("supportresume").append(" INTEGER, ")
							.append("createdate").append(" INTEGER, ")
							.append("donedate").append(" INTEGER, ")
							.append("referer").append(" TEXT DEFAULT '', ")
							.append("flag").append(" INTEGER DEFAULT 0,")
							.append("costtime").append(" INTEGER, ")
							.append("etag").append(" TEXT, ")
							.append("threadnum").append(" INTEGER DEFAULT 0,")
							.append("annotation").append(" TEXT, ")
							.append("annotationext").append(" TEXT, ")
							.append("extend_1").append(" INTEGER DEFAULT 0,  ")
							.append("extend_2").append(" INTEGER DEFAULT 0,  ")
							.append("extend_3").append(" INTEGER DEFAULT 0,  ")
							.append("extend_4").append(" INTEGER DEFAULT 0,  ")
							.append("extend_5").append(" INTEGER DEFAULT 0,  ")
							.append("extend_6").append(" INTEGER DEFAULT 0,  ")
							.append("versionname").append(" INTEGER DEFAULT 0,  ")
							.append("extend_7").append(" INTEGER DEFAULT 0,  ")
							.append("extend_8").append(" INTEGER DEFAULT 0,  ")
							.append("extend_9").append(" TEXT DEFAULT 0, ")
							.append("startpos1").append(" TEXT DEFAULT 0,  ")
							.append("endpos1").append(" TEXT DEFAULT -1,  ")
							.append("writepos1").append(" TEXT DEFAULT 0,  ")
							.append("startpos2").append(" TEXT DEFAULT 0,  ")
							.append("endpos2").append(" TEXT DEFAULT -1,  ")
							.append("writepos2").append(" TEXT DEFAULT 0,  ")
							.append("startpos3").append(" TEXT DEFAULT 0,  ")
							.append("endpos3").append(" TEXT DEFAULT -1,  ")
							.append("writepos3").append(" INTEGER DEFAULT 0,  ")
							.append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
							.append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
							.append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
							.append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
							.append("second_extend_5").append(" INTEGER DEFAULT -1, ")
							.append("second_extend_6").append(" TEXT, ")
							.append("second_extend_7").append(" TEXT, ")
							.append("second_extend_8").append(" TEXT, ")
							.append("second_extend_9").append(" TEXT, ")
							.append("second_extend_10").append(" TEXT,")
							.append("ext_flag").append("  LONG DEFAULT 0,")
							.append("download_operations").append("  TEXT ")
							.append(");")
							.toString());
				}catch(Exception e) {
					LogUtils.t("ZHTAG", "create table error 1, "+e.getMessage());
					e.printStackTrace();
				}
				try {
					//set cache size to 4096 pages
					DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
				} catch (Exception e) {
					LogUtils.t("ZHTAG", "create table error 2, "+e.getMessage());
					e.printStackTrace();
				}
			} else{

				// For a file database the table is created only when absent, and only then seeded,
				// so an existing table is never filled a second time.
				boolean exist = false;
				try {
					exist = DBUtils.exist(db, "download");
				} catch (Exception e1) {
					LogUtils.t("ZHTAG", "create table error 3, "+e1.getMessage());
					e1.printStackTrace();
				}

				if(!exist){
					try {
						DBUtils.execSQL(db, new StringBuffer()
								.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
								.append("id").append(" INTEGER PRIMARY KEY, ")
								.append("url").append(" TEXT, ")
								.append("filename").append(" TEXT, ")
								.append("filefolderpath").append(" TEXT, ")
								.append("totalsize").append(" LONG, ")
								.append("downloadsize").append(" LONG, ")
								.append("downloadedsize").append(" LONG, ")
								.append("status").append(" BYTE, ")
								.append("supportresume").append(" INTEGER, ")
								.append("createdate").append(" INTEGER, ")
								.append("donedate").append(" INTEGER, ")
								.append("referer").append(" TEXT DEFAULT '', ")
								.append("flag").append(" INTEGER DEFAULT 0,")
								.append("costtime").append(" INTEGER, ")
								.append("etag").append(" TEXT, ")
								.append("threadnum").append(" INTEGER DEFAULT 0,")
								.append("annotation").append(" TEXT, ")
								.append("annotationext").append(" TEXT, ")
								.append("extend_1").append(" INTEGER DEFAULT 0,  ")
								.append("extend_2").append(" INTEGER DEFAULT 0,  ")
								.append("extend_3").append(" INTEGER DEFAULT 0,  ")
								.append("extend_4").append(" INTEGER DEFAULT 0,  ")
								.append("extend_5").append(" INTEGER DEFAULT 0,  ")
								.append("extend_6").append(" INTEGER DEFAULT 0,  ")
								.append("versionname").append(" INTEGER DEFAULT 0,  ")
								.append("extend_7").append(" INTEGER DEFAULT 0,  ")
								.append("extend_8").append(" INTEGER DEFAULT 0,  ")
								.append("extend_9").append(" TEXT DEFAULT 0, ")
								.append("startpos1").append(" TEXT DEFAULT 0,  ")
								.append("endpos1").append(" TEXT DEFAULT -1,  ")
								.append("writepos1").append(" TEXT DEFAULT 0,  ")
								.append("startpos2").append(" TEXT DEFAULT 0,  ")
								.append("endpos2").append(" TEXT DEFAULT -1,  ")
								.append("writepos2").append(" TEXT DEFAULT 0,  ")
								.append("startpos3").append(" TEXT DEFAULT 0,  ")
								.append("endpos3").append(" TEXT DEFAULT -1,  ")
								.append("writepos3").append(" INTEGER DEFAULT 0,  ")
								.append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
								.append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
								.append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
								.append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
								.append("second_extend_5").append(" INTEGER DEFAULT -1, ")
								.append("second_extend_6").append(" TEXT, ")
								.append("second_extend_7").append(" TEXT, ")
								.append("second_extend_8").append(" TEXT, ")
								.append("second_extend_9").append(" TEXT, ")
								.append("second_extend_10").append(" TEXT,")
								.append("ext_flag").append("  LONG DEFAULT 0,")
								.append("download_operations").append("  TEXT ")
								.append(");")
								.toString());
						// A newly created file table is seeded with every row of the public
						// database that DownloadproviderHelper exposes, provided that database has
						// a download table.
						if(DownloadproviderHelper.getGetPublicDb() != null && DBUtils.exist(DownloadproviderHelper.getGetPublicDb().getPublicDB(), "download")){
							Cursor cursor = null;
							try {
								cursor = DBUtils.query(DownloadproviderHelper.getGetPublicDb().getPublicDB(), "download", null, null);
								if(cursor != null){
									DBUtils.beginTransaction(db);
									while (cursor.moveToNext()) {
										ContentValues values = DLConvertTools.cursor2ContentValues(cursor);
										DBUtils.insert(db, "download", values);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if(cursor != null){
									cursor.close();
								}
								try {
									DBUtils.endTransaction(db);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}catch(Exception e) {
						LogUtils.t("ZHTAG", "create table error 4, "+e.getMessage());
						e.printStackTrace();
					}
				}

				try {
					//set cache size to 4096 pages
					DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
				} catch (Exception e) {
					LogUtils.t("ZHTAG", "create table error 5, "+e.getMessage());
					e.printStackTrace();
				}
			}
		}

		/**
		 * Rebuilds the table under the current schema: rename the old table, create the new one,
		 * copy every old row into it, then drop the renamed table. These steps share one outer
		 * try, so a failure in the rename or the create skips the copy and the drop.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
			DBUtils.execSQL(db, "ALTER TABLE download RENAME TO download_temp;");
			StringBuffer sb = new StringBuffer()
			.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
			.append("id").append(" INTEGER PRIMARY KEY, ")
			.append("url").append(" TEXT, ")
			.append("filename").append(" TEXT, ")
			.append("filefolderpath").append(" TEXT, ")
			.append("totalsize").append(" LONG, ")
			.append("downloadsize").append(" LONG, ")
			.append("downloadedsize").append(" LONG, ")
			.append("status").append(" BYTE, ")
			.append("supportresume").append(" INTEGER, ")
			.append("createdate").append(" INTEGER, ")
			.append("donedate").append(" INTEGER, ")
			.append("referer").append(" TEXT DEFAULT '', ")
			.append("flag").append(" INTEGER DEFAULT 0,")
			.append("costtime").append(" INTEGER, ")
			.append("etag").append(" TEXT, ")
			.append("threadnum").append(" INTEGER DEFAULT 0,")
			.append("annotation").append(" TEXT, ")
			.append("annotationext").append(" TEXT, ")
			.append("extend_1").append(" INTEGER DEFAULT 0,  ")
			.append("extend_2").append(" INTEGER DEFAULT 0,  ")
			.append("extend_3").append(" INTEGER DEFAULT 0,  ")
			.append("extend_4").append(" INTEGER DEFAULT 0,  ")
			.append("extend_5").append(" INTEGER DEFAULT 0,  ")
			.append("extend_6").append(" INTEGER DEFAULT 0,  ")
			.append("versionname").append(" INTEGER DEFAULT 0,  ")
			.append("extend_7").append(" INTEGER DEFAULT 0,  ")
			.append("extend_8").append(" INTEGER DEFAULT 0,  ")
			.append("extend_9").append(" TEXT DEFAULT 0, ")
			.append("startpos1").append(" TEXT DEFAULT 0,  ")
			.append("endpos1").append(" TEXT DEFAULT -1,  ")
			.append("writepos1").append(" TEXT DEFAULT 0,  ")
			.append("startpos2").append(" TEXT DEFAULT 0,  ")
			.append("endpos2").append(" TEXT DEFAULT -1,  ")
			.append("writepos2").append(" TEXT DEFAULT 0,  ")
			.append("startpos3").append(" TEXT DEFAULT 0,  ")
			.append("endpos3").append(" TEXT DEFAULT -1,  ")
			.append("writepos3").append(" INTEGER DEFAULT 0,  ")
			.append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
			.append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
			.append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
			.append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
			.append("second_extend_5").append(" INTEGER DEFAULT -1, ")
			.append("second_extend_6").append(" TEXT, ")
			.append("second_extend_7").append(" TEXT, ")
			.append("second_extend_8").append(" TEXT, ")
			.append("second_extend_9").append(" TEXT, ")
			.append("second_extend_10").append(" TEXT,")
			.append("ext_flag").append("  LONG DEFAULT 0,")
			.append("download_operations").append("  TEXT ")
			.append(");");
			DBUtils.execSQL(db, sb.toString());
			Cursor cursor = null;
			try {
				cursor = DBUtils.query(db, "download_temp", null, null);
				if(cursor != null){
					DBUtils.beginTransaction(db);
					while (cursor.moveToNext()) {
						ContentValues values = DLConvertTools.cursor2ContentValues(cursor);
						DBUtils.insert(db, "download", values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null){
					cursor.close();
				}
				try {
					DBUtils.endTransaction(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			DBUtils.execSQL(db, "DROP TABLE download_temp;");
			}catch(Exception e) {
				e.printStackTrace();
			}

			try {
				//set cache size to 4096 pages
				DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
			} catch (Exception e) {
				LogUtils.t("ZHTAG", "upgrate table error 1, "+e.getMessage());
				e.printStackTrace();
			}

		}

		/**
		 * Overridden because the default SQLiteOpenHelper.onDowngrade throws; opening a database
		 * with a higher stored version keeps its table as it is.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//nothing to do
		}

    }

	/**
	 * Forwards each call to DBUtils with a writable database from its DownloadDbOpenHelper; every
	 * method may throw, and the callers above catch it. The first call opens the database, and
	 * that is when onCreate or onUpgrade runs.
	 */
	public static class DatabaseHelper {
		DownloadDbOpenHelper openHelper;
		public DatabaseHelper(Context context, String dbName, int version, boolean inMemory){
			openHelper = new DownloadDbOpenHelper(context, dbName, null, version, inMemory);
		}

        /**
         * SQLiteOpenHelper caches the opened database, so repeated calls reuse one connection; for
         * the in-memory helper that cached database holds all the data.
         */
        public SQLiteDatabase getWritableDatabase() throws Exception{
        	return openHelper.getWritableDatabase();
        }
        
        /**
         * For an in-memory helper, closing discards every row.
         */
        public void close() {
        	openHelper.close();
        }
        
        public void execSQL(String sql) throws Exception {
        	DBUtils.execSQL(getWritableDatabase(), sql);
        }
        
        public int insert(String table, ContentValues values) throws Exception {
        	return (int) DBUtils.insert(getWritableDatabase(), table, values);
        }
        
        public int delete(String table, String where, String[] selectionArgs) throws Exception {
        	return DBUtils.delete(getWritableDatabase(), table, where, selectionArgs);
        }
        
        public int update(String table, ContentValues values, String where, String[] selectionArgs) throws Exception {
        	return DBUtils.update(getWritableDatabase(), table, values, where, selectionArgs);
        }
        
        public Cursor query(String sql) throws Exception {
        	return DBUtils.query(getWritableDatabase(), sql);
        }
        
        public Cursor query(String table, String[] columns, String where, String[] selectionArgs, String sortOrder) throws Exception {
        	return DBUtils.query(getWritableDatabase(), table, columns, where, selectionArgs, sortOrder);
        }

        public Cursor query(String table, String where, String orderBy) throws Exception {
        	return DBUtils.query(getWritableDatabase(), table, where, orderBy);
        }
        public void beginTransaction() throws Exception {
        	DBUtils.beginTransaction(getWritableDatabase());
        }
        public void endTransaction() throws Exception {
        	DBUtils.endTransaction(getWritableDatabase());
        }
    }
	
	

	/**
	 * Single static listener, called after addTask and after updateTask when notifyChange is true;
	 * while it is null, no one is told.
	 */
	static DataChangeListener listener;
	
	static void notifyDataChanged() {
		if(listener != null){
			listener.notifyChange();
		}
	}
	
	interface DataChangeListener {
		
		void notifyChange();
		
	}
}
