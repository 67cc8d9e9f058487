/*
 * Sends HttpsTask requests through the shared task scheduler and routes their outcome back to each
 * task's listener. send checks the POST data and hands the task to an IO-thread runnable, which
 * copies its settings into a WupTask, resolves its URL and queues it. One static ResultObserver
 * receives every completion or failure. It copies diagnostics onto the original HttpsTask and
 * calls onResponse, onSslError or onRequestError. Short path strings added with addPath record how
 * far each request got.
 */
package com.tencent.mtt.browser.openplatform.request;

import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.log.access.Logs;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class HttpsTaskManager
{

	/**
	 * One observer is shared by every task; it holds no per-request state and finds the original
	 * request through WupTask.getRequest.
	 */
	static ResultObserver resultObserver = new ResultObserver();

	/**
	 * A per-request timeout of 20 seconds, applied to each WupTask.
	 */
	static int timeoutMs = 20*1000;
	

	private static class ResultObserver implements TaskObserver
	{

		public ResultObserver()
		{

		}

        @Override
        public void onTaskCreated(Task task) {

        }

        @Override
        public void onTaskStarted(Task task) {

        }

        @Override
        public void onTaskProgress(Task task) {

        }

        @Override
        public void onTaskCompleted(final Task task)
        {
			final WupTask wupTask = (WupTask) task;
			final HttpsTask origTask = wupTask.getRequest();
			if (origTask == null)
			{
				return;
			}

			String ipAdress = wupTask.getTaskUrl();
			if (ipAdress.startsWith("http"))
			{
				ipAdress = ipAdress.substring(7, ipAdress.length());
			}
			origTask.setCurrentIP(ipAdress);

			origTask.addTaskPaths(wupTask.getTaskPaths());
			origTask.setExecuteRes((byte) 1);
			origTask.addPath("srs");
			origTask.addNetTime(wupTask.mNetTimeList);
			origTask.addThreadWaitTime(wupTask.mThreadWaitTime);

			// A reply with no response data counts as a failure with error -3001. It is sent
			// through onTaskFailed, which picks onRequestError or onSslError for the listener.
			final HttpsTaskResponse response = buildResponse(wupTask, origTask);
			if (response == null)
			{
				origTask.addPath("sde");
				origTask.setErrorCode(-3001);
				onTaskFailed(task);
            	return;
            }

			response.setOrglResponseData(wupTask.getResponseData());
			response.setEncodeName(wupTask.getEncodeName());
			// decode replaces the empty object from buildResponse with the parsed body; if parsing
			// fails, the listener receives that empty object.
			response.decode();
			final HttpsTaskListener listener = origTask.getListener();
			// Without a listener the reply is dropped after recording -3002.
			if (listener == null)
			{
				origTask.addPath("scn");
				origTask.setErrorCode(-3002);
            	return;
            }
			response.setHandleStartTime(System.currentTimeMillis());
			listener.onResponse(origTask, response);
			origTask.addPath("ssucc");
        }


        @Override
        public void onTaskFailed(final Task task) {
			final WupTask wupTask = (WupTask) task;
			final HttpsTask origTask = wupTask.getRequest();
			if (origTask == null)
			{
				return;
			}
			if(wupTask.mErrorCode != 0)
			{
				origTask.setErrorCode(wupTask.mErrorCode);
			}
			origTask.addTaskPaths(wupTask.getTaskPaths());
			origTask.setRequestType(wupTask.getRequestType());
			origTask.setNetworkStatus(task.getNetworkStatus());
			origTask.setFailedReason(task.getFailReason());
			origTask.addNetTime(wupTask.mNetTimeList);
			origTask.addThreadWaitTime(wupTask.mThreadWaitTime);
			final HttpsTaskListener listener = origTask.getListener();
			if (listener == null)
			{
				origTask.addPath("scn");
            	return;
            }

			origTask.addPath("sfail");
			origTask.setExecuteRes((byte) 0);
			Throwable error = task.getFailReason();
			// Only an SSLHandshakeException counts as an SSL error; every other failure reason,
			// including null, goes to onRequestError.
			if (error instanceof SSLHandshakeException)
			{
				listener.onSslError(origTask);	
			}
			else
			{
				listener.onRequestError(origTask);
			}
        }

        @Override
        public void onTaskExtEvent(Task task) {

        }
	}

	public static boolean send(HttpsTask task)
	{
		if (task == null)
		{
			return false;
		}

		task.setSendTime(System.currentTimeMillis());
		task.addPath("gsr");
		byte[] encodeData = null;
		// getPostData runs twice, and the second call encodes the body again for the bytes
		// actually sent. A null body fails the send with -1002 and returns false.
		if (task.getPostData() != null)
		{
			encodeData = task.getPostData();
		}

		if (encodeData == null)
		{
			task.addPath("see");
			task.setErrorCode(-1002);
			return false;
		}
		task.addPath("spo");
		dispatchTask(encodeData, task, 1);
		return true;
	}


	private static void dispatchTask(final byte[] data, final HttpsTask task, int priority)
	{
		BrowserExecutorSupplier.BackgroundRunable run = new BrowserExecutorSupplier.BackgroundRunable()
		{
			@Override
			public void doRun()
			{
				WupTask wupTask = new WupTask(data);
				wupTask.addObserver(resultObserver);
				wupTask.setTaskType(task.getType());
				wupTask.setRequest(task);
				wupTask.setPostRequest(true);
				wupTask.setTimeout(timeoutMs);
                // getUrl runs here on the IO thread, so URL signing happens off the caller's
                // thread.
                wupTask.setUrl(task.getUrl());
                wupTask.setForceSend(task.isForceSend());
                if(task.getNeedCloseConnection())
                	wupTask.setConnectionClose();
            	wupTask.setIsBackgroudTask(task.getIsBackGroudTask());
            	wupTask.setEncodeName(task.getEncodeName());
            	wupTask.mRequestName = task.getRequestName();

                task.addPath("art");
				// Records the moment the task is queued in mThreadWaitTime, which the observer
				// later copies onto the request.
				wupTask.mThreadWaitTime = System.currentTimeMillis();
				TaskScheduler.getInstance().addTask(wupTask);

				Logs.d("debugWUP", "do send new task");
				Logs.d("QBGameHttpsTaskProxy", "Task id:" + wupTask.mTaskId);
			}
		};
		BrowserExecutorSupplier.postForIoTasks(run);
	}


	/**
	 * Returns null when the WupTask has no response data. Otherwise it returns a response around
	 * an empty JSONObject with decode start and end times both taken here; the real body is parsed
	 * later by decode.
	 */
	public static HttpsTaskResponse buildResponse(WupTask wupTask, HttpsTask task)
	{
		if (wupTask.getResponseData() == null)
		{
			return null;
		}

		long start = System.currentTimeMillis();
		JSONObject json = new JSONObject();
		HttpsTaskResponse response = new HttpsTaskResponse(json);
		response.setDecodeStartTime(start);
		response.setDecodeEndTime(System.currentTimeMillis());

		return response;
	}
}
