package com.taldelor.api.bean;

/**
 * Stand-in for the Taldelor chat SDK's chat room, known by its id.
 */
public class TaldelorRoom implements TaldelorTargetable {
	private final long mRoomID;

	public TaldelorRoom(long roomId) {
		mRoomID = roomId;
	}

	public long getRoomID() {
		return mRoomID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TaldelorRoom && ((TaldelorRoom) o).mRoomID == mRoomID;
	}

	@Override
	public int hashCode() {
		return (int) (mRoomID ^ (mRoomID >>> 32));
	}
}
