/*
 * Checks that UpdateTask, pointed at a local port where nothing listens, reports only its start
 * and its cancellation to its responder, with no progress and no finish. ServerSocket(0) takes a
 * free port, and closing it leaves the port unbound. The responder records each report in the
 * order it arrives, and the test waits for two reports before comparing the whole list.
 */
package com.zaltadex.cds.tasks;

import static org.junit.Assert.assertEquals;

import com.zaltadex.cds.AppHarness;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app update download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

	@Test
	public void anUpdateWhoseThreeDownloadsFailIsNotReportedAsFinished() throws Exception {
		// a host where nothing listens
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final List<String> reports = new ArrayList<String>();
		new UpdateTask(new UpdateTask.UpdateTaskResponder() {
			@Override
			public void updateStarted() {
				reports.add("started");
			}

			@Override
			public void updateInProgress(long received, long total) {
				reports.add("progress");
			}

			@Override
			public void updateFinished() {
				reports.add("finished");
			}

			@Override
			public void updateCanceled() {
				reports.add("canceled");
			}
		}, "http://localhost:" + closed.getLocalPort() + "/update.apk", RuntimeEnvironment.getApplication()).execute();

		// Waits until two reports have arrived, then requires exactly "started" followed by
		// "canceled".
		AppHarness.await("the update's end", () -> reports.size() == 2);
		assertEquals("[started, canceled]", reports.toString());
	}
}
