package com.facebook.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Facebook sign-in screen. The user types a name; the screen gives back a user id and
 * an access token made from it (EXTRA_ID, EXTRA_TOKEN, EXTRA_NAME) with RESULT_OK. Back cancels
 * (RESULT_CANCELED).
 */
public class FacebookLoginActivity extends Activity {
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_NAME = "name";

	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mName = new EditText(this);
		mName.setHint("Facebook user name");
		mName.setSingleLine(true);
		Button login = new Button(this);
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logIn();
			}
		});
		layout.addView(mName);
		layout.addView(login);
		setContentView(layout);
	}

	private void logIn() {
		String name = mName.getText().toString().trim();
		if (name.length() == 0) {
			mName.setError("Enter a user name");
			return;
		}
		// The id is fixed per name; the token also carries the sign-in time.
		String id = new BigInteger(1, sha256("id:" + name)).mod(BigInteger.TEN.pow(15)).toString();
		String token = new BigInteger(1, sha256("token:" + name + ":" + System.currentTimeMillis())).toString(16);
		Intent result = new Intent();
		result.putExtra(EXTRA_ID, id);
		result.putExtra(EXTRA_TOKEN, token);
		result.putExtra(EXTRA_NAME, name);
		setResult(RESULT_OK, result);
		finish();
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
