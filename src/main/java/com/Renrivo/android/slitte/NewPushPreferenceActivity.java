/*
 * Lets the user edit push notification preferences. The list holds a master row with key 0,
 * followed by one row per push type. Toggling the master row enables or disables every type row,
 * and tapping an enabled type row opens a checkbox dialog for display, sound, vibration and
 * speech. onStop saves and sends the settings of every type row, along with the site choices. For
 * one location id a list of sites is also shown; it is rebuilt by onPushLocationsSavedEvent, which
 * is subscribed on the event bus from onResume until onStop.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.adapters.MyChaynsPushAdapter;
import com.Renrivo.android.slitte.adapters.PreferenceAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;
import com.Renrivo.android.slitte.data.model.MyChaynsPushCheckBox;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.events.OnPushLocationsSavedEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewPushPreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private PreferenceAdapter preferenceAdapter;
	private MyChaynsPushAdapter myChaynsPushAdapter;

	private LinearLayout llPushSites;
	private RelativeLayout rlPushSites;

	private MyChaynsPushDatas myChaynsPushDatas;
	private Drawable m_dUnChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal);
	private Drawable m_dChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked);

	/**
	 * Set from the colour manager when the activity object is constructed, and replaced with white
	 * in onCreate when dark mode is active. It tints the two section titles and every site
	 * checkbox.
	 */
	private int checkBoxTint = ColorManager.getINSTANCE().getMenuActiveIcon();

	@Override
	protected void onCreate(Bundle _args)
	{
		super.onCreate(_args);
		setContentView(R.layout.activity_preference);
		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		ListView lvPushPreferences = (ListView) findViewById(R.id.lvPushPreferences);

		// The adapter starts empty and initPrefs fills it. onItemClick and onStop assume that
		// position 0 is the master row.
		this.preferenceAdapter = new PreferenceAdapter(this.getApplicationContext(), R.id.lvPushPreferences, new ArrayList<ThreeStateCheckBoxPreference>());
		lvPushPreferences.setAdapter(preferenceAdapter);
		lvPushPreferences.setOnItemClickListener(this);

		initPrefs();

		/* Request MyChayns push data */

		Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
		// The service is started with this extra. The site rows themselves are built in
		// onPushLocationsSavedEvent.
		saveIntent.putExtra("GET_MYCHAYNS_PUSH", 1);
		SlitteApp.getAppContext().startService(saveIntent);

		llPushSites = (LinearLayout) findViewById(R.id.llPushSites);
		rlPushSites = (RelativeLayout) findViewById(R.id.rlPushSites);
		TextView tvSitesTitle = (TextView) findViewById(R.id.tvSitesTitle);
		TextView tvPushTitle = (TextView) findViewById(R.id.tvPushTitle);

		// White tint in dark mode
		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			checkBoxTint = Color.WHITE;
		}

		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.white));
		lvPushPreferences.setDivider(sage);
		tvSitesTitle.setTextColor(checkBoxTint);
		tvPushTitle.setTextColor(checkBoxTint);

		// The sites section appears only when the location id resource equals 378. In that case
		// the adapter is created, and the handler is called directly with a success event so that
		// data already held by the manager shows at once. Otherwise myChaynsPushAdapter stays null
		// and the section is hidden.
		if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
		{
			myChaynsPushAdapter = new MyChaynsPushAdapter(this.getApplicationContext(), R.id.lvSitesPreferences, new ArrayList<MyChaynsPushCheckBox>());
			onPushLocationsSavedEvent(new OnPushLocationsSavedEvent(true));
		}
		else
		{
			rlPushSites.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the unregister call at the end of onStop. Events posted while the activity
		// is stopped are not received.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Starts at 1 to skip the master row, whose setting is built locally and is not a stored
		// push type. For example, with three push types the count is 4 and positions 1 to 3 are
		// saved.
		for (int i = 1; i < preferenceAdapter.getCount(); i++)
		{
			SettingsManager.getINSTANCE().savePushSetting(preferenceAdapter.getItem(i).getSettings());
		}
		// Sent only after all rows have been saved, so the request carries the latest state.
		SettingsManager.getINSTANCE().sendPushSettings();
		MyChaynsPushManager.getINSTANCE().sendMyChaynsPush();

		EventBus.getInstance().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, final int _position, long _id)
	{
		ThreeStateCheckBoxPreference item = preferenceAdapter.getItem(_position);

		// Key 0 is the master row created in initPrefs. Tapping it flips its display flag and sets
		// the enabled state of all type rows to match. The type rows' own settings are left
		// unchanged.
		if (item.getKey() == 0)
		{
			item.setActivePush(!item.getActivePush());
			for (int i = 1; i < preferenceAdapter.getCount(); i++)
			{
				preferenceAdapter.getItem(i).setEnabled(item.getActivePush());
			}

			preferenceAdapter.notifyDataSetChanged();
		}
		else if (item.isEnabled())
		{
			final DialogCheckBoxAdapter dialogCheckBoxAdapter = new DialogCheckBoxAdapter(this, 0, new ArrayList<DialogCheckBox>());

			// Dialog positions map to display (0), sound (1), vibration (2) and speech (3). The
			// speech entry is added only when the value is non-null, so position 3 exists only for
			// those rows.
			dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_display), item.getActivePush()));
			dialogCheckBoxAdapter.add(new DialogCheckBox("Sound", item.getActiveSound()));
			dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_vibration), item.getActiveVibrate()));
			if (item.getActiveSpeech() != null)
			{
				dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_language), item.getActiveSpeech()));
			}

			DialogManager.showComboBoxDialogNew(this, dialogCheckBoxAdapter, new IPushPreferenceChange()
			{
				@Override
				public void callback(int _dialogPosition, boolean _isChecked)
				{
					switch (_dialogPosition)
					{
						// Display acts as a group switch. It sets sound, vibration and speech
						// (when present) to the same value and ticks or clears every box in the
						// open dialog.
						case 0:
							preferenceAdapter.getItem(_position).setActivePush(_isChecked);
							preferenceAdapter.getItem(_position).setActiveSound(_isChecked);
							preferenceAdapter.getItem(_position).setActiveVibrate(_isChecked);

							if (preferenceAdapter.getItem(_position).getActiveSpeech() != null)
							{
								preferenceAdapter.getItem(_position).setActiveSpeech(_isChecked);
							}

							for (int i = 0; i < dialogCheckBoxAdapter.getCount(); i++)
							{
								dialogCheckBoxAdapter.getItem(i).setActive(_isChecked);
							}

							dialogCheckBoxAdapter.notifyDataSetChanged();

							break;
						case 1:
							preferenceAdapter.getItem(_position).setActiveSound(_isChecked);
							break;
						case 2:
							preferenceAdapter.getItem(_position).setActiveVibrate(_isChecked);
							break;
						case 3:
							preferenceAdapter.getItem(_position).setActiveSpeech(_isChecked);
							break;
					}

					// After any change the master row is recomputed from the display flags of the
					// type rows. For example, with two types, turning off display on the only
					// active one clears the master and disables both rows while the dialog is
					// still open.
					boolean allDeactivated = true;

					// check if at least one active
					for (int i = 1; i < preferenceAdapter.getCount(); i++)
					{
						if (preferenceAdapter.getItem(i).getActivePush())
						{
							allDeactivated = false;
							break;
						}
					}

					if (allDeactivated)
					{
						preferenceAdapter.getItem(0).setActivePush(false);
						for (int i = 1; i < preferenceAdapter.getCount(); i++)
						{
							preferenceAdapter.getItem(i).setEnabled(false);
						}
					}
					else
					{
						preferenceAdapter.getItem(0).setActivePush(true);
					}

					preferenceAdapter.notifyDataSetChanged(); // update listview
				}
				@Override
				public void dialogClosed()
				{
					// Saves only the row that was edited. onStop saves all rows again.
					SettingsManager.getINSTANCE().savePushSetting(preferenceAdapter.getItem(_position).getSettings());
				}
			});
		}
	}

	private void initPrefs()
	{
		// With null or empty push types the adapter stays empty, and the loops that start at
		// position 1 do nothing.
		List<PushType> pushTypes = SettingsManager.getINSTANCE().getPushTypes();

		if (pushTypes != null && pushTypes.size() > 0)
		{
			List<ThreeStateCheckBoxPreference> preferenceList = new ArrayList<>();
			// The master row's setting is not loaded from storage. Its display flag is derived
			// from the type rows further down.
			PushSetting global = new PushSetting();
			preferenceList.add(new ThreeStateCheckBoxPreference(getString(R.string.STR_SETTINGS_notification), getString(R.string.STR_SETTINGS_notification_summary), 0, global));

			// Counts only types that have stored settings with display off, but the total it is
			// compared with includes types whose settings are null. For example, with three types,
			// one without settings and two switched off, 2 differs from 3, so the master stays on.
			int deactivateCount = 0;
			for (int i = 0; i < pushTypes.size(); i++)
			{
				PushSetting pushSettings = SettingsManager.getINSTANCE().getPushSetting(pushTypes.get(i).getId());
				if (pushSettings != null)
				{
					if (!pushSettings.isDisplay())
					{
						deactivateCount++;
					}
					preferenceList.add(new ThreeStateCheckBoxPreference(pushTypes.get(i).getName(), pushTypes.get(i).getSummary(), pushTypes.get(i).getId(), pushSettings));
				}
			}

			if (deactivateCount == pushTypes.size())
			{
				global.setDisplay(false);
				for (int i = 1; i < preferenceList.size(); i++)
				{
					preferenceList.get(i).setEnabled(false);
				}
			}
			else
			{
				global.setDisplay(true);
			}

			// Clearing first keeps repeated calls from duplicating rows.
			preferenceAdapter.clear();
			preferenceAdapter.addAll(preferenceList);
			preferenceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Displays MyChayns push locations
	 *
	 * @param _locationsSavedEvent event telling whether the push locations were saved
	 */
	@Subscribe
	public void onPushLocationsSavedEvent(OnPushLocationsSavedEvent _locationsSavedEvent)
	{
		// A failed event is ignored and the site rows already shown stay as they are.
		if (_locationsSavedEvent.isSuccess())
		{
			myChaynsPushDatas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas();

			if (myChaynsPushDatas != null && myChaynsPushDatas.getDatas().size() > 0)
			{
				// The view work is posted to the UI thread because the event bus delivers on the
				// thread that posted the event. The runnable reads the myChaynsPushDatas field
				// when it runs, not when the event arrived.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The rows are rebuilt from scratch, so old rows and spacers are removed
						// first.
						llPushSites.removeAllViews();

						final List<MyChaynsPushCheckBox> sitesList = new ArrayList<>();

						LayoutInflater inflater = getLayoutInflater();

						for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++)
						{
							final MyChaynsPushData myChaynsPushData = myChaynsPushDatas.getDatas().get(i);

							// Null entries get no row and no adapter item. Because view ids come
							// from the sitesList size, the ids stay aligned with adapter
							// positions. For example, data [A, null, B] gives A id 0 and B id 1,
							// and the adapter holds [A, B].
							if (myChaynsPushData != null)
							{
								final View vi = inflater.inflate(R.layout.item_checkboxpreference_sitessetting, null);

								final TextView tvTitle = (TextView) vi.findViewById(R.id.tvtitle);
								ImageView ivSiteIcon = (ImageView) vi.findViewById(R.id.site_icon);
								final CheckBox cbCheckBox = (CheckBox) vi.findViewById(R.id.checkbox_checked);

								// Pre Lollipop Version
								if (Build.VERSION.SDK_INT < 21)
								{
									CompoundButtonCompat.setButtonTintList(cbCheckBox, ColorStateList.valueOf(checkBoxTint));
								}
								else
								// Post Lollipop Version
								{
									cbCheckBox.setButtonTintList(ColorStateList.valueOf(checkBoxTint));
								}

								tvTitle.setText(myChaynsPushData.getName());
								// A disabled site is drawn with grey text and an unchecked box; an
								// enabled site gets dark text and a checked box. The click handler
								// below applies the same mapping.
								if (!myChaynsPushData.getEnabled())
								{
									tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
									cbCheckBox.setChecked(false);
								}
								else
								{
									tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
									cbCheckBox.setChecked(true);
								}

								// The icon is set only when a cached file exists for the site id;
								// otherwise the layout's default image stays.
								File siteIcon = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, myChaynsPushData.getSiteId()));
								if (siteIcon.exists())
								{
									Drawable d = Drawable.createFromPath(siteIcon.getAbsolutePath());
									ivSiteIcon.setImageDrawable(d);
								}

								// The view id stores the count of sites added so far. The click
								// handler uses it as the adapter position.
								vi.setId(sitesList.size());

								vi.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										// Toggles the adapter item, mirrors the new state on the
										// checkbox and title, and reports the location id and the
										// checked state to the manager. The manager's data list is
										// then copied back into the field so that a later rebuild
										// shows the change.
										MyChaynsPushCheckBox item = myChaynsPushAdapter.getItem(vi.getId());
										item.setEnabled(!item.isEnabled());

										if (item.isEnabled())
										{
											cbCheckBox.setChecked(true);
											tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
										}
										else
										{
											cbCheckBox.setChecked(false);
											tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
										}

										MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(item.getMyChaynsPushContents().getLocationId(), cbCheckBox.isChecked());
										myChaynsPushDatas.setDatas(MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas().getDatas());
										myChaynsPushAdapter.notifyDataSetChanged();
									}
								});

								llPushSites.addView(vi);

								// A thin divider view follows each site row, using the spacer
								// colour and a height from the dimension resource.
								View spacer = new View(getApplicationContext());
								spacer.setBackgroundColor(SlitteApp.getAppContext().getResources().getColor(R.color.preferences_site_spacer));
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_site_spacer));
								spacer.setLayoutParams(params);
								llPushSites.addView(spacer);

								MyChaynsPushCheckBox myChaynsPushCheckBox = new MyChaynsPushCheckBox(myChaynsPushData);
								sitesList.add(myChaynsPushCheckBox);
							}
						}

						// The adapter is null when the sites section was not set up in onCreate.
						// The rows are still inflated in that case, but no adapter items are
						// stored.
						if (myChaynsPushAdapter != null)
						{
							myChaynsPushAdapter.clear();
							myChaynsPushAdapter.addAll(sitesList);
							myChaynsPushAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
