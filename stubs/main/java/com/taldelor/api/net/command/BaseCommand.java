package com.taldelor.api.net.command;

/**
 * Stand-in for the Taldelor chat SDK's command base: a named request to the server. A command that
 * needs a key is sent encrypted once its session key is set.
 */
public class BaseCommand {
	private final String mCommand;
	private byte[] mKey;

	public BaseCommand(String command) {
		mCommand = command;
	}

	public boolean needsKey() {
		return false;
	}

	public int getPriority() {
		return 0;
	}

	public boolean isEncrypted() {
		return needsKey() && mKey != null;
	}

	public void setKey(byte[] key) {
		mKey = key;
	}

	protected byte[] getKey() {
		return mKey;
	}
}
