package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.Renrivo.android.slitte.data.model.AppModeSettings;

/**
 * The hidden app mode's settings (opened from the settings screen after the tap count and the
 * password): the kiosk with its tapp and automatic reload, NFC always on, no login or logout.
 * Each change is saved at once.
 */
public class AppModePreferenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new AppModePreferenceFragment()).commit();
	}

	public static class AppModePreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

		private AppModeSettings m_settings;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			m_settings = SlitteApp.getAppModeSettings();
			PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
			root.addPreference(checkBox("enabled", R.string.app_mode_enabled, m_settings.isEnabled()));
			root.addPreference(number("tappId", R.string.app_mode_tapp, m_settings.getTappId()));
			root.addPreference(number("reload", R.string.app_mode_reload, m_settings.getAutomaticReload()));
			root.addPreference(checkBox("nfc", R.string.app_mode_nfc, m_settings.isNFCAlwaysEnabled()));
			root.addPreference(checkBox("noLogin", R.string.app_mode_no_login, m_settings.isDeactivateLogin()));
			root.addPreference(checkBox("noLogout", R.string.app_mode_no_logout, m_settings.isDeactivateLogout()));
			setPreferenceScreen(root);
		}

		private Preference checkBox(String _key, int _title, boolean _checked) {
			CheckBoxPreference preference = new CheckBoxPreference(getActivity());
			init(preference, _key, _title);
			preference.setChecked(_checked);
			return preference;
		}

		private Preference number(String _key, int _title, int _value) {
			EditTextPreference preference = new EditTextPreference(getActivity());
			init(preference, _key, _title);
			preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			preference.setText(String.valueOf(_value));
			preference.setSummary(String.valueOf(_value));
			return preference;
		}

		private void init(Preference _preference, String _key, int _title) {
			_preference.setKey(_key);
			_preference.setTitle(_title);
			_preference.setPersistent(false);
			_preference.setOnPreferenceChangeListener(this);
		}

		@Override
		public boolean onPreferenceChange(Preference _preference, Object _value) {
			int number = 0;
			if (_value instanceof String) {
				try {
					number = Integer.parseInt(((String) _value).trim());
				} catch (NumberFormatException e) {
					return false;
				}
				_preference.setSummary(String.valueOf(number));
			}
			boolean checked = _value instanceof Boolean && (Boolean) _value;
			switch (_preference.getKey()) {
				case "enabled":
					m_settings.setEnabled(checked);
					break;
				case "tappId":
					m_settings.setTappId(number);
					break;
				case "reload":
					m_settings.setAutomaticReload(number);
					break;
				case "nfc":
					m_settings.setNFCAlwaysEnabled(checked);
					break;
				case "noLogin":
					m_settings.setDeactivateLogin(checked);
					break;
				default:
					m_settings.setDeactivateLogout(checked);
					break;
			}
			m_settings.save(getActivity());
			return true;
		}
	}
}
