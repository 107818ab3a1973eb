/*
 * Checks that tapping the login button stores the SDK's user id, opens the game screen and closes
 * the login screen.
 */
package com.dalralor.yjcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalralor.yjcs.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcLoginActivityTest {

	@Test
	public void loginKeepsUserIdAndOpensGame() {
		UcLoginActivity login = Robolectric.buildActivity(UcLoginActivity.class).setup().get();
		// setup already ran onCreate, so the SDK is initialised; clearing the static id here means
		// only this click can set it.
		UcLoginActivity.suid = null;
		login.findViewById(R.id.loginbutton).performClick();
		assertNotNull(UcLoginActivity.suid);
		assertEquals(yjcs.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
