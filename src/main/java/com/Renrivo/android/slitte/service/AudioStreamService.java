package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Plays the site's radio stream (START_STREAM with INTENT_EXTRA_STREAM_URL) until STOP_STREAM, and
 * tells the app each change (OnAudioStreamStatusChangedEvent).
 */
public class AudioStreamService extends Service {

	public static final String ACTION_START = "com.Renrivo.android.slitte.START_STREAM";
	public static final String ACTION_STOP = "com.Renrivo.android.slitte.STOP_STREAM";

	private MediaPlayer m_player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) {
		String url = _intent != null ? _intent.getStringExtra("INTENT_EXTRA_STREAM_URL") : null;
		if (_intent != null && ACTION_START.equals(_intent.getAction()) && url != null) {
			play(url);
		} else {
			stop();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void play(String _url) {
		release();
		m_player = new MediaPlayer();
		m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer _mp) {
				_mp.start();
				setPlaying(true);
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer _mp, int _what, int _extra) {
				stop();
				stopSelf();
				return true;
			}
		});
		try {
			m_player.setDataSource(_url);
			m_player.prepareAsync();
		} catch (Exception e) {
			Logger.e(e);
			stop();
			stopSelf();
		}
	}

	private void stop() {
		release();
		setPlaying(false);
	}

	private void release() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}

	private static void setPlaying(boolean _playing) {
		SlitteApp.setIsPlayStream(_playing);
		EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(_playing));
	}

	@Override
	public void onDestroy() {
		if (m_player != null) {
			stop();
		}
		super.onDestroy();
	}
}
