package com.taldelor.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.media.WhineMode;
import com.taldelor.api.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Taldelor chat and voice SDK's per-user API. Requests go to the in-process
 * TaldelorServer; every listener callback is posted to the main looper, so it comes after the call
 * returns. Voice is 8 kHz 16-bit mono PCM: the stand-in recorder gives silence for the time between
 * startTalkTo and stopTalk (measured on SystemClock.uptimeMillis), and the stand-in player takes as
 * long as the data lasts.
 */
public class TaldelorAPI {
	private static final String TAG = "TaldelorAPI";
	private static final int BYTES_PER_MS = 16;
	private static final int PLAY_TICK_MS = 200;
	private static final int DOWNLOAD_CHUNK = 4096;
	private static final int ERR_TIME_LIMIT = 504;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final String mAppKey;
	private final String mUsername;
	private final TaldelorServer mServer;
	private final List<TaldelorLoginListener> mLoginListeners = new CopyOnWriteArrayList<TaldelorLoginListener>();
	private final List<TaldelorChatListener> mChatListeners = new CopyOnWriteArrayList<TaldelorChatListener>();
	private final List<TaldelorRoomListener> mRoomListeners = new CopyOnWriteArrayList<TaldelorRoomListener>();

	private TaldelorTargetable mTalkTarget;
	private WhineMode mTalkMode;
	private boolean mTalkRealTime;
	private long mTalkStart;
	private long mTalkMax;
	private final Runnable mTalkLimit = new Runnable() {
		@Override
		public void run() {
			endTalk(ERR_TIME_LIMIT);
		}
	};

	TaldelorAPI(String appKey, String username, TaldelorServer server) {
		mAppKey = appKey;
		mUsername = username;
		mServer = server;
	}

	public String getUsername() {
		return mUsername;
	}

	public void addLoginListener(TaldelorLoginListener l) {
		mLoginListeners.add(l);
	}

	public void addChatListener(TaldelorChatListener l) {
		mChatListeners.add(l);
	}

	public void addRoomListener(TaldelorRoomListener l) {
		mRoomListeners.add(l);
	}

	public void removeAllChatListener() {
		mChatListeners.clear();
	}

	public boolean isOnline() {
		return mServer.isOnline(this);
	}

	/** The stand-in server keeps no passwords: any non-empty user name logs in. */
	public void login(String password) {
		final int code = mServer.login(this);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorLoginListener l : mLoginListeners) {
					l.onLogin(mAppKey, mUsername, code);
				}
			}
		});
	}

	public void logout() {
		if (mTalkTarget != null) {
			mMain.removeCallbacks(mTalkLimit);
			mTalkTarget = null;
		}
		final int code = mServer.logout(this);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorLoginListener l : mLoginListeners) {
					l.onLogout(mAppKey, mUsername, code);
				}
			}
		});
	}

	public void enterRoom(final TaldelorRoom room) {
		final int code = mServer.enterRoom(this, room.getRoomID());
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorRoomListener l : mRoomListeners) {
					l.onEnterRoom(mAppKey, mUsername, room, null, code);
				}
			}
		});
	}

	public void leaveRoom(final TaldelorRoom room) {
		final int code = mServer.leaveRoom(this, room.getRoomID());
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorRoomListener l : mRoomListeners) {
					l.onLeaveRoom(mAppKey, mUsername, room, code);
				}
			}
		});
	}

	public void sendMessageToTarget(final TaldelorMessage message) {
		final int code = mServer.send(this, message);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorChatListener l : mChatListeners) {
					l.onSendMessage(mAppKey, mUsername, message, code);
				}
			}
		});
	}

	/** Called by the server for a message to this user; sender is the sending user's name. */
	void receive(final String sender, final TaldelorMessage message) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorChatListener l : mChatListeners) {
					l.onReceiveMessage(mAppKey, sender, message);
				}
			}
		});
	}

	/** Starts recording for target; it stops at stopTalk, or at maxMillis with error 504. */
	public void startTalkTo(final TaldelorTargetable target, final WhineMode mode, final boolean realTime, long maxMillis) {
		if (target == null || mTalkTarget != null) {
			Log.e(TAG, "startTalkTo: no target, or already talking");
			return;
		}
		if (!isOnline()) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					for (TaldelorChatListener l : mChatListeners) {
						l.onStopTalkTo(mAppKey, mUsername, target, mode, realTime, null, 0,
								TaldelorServer.ERR_NOT_LOGGED_IN);
					}
				}
			});
			return;
		}
		mTalkTarget = target;
		mTalkMode = mode;
		mTalkRealTime = realTime;
		mTalkMax = maxMillis;
		mTalkStart = SystemClock.uptimeMillis();
		mMain.postDelayed(mTalkLimit, maxMillis);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorChatListener l : mChatListeners) {
					l.onStartTalkTo(mAppKey, mUsername, target, mode, realTime);
				}
			}
		});
	}

	public void stopTalk() {
		if (mTalkTarget != null) {
			endTalk(TaldelorServer.OK);
		}
	}

	private void endTalk(final int code) {
		mMain.removeCallbacks(mTalkLimit);
		final TaldelorTargetable target = mTalkTarget;
		final WhineMode mode = mTalkMode;
		final boolean realTime = mTalkRealTime;
		final long duration = Math.min(SystemClock.uptimeMillis() - mTalkStart, mTalkMax);
		mTalkTarget = null;
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		voice.write(new byte[(int) (duration * BYTES_PER_MS)], 0, (int) (duration * BYTES_PER_MS));
		final TaldelorVoiceMessage message = new TaldelorVoiceMessage(UUID.randomUUID().toString(),
				TimeUtil.getCurrentTime(), target, new TaldelorUser(mUsername));
		message.setVoiceData(voice);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				for (TaldelorChatListener l : mChatListeners) {
					l.onStopTalkTo(mAppKey, mUsername, target, mode, realTime, message, duration, code);
				}
			}
		});
	}

	/** Plays the voice data: onPlayStart, onPlaying as it goes, onPlayStop when it has lasted its length. */
	public void startPlayStream(InputStream in, final TaldelorStreamPlayListener listener) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[DOWNLOAD_CHUNK];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.e(TAG, "startPlayStream", e);
		}
		final long length = data.size() / BYTES_PER_MS;
		final long start = SystemClock.uptimeMillis();
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayStart();
				mMain.post(new Runnable() {
					@Override
					public void run() {
						long played = SystemClock.uptimeMillis() - start;
						if (played >= length) {
							listener.onPlayStop();
						} else {
							listener.onPlaying(played * 100f / length);
							mMain.postDelayed(this, Math.min(PLAY_TICK_MS, length - played));
						}
					}
				});
			}
		});
	}

	/** Downloads stored voice data by its URL; the result comes to the listener. */
	public void downloadRes(final String url, final String path, final TaldelorProgressListener listener)
			throws IOException {
		if (url == null) {
			throw new IOException("no download url");
		}
		final byte[] data = mServer.download(url);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					listener.onDownloadRes(mAppKey, mUsername, url, path, TaldelorServer.ERR_NOT_FOUND);
					return;
				}
				for (int off = 0; off < data.length; off += DOWNLOAD_CHUNK) {
					int len = Math.min(DOWNLOAD_CHUNK, data.length - off);
					listener.onProgressUpdate(mAppKey, mUsername, url, path, data.length, off + len, data, off, len);
				}
				listener.onDownloadRes(mAppKey, mUsername, url, path, TaldelorServer.OK);
			}
		});
	}
}
