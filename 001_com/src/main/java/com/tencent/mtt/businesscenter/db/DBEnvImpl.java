/*
 * Supplies the database layer with environment details and failure-reporting hooks. It names the
 * per-user database file after the current account, and turns database execution, upgrade and
 * cross-process failures into statistics events. Every reporting method first checks
 * isBetaVersion, so other builds report nothing; each one builds a string map holding a stack
 * trace and passes it to StatManager. showDatabaseDialog posts a one-button message dialog to the
 * main thread, and the database lifecycle callbacks do nothing.
 */
package com.tencent.mtt.businesscenter.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.db.DBUpgradeInfo;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.common.dao.IDBEnv;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.common.dao.query.Query;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;
import java.util.Map;
import com.tencent.xiafan.R;

/**
 * Registers this class as the implementation of the IDBEnv extension.
 */
@ExtensionImpl(extension = IDBEnv.class, createMethod = CreateMethod.NEW)
public final class DBEnvImpl implements IDBEnv {

	@Override
	public String getUserDbName() {
		// The account service is looked up on each call, so the name follows whichever user is
		// current at that moment.
		String currentUser = QBContext.getInstance().getService(IAccountService.class).getCurrentUser(ContextHolder.getAppContext());
		// For a current user "u1" the file is "u1.db"; string concatenation would turn a null user
		// into "null.db".
		return currentUser + ".db";
	}

	@Override
	public boolean isBetaVersion() {
		// 是否调试包
		return QBContext.getInstance().getService(IHostService.class).isBetaVersion();
	}

	@Override
	public void onDbExecException(AsyncOperation sqlOperation, Throwable throwable, Exception e) {
		// Details are gathered only in beta builds; in other builds the failure is not reported.
		if (isBetaVersion()) {
			String trace = StringUtils.getExceptionTrace(throwable);
			StringBuffer logBuffer = new StringBuffer();
			AsyncOperation.OperationType opType = sqlOperation.getType();
			logBuffer.append("operation type : ").append(opType).append(" table : ");
			// A list query carries its table through the DAO of its Query parameter, so that is
			// tried before the operation's own dao field, which may be null.
			if (opType == AsyncOperation.OperationType.QueryList && sqlOperation.getParameter() instanceof Query) {
				logBuffer.append(((Query) sqlOperation.getParameter()).getDao().getTableName());
			} else if (sqlOperation.dao != null) {
				logBuffer.append(sqlOperation.dao.getTableName());
			}
			// CRLF separates the operation and table header from the stack trace inside the single
			// key1 value.
			logBuffer.append("\r\n").append(trace);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("type", "dbExecException");
			paramMap.put("key1", logBuffer.toString());
			// The second exception is optional; when it is null, key2 is left out of the map.
			if (e != null) {
				paramMap.put("key2", StringUtils.getExceptionTrace(e));
			}
			StatManager.getInstance().statDevEvent("MTT_DEV_DEBUG_ACTION", paramMap);
		}
	}

	@Override
	public void showDatabaseDialog() {
		// Android views must be created on the main thread, so the dialog is built inside a task
		// posted there; callers may be on any thread.
		BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

			public void run() {
				DialogBuilder builder = new DialogBuilder();
				// No title, and a single button whose id is 1.
				builder.setMessage(ResourceUtils.getString(R.string.dbDialogMessage)).setTitle((String) null).addButton(
						R.string.dbDialogButton, 1).show();
			}
		});
	}

	@Override
	public void onOtherProcessException(Throwable throwable) {
		if (isBetaVersion()) {
			// The throwable argument is not used here; the recorded stack is that of a fresh
			// Exception, which is the call path that reached this method.
			Exception exception = new Exception();
			String trace = StringUtils.getExceptionTrace(exception);
			StringBuffer logBuffer = new StringBuffer().append(trace);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The process name shows which process hit the exception.
			paramMap.put("process-name", ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext()));
			paramMap.put("stack", logBuffer.toString());
			StatManager.getInstance().statEvent("MTT_SQLITE_OTHER_PROCESS_EXCEPTION", paramMap);
		}
	}

	@Override
	public void onPublicDbUpgradeException(int oldVersion, int newVersion, Exception e) {
		if (isBetaVersion()) {
			String trace = StringUtils.getExceptionTrace(e);
			StringBuffer logBuffer = new StringBuffer().append(trace);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("stack", logBuffer.toString());
			paramMap.put("DB name", "Public DB");
			// The version change is written as old->new, so 3 and 5 give "3->5".
			paramMap.put("DB version", oldVersion + "->" + newVersion);
			// The table under upgrade is read from the static field shared with the upgrade code;
			// null becomes an empty string, so no map value is null.
			paramMap.put("Table name", DBUpgradeInfo.currentTableName == null ? "" : DBUpgradeInfo.currentTableName);

			StatManager.getInstance().statEvent("MTT_SQLITE_UPGRADE_EXCEPTION", paramMap);
		}
	}

	@Override
	public void onUpgradeException(Throwable throwable) {
		if (isBetaVersion()) {
			String trace = StringUtils.getExceptionTrace(throwable);
			StringBuffer logBuffer = new StringBuffer().append(trace);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("stack", logBuffer.toString());
			// Uses the same event name as the public and user database variants, but sends only
			// the stack, with no database name, version or table.
			StatManager.getInstance().statEvent("MTT_SQLITE_UPGRADE_EXCEPTION", paramMap);
		}
	}

	@Override
	public void onUserDbUpgradeException(int oldVersion, int newVersion, Exception e) {
		if (isBetaVersion()) {
			String trace = StringUtils.getExceptionTrace(e);
			StringBuffer logBuffer = new StringBuffer().append(trace);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("stack", logBuffer.toString());
			// Differs from the public database variant only in the "DB name" value.
			paramMap.put("DB name", "User DB");
			paramMap.put("DB version", oldVersion + "->" + newVersion);
			paramMap.put("Table name", DBUpgradeInfo.currentTableName == null ? "" : DBUpgradeInfo.currentTableName);
			StatManager.getInstance().statEvent("MTT_SQLITE_UPGRADE_EXCEPTION", paramMap);
		}
	}

	/**
	 * The lifecycle hooks below are required by IDBEnv and do nothing here.
	 */
	@Override
	public void onDatabaseCreated(SQLiteDatabase db) {
	}

	@Override
	public void onDatabaseOpened(SQLiteDatabase db) {
	}

	@Override
	public void onDatabaseUpgrading(SQLiteDatabase db) {
	}

	@Override
	public void onDatabaseUpgraded(SQLiteDatabase db) {
	}

	@Override
	public void onDatabaseClosed(SQLiteDatabase db) {
	}
}
