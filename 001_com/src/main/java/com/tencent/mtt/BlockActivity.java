/*
 * Full-screen, title-less activity that shows one blocking prompt chosen by the integer extra
 * "block_type" and then ends its own process. onCreate reads the type, and dispatchBlockType
 * routes it to the exit dialog, a tips dialog with a checkbox, an ad light window, or a permission
 * request. Tips-dialog button 100 and a granted permission both relaunch the intent carried in
 * "entrance_intent" through launchEntranceIntent, which only starts it when it resolves to an
 * activity in this app's own package. onDestroy releases the download receiver and permission
 * listener when they were set.
 */
package com.tencent.mtt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.boot.browser.ExitConfirmDialog;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.host.WindowHolder;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.io.File;

import com.tencent.xiafan.R;

public class BlockActivity extends QbActivityBase {

	public AlertDialog2 mTipsDialog = null;
	/**
	 * Holds the inverse of the checkbox at the moment a tips-dialog button is pressed; only button
	 * 100 stores it as "notify_again".
	 */
	boolean notifyAgain = false;
	/**
	 * Sent as the "collect_cpuinfo" extra of the relaunched entrance intent; starts false.
	 */
	boolean collectCpuInfo = false;
	/**
	 * Compared by the receiver with the completed download's id; the initial -1 differs from the
	 * receiver's default of 0 when that extra is missing.
	 */
	long downloadId = -1L;
	DownloadCompleteReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtils.checkIntent(getIntent());
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before content is set, so it comes before the
		// splash view is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SplashManager.getInstance().addBlockSplashView(this, this);
		// A missing extra reads as 0, which means nothing to show: the activity finishes and kills
		// its own process.
		int type = getIntent().getIntExtra("block_type", 0);
		if (type == 0) {
			finish();
			Process.killProcess(Process.myPid());
		} else {
			LogUtils.d("QbActivityBase", "onCreate type:" + type);
			dispatchBlockType(type, getIntent());
		}
	}

	/**
	 * Types 1 and 3 share the exit dialog, and 2 and 4 differ only in whether the checkbox is
	 * locked on. 5 opens the ad window and 6 asks for permissions. Any other value shows nothing
	 * and leaves the activity open.
	 */
	private void dispatchBlockType(int type, Intent intent) {
		switch(type) {
		case 2:
			showTipsDialog(false);
			break;
		case 4:
			showTipsDialog(true);
			break;
		case 5:
			Intent mIntent = (Intent) intent.getParcelableExtra("entrance_intent");
			launchAdWindow(mIntent);
			break;
		case 1:
		case 3:
			ExitConfirmDialog.getInstance().showExitDialog(this);
			break;
		case 6:
			this.showPermissionDialog();
			break;
		}
	}

	private void launchAdWindow(Intent entranceIntent) {
		// The entrance extras are copied into a new Bundle so the keys added below don't alter the
		// entrance intent; with no extras an empty Bundle is used.
		Bundle bundle = entranceIntent.getExtras() != null ? new Bundle(entranceIntent.getExtras()) : new Bundle();
		bundle.putString("entry_url", QBUrlUtils.normalizeUrl(entranceIntent.getDataString()));
		bundle.putBoolean("need_skin", false);
		WindowRequest windowRequest = new WindowRequest("qb://lightwindow/adcooperate").setOpenType(1).setExtras(bundle);
		QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);

		// Same teardown order as the tips dialog and the download receiver; System.exit follows
		// killProcess, which normally does not return.
		finish();
		Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * checked is true for block type 4: the box starts ticked and disabled and the row's click
	 * handler never toggles it, so notifyAgain comes out false.
	 */
	private void showTipsDialog(final boolean checked) {
		Context context = this;

		SkinManager.getInstance();
		DialogBuilder db = new DialogBuilder();
		db.setTitle(ResourceUtils.getString(R.string.block_tips_title));
		db.setPositiveText(ResourceUtils.getString(R.string.dialogPositive));
		db.setNegativeText(ResourceUtils.getString(R.string.dialogNegative));

		db.setMessage(ResourceUtils.getString(R.string.block_tips_message));
		db.setCancelable(true);
		db.setCanceledOnTouchOutside(false);
		mTipsDialog = db.create();
		// the click listener below dismisses the dialog itself
		mTipsDialog.setAutoDismiss(false);

		final QBCheckBox checkBox = new QBCheckBox(this);
		checkBox.setFocusable(false);

		if (checked) {
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
		} else {
			checkBox.setChecked(false);
		}

		// The row holds both the checkbox and its label, so a tap anywhere on it toggles the box.
		QBLinearLayout checkBoxLinearLayout = new QBLinearLayout(context);
		checkBoxLinearLayout.setFocusable(true);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;

		lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.block_tips_checkbox_margin_top);
		lp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.checkboxMarginLeft);
		checkBoxLinearLayout.setLayoutParams(lp);
		checkBoxLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The checkbox is sized to its own box dimensions; lp1 is later replaced with wrap_content
		// params for the label.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(checkBox.getBoxWidth(), checkBox.getBoxHeight());
		checkBoxLinearLayout.addView(checkBox, lp1);

		QBTextView checkBoxLabel = new QBTextView(context);
		checkBoxLabel.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.block_tips_label_padding_left),
				checkBoxLabel.getPaddingTop(), checkBoxLabel.getPaddingRight(),
				ResourceUtils.getDimensionPixelSize(R.dimen.block_tips_label_padding_bottom));

		checkBoxLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checked) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		});

		checkBoxLabel.setText(ResourceUtils.getString(R.string.block_tips_checkbox_text));
		checkBoxLabel.setTextColorNormalIds(R.color.textColorNormal);

		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		checkBoxLinearLayout.addView(checkBoxLabel, lp1);
		mTipsDialog.setCustomView(checkBoxLinearLayout);

		mTipsDialog.setOnButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mTipsDialog.dismiss();
				// Computed before branching, so both buttons set it, but only button 100 persists
				// it.
				notifyAgain = !checkBox.isChecked();
				if (view.getId() == 100) {
					// commit writes synchronously, so the value is stored before the process is
					// killed below.
					QBSharedPreferences
							.getContentProviderSharedPreferences(getApplicationContext(), "QQBrowser")
							.edit()
							.putBoolean("notify_again", notifyAgain).commit();
					launchEntranceIntent();
					Intent i = new Intent("com.tencent.QQBrowser.action.BDTIPS.network");
					ContextHolder.getAppContext().sendBroadcast(i);
					finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				} else if (view.getId() == 101) {
					finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			}
		});

		mTipsDialog.show();

		// Published through the static WindowHolder.dialog field so code outside this activity can
		// reach the dialog.
		WindowHolder.dialog = mTipsDialog;
	}


	/**
	 * If the permissions of createRequestInfo(4) are already all granted, the request is made with
	 * type 0; otherwise it uses type 4. The listener is the same either way.
	 */
	private void showPermissionDialog() {
		boolean hasSDPer = mPermissionManager.hasAllPermissions(PermissionUtils.createRequestInfo(4));
		LogUtils.d("QbActivityBase", "showPermissionDialog hasSDPer:" + hasSDPer);
		int permissionType = hasSDPer ? 0 : 4;
		requestPermission(permissionType);
	}

	/**
	 * Kept so onDestroy can unregister the listener added in requestPermission.
	 */
	PermissionRequestInfo permissionCheck;

	void requestPermission(int data) {
		permissionCheck = PermissionUtils.createRequestInfo(data);
		registerPermissionCheck(permissionCheck,new PermissionRequestInfo.PermissionListener() {
			@Override
			public void onPermissionRequestGranted(boolean ret) {
				// On grant, the entrance intent starts first and the app exits 2000 ms later on
				// the main looper; any throwable from finish or exitApp is caught and printed.
				launchEntranceIntent();
				Handler handler = new Handler(Looper.getMainLooper());

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							finish();
							ActivityUtils.exitApp();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}},2000);

			}

			@Override
			public void onPermissionRevokeCanceled() {
				// Cancelling exits right away without relaunching the entrance intent.
				finish();
				ActivityUtils.exitApp();
			}

			});
	}



	/**
	 * Any exception while reading or starting the intent is caught and printed, so callers
	 * continue to their exit steps.
	 */
	void launchEntranceIntent() {
		try {
			Intent entranceIntent = (Intent) getIntent().getParcelableExtra("entrance_intent");
			if (entranceIntent != null && isOwnActivity(entranceIntent)) {
				// Clears both URI-grant flags so the relaunch passes on no URI read or write
				// grants, then tags it with "from_bdtips".
				entranceIntent.setFlags(entranceIntent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				entranceIntent.putExtra("from_bdtips", true);
				entranceIntent.putExtra("collect_cpuinfo", collectCpuInfo);
				getApplicationContext().startActivity(entranceIntent);
				overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the intent resolves to an activity whose package equals this app's
	 * package, and then pins the intent to that exact component. A null resolution returns false.
	 */
	private boolean isOwnActivity(Intent intent) {
		ComponentName target = intent.resolveActivity(getPackageManager());
		if (target == null || !getPackageName().equals(target.getPackageName())) {
			return false;
		}
		intent.setComponent(target);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls are guarded because the receiver and the permission check are only set on
		// some paths.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		if (permissionCheck != null ) {
			unRegisterPermissionCheck(permissionCheck);
		}

	}

	/**
	 * On a DOWNLOAD_COMPLETE whose id equals activity.downloadId, starts an install view for the
	 * file named by download_apk_name in the public Download directory, then ends the process.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		BlockActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
				long downloadId = intent.getLongExtra("extra_download_id", 0L);
				if (activity.downloadId == downloadId) {
					String path = Environment.getExternalStoragePublicDirectory("Download").getAbsolutePath() + "/"
							+ activity.getResources().getString(R.string.download_apk_name);
					Intent intentInstall = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is required because the receiver's context may not be an activity.
					intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentInstall.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					context.startActivity(intentInstall);
					activity.finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}

			}
		}
	}

}
