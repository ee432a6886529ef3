package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the app's start sound (the raw resource "appstart", if the app has one) once.
 */
public class AppStartAudioService extends Service {

	private MediaPlayer m_player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) {
		int sound = getResources().getIdentifier("appstart", "raw", getPackageName());
		if (m_player == null && sound != 0) {
			m_player = MediaPlayer.create(this, sound);
		}
		if (m_player == null) {
			stopSelf();
		} else if (!m_player.isPlaying()) {
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer _mp) {
					stopSelf();
				}
			});
			m_player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		super.onDestroy();
	}
}
