/*
 * Checks that an INSTALL_REFERRER broadcast stores its "referrer" extra in the "noway" shared
 * preferences, and that a later broadcast replaces the earlier value.
 */
package com.fenrelix.maps.infa.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	private String sendReferrer(Application app, String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the stored value after idling the main looper, so the receiver has already run;
		// null means nothing was stored.
		return app.getSharedPreferences("noway", Context.MODE_PRIVATE).getString("referrer", null);
	}

	@Test
	public void installReferrerBroadcastStoresAndReplacesReferrer() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("utm_source=first", sendReferrer(app, "utm_source=first"));
		assertEquals("utm_source=second", sendReferrer(app, "utm_source=second"));
	}
}
