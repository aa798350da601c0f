package com.pelvodex.paymentcenter.business;

import android.os.Bundle;

/**
 * Login events for the game: onLoginFinish gets login_state ("success"/"failed") with uname, uid,
 * token and session, or error; onLoginOut gets the logout JSON (loginOutCode, uid, uname).
 */
public interface onLoginListener {
	public void onLoginFinish(Bundle data);

	public void onLoginOut(String message);
}
