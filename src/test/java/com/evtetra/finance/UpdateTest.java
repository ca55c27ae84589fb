/*
 * Tests the version check service and the network notice. startUpdate raises the stub server's
 * version to 2, runs the update service once and opens the UpdateActivity it starts. Pressing YES
 * in that screen's dialog starts a download, and the outcome depends on whether the downloaded
 * archive is signed like the installed app. @After puts the version back to 1, since the server is
 * a static shared by every test class in the JVM.
 */
package com.evtetra.finance;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.evtetra.finance.activity.UpdateActivity;
import com.evtetra.finance.service.UpdateService;
import com.evtetra.finance.stub.StubServer;
import com.evtetra.finance.utils.FileUtils;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.view.NumberProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.evtetra.finance.TestSupport.toast;
import static com.evtetra.finance.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-30: the version check with its download, and the network-lost notice. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final StubServer server = TestSupport.server;

	@After
	public void sameVersion() {
		server.state.version = 1;
	}

	@Test
	public void newerVersionDownloadsWithProgressAndOpensTheInstaller() {
		UpdateActivity update = startUpdate();
		Signature signature = new Signature("0a0b0c");
		// The installed app and the archive at the expected download path get the same signature,
		// so this download is expected to open the installer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
		File apk = new File(FileUtils.getAppFolder(), "finance_APK_2.0.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[]{signature};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

		ShadowDialog.getLatestDialog().findViewById(R.id.YES).performClick();
		NumberProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar);
		// The activity finishes once the download has ended, and the bar must then stand at 100.
		waitFor(update::isFinishing);
		assertEquals(100, bar.getProgress());
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer is opened with a view intent on the downloaded file's URI, and the file
		// must not be empty.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aDownloadNotSignedLikeTheAppIsNotInstalled() {
		UpdateActivity update = startUpdate();
		ShadowDialog.getLatestDialog().findViewById(R.id.YES).performClick();
		waitFor(update::isFinishing);
		// No archive info is registered for the download here, so the test expects no install
		// intent and the download-fail toast instead.
		assertNull(shadowOf(update).getNextStartedActivity());
		assertEquals(app.getString(R.string.download_fail), toast());
	}

	@Test
	public void sameVersionOpensNothingAndIsRemembered() {
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// With the server at version 1, the service is expected to store 1 under VersionCode and
		// start no activity.
		waitFor(() -> new StoreHelper(app).getInteger("VersionCode") == 1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void losingTheNetworkShowsTheNotice() {
		// The first broadcast comes while the shadow still reports an active network, so no toast
		// is expected. After the network is cleared, the same broadcast must bring the
		// no-connection toast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(toast());
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> toast() != null);
		assertEquals(app.getString(R.string.no_connection), toast());
	}

	private UpdateActivity startUpdate() {
		server.state.version = 2;
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// Polls with peek so the intent stays queued, then takes it with getNextStartedActivity
		// and builds the activity from it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}
}
