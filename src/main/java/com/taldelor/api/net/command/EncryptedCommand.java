/*
 * Defines a command whose body is encrypted with its key. needsKey always returns true. encrypt
 * passes the content through SecurityUtil with getKey() when isEncrypted is true and returns it
 * unchanged otherwise. The CommandCallback hooks do nothing, parseResponse accepts any response
 * and priority is 0. A TaldelorRequestFuture can be attached and read back.
 */
package com.taldelor.api.net.command;

import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.utils.SecurityUtil;

import java.io.InputStream;

public class EncryptedCommand extends BaseCommand implements CommandCallback {
	private static int STATUS_OK = 200;
	private static int STATUS_MULTIPLE_CHOICES = 300;
	private static int STATUS_TOO_MANY_REDIRECTS = 310;
	private static int STATUS_SERVER_ERROR = 500;
	private static int STATUS_FORBIDDEN = 403;
	private static int STATUS_PAYMENT_REQUIRED = 402;
	private static int STATUS_UNAUTHORIZED = 401;
	private static int STATUS_NOT_FOUND = 404;

	private static int PROTOCOL_VERSION = 1;
	
	public static String uidKey = "UID";
	public static String ukeyKey = "UKEY";
	public static String paramTypeKey = "ParamType";
	private TaldelorRequestFuture requestFuture;

	public EncryptedCommand(String command) {
		super(command);
	}

	@Override
	public boolean parseResponse(InputStream is, long length)
	{
		// Ignores the stream and the length and always reports success.
		return true;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStatus(int status)
	{
	}

	@Override
	public void onComplete()
	{
	}
	
	@Override
	public final boolean needsKey() {
		return true;
	}

	public final TaldelorRequestFuture getRequestFuture() {
		return requestFuture;
	}

	public final void setRequestFuture(TaldelorRequestFuture requestFuture) {
		this.requestFuture = requestFuture;
	}

	@Override
	public int getPriority()
	{
		return 0;
	}
	
	@Override
	public boolean isEncrypted()
	{
		// Defers entirely to BaseCommand, so encrypt's branch depends on the inherited setting.
		return super.isEncrypted();
	}
	
	public final byte[] encrypt(byte[] content) throws Exception {
		if (isEncrypted()) {
			// Both the key and the encryption flag come from BaseCommand.
			return SecurityUtil.encrypt(getKey(), content);
		}
		return content;
	}
}
