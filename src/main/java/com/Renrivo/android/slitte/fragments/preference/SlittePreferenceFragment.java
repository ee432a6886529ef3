package com.Renrivo.android.slitte.fragments.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;

/**
 * The settings screen: notifications, login, the radio stream and start sound options (saved in
 * the preferences the main screen reads), the developer options and the app's version.
 */
public class SlittePreferenceFragment extends PreferenceFragment {

	private CustomPreference m_prefLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_preference_pg, container, false);
		setPreferenceScreen(createPreferenceHierarchy());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLogin();
	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

		CustomPreferenceCategory category = new CustomPreferenceCategory(getActivity(), true, false, true);
		category.setTitle(getString(R.string.location_name));
		root.addPreference(category);

		CustomPreference notifications = new CustomPreference(getActivity(), true);
		notifications.setTitle(R.string.STR_SETTINGS_notification);
		notifications.setSummary(R.string.STR_SETTINGS_notification_summary);
		notifications.setIntent(new Intent(getActivity(), NewPushPreferenceActivity.class));
		category.addPreference(notifications);

		m_prefLogin = new CustomPreference(getActivity(), false);
		m_prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (LoginManager.getInstance().isLoggedIn()) {
					LoginManager.getInstance().logout(false);
				} else {
					LoginManager.getInstance().login(getActivity(), false);
				}
				updateLogin();
				return true;
			}
		});
		category.addPreference(m_prefLogin);

		if (!TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
			CustomPreferenceCategory audio = new CustomPreferenceCategory(getActivity(), true, true);
			audio.setTitle(R.string.STR_SETTINGS_AUDIO);
			root.addPreference(audio);
			audio.addPreference(checkBox("PREF_AUDIO_PLAY_ON_START", R.string.title_audio_play_on_start, false, false));
			audio.addPreference(checkBox("PREF_AUDIO_ONLY_ON_WIFI", R.string.title_audio_only_wifi, false, false));
			audio.addPreference(checkBox("PREF_AUDIO_PLAY_IN_BACKGROUND", R.string.title_audio_background, true, true));
		}

		CustomPreferenceCategory more = new CustomPreferenceCategory(getActivity(), true, true);
		more.setTitle(R.string.settings);
		root.addPreference(more);

		if (getResources().getIdentifier("appstart", "raw", getActivity().getPackageName()) != 0) {
			more.addPreference(checkBox("PREF_APP_START_SOUND_ENABLED", R.string.title_app_start_sound, true, false));
		}

		CustomPreference developer = new CustomPreference(getActivity(), true);
		developer.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
		developer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getFragmentManager().beginTransaction().replace(android.R.id.content, new SlitteAdvancedPreferenceFragment())
						.addToBackStack(null).commit();
				return true;
			}
		});
		more.addPreference(developer);

		CustomPreference version = new CustomPreference(getActivity(), false);
		version.setTitle(R.string.STR_SETTINGS_VERSION);
		version.setSummary(String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
		version.setSelectable(false);
		more.addPreference(version);

		return root;
	}

	private CustomCheckBoxPreference checkBox(String _key, int _title, boolean _default, boolean _lastItem) {
		CustomCheckBoxPreference preference = new CustomCheckBoxPreference(getActivity(), false, _lastItem);
		preference.setKey(_key);
		preference.setTitle(_title);
		preference.setDefaultValue(_default);
		return preference;
	}

	private void updateLogin() {
		if (m_prefLogin != null) {
			m_prefLogin.setTitle(LoginManager.getInstance().isLoggedIn() ? R.string.slittepro_logout : R.string.fb_login);
			m_prefLogin.setSummary(LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getName() : null);
		}
	}
}
