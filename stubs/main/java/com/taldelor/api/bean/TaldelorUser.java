package com.taldelor.api.bean;

/**
 * Stand-in for the Taldelor chat SDK's user, known by name.
 */
public class TaldelorUser implements TaldelorTargetable {
	private final String mName;

	public TaldelorUser(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TaldelorUser && String.valueOf(mName).equals(String.valueOf(((TaldelorUser) o).mName));
	}

	@Override
	public int hashCode() {
		return String.valueOf(mName).hashCode();
	}
}
