/*
 * Runs its Task on the browser background executor; task must be set before it runs.
 */
package com.tencent.mtt.browser.push.service;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.task.Task;

class TaskRunnable extends BrowserExecutorSupplier.BackgroundRunable {
	Task task;

	@Override
	public void doRun() {
		task.run();
	}

}
