/*
 * Builds the settings screen from R.xml.preferences and caches each preference by key. It then
 * wires listeners before binding stored values into the checkboxes. Each toggle writes through
 * AppPreferences and a side service: agenda schedules or cancels alarm work, beacon starts
 * monitoring or cancels the BeaconService job, the follower checkboxes push CurrentUserSettings to
 * the server, and private messaging saves the user profile. Cloud config decides whether the
 * agenda entry and the messaging category stay on screen. The fragment listens to the event-scoped
 * shared preferences, so a beacon setting changed elsewhere updates its checkbox.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppConstants;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.config.ConfigKey;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.UserProfile;
import me.welretor.ui.dialog.LogoutConfirmDialogs;
import me.welretor.ui.logout.LogoutActivity;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.prefs.DdSharedPreferences;

@SuppressWarnings({ "deprecation" })
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


	private PreferenceCategory messagingCategory;
	private PreferenceCategory aboutCategory;
	private PreferenceScreen preferenceScreen;

	private CheckBoxPreference receiveFollowersPref;
	private CheckBoxPreference pushFollowersPref;
	private CheckBoxPreference agendaPref;
	private CheckBoxPreference beaconPref;
	private CheckBoxPreference privateMessagesPref;

	private Preference switchEventPref;
	private Preference termsPref;
	private Preference appPrivacyPref;
	private Preference eventPrivacyPref;
	private Preference aboutAppPref;
	private Preference versionPref;

	// Reports foreground in onResume and background in onStop.
	private SessionTracker analytics;

	private UserProfile user;

	// Set only in setupSocialNetworks when a bundle exists; the default false makes
	// bindPreferenceValues remove the messaging category.
	private boolean directMessagingEnabled;

	// Read from cloud config with a default of true; when false, the agenda checkbox is neither
	// wired nor shown.
	private boolean notificationsEnabled;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the beacon key is handled; other preference changes are ignored here.
		if ("beaconNotifications".equals(key)) {
			updateBeaconPref();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// In PreferenceFragmentCompat, super.onCreate runs onCreatePreferences, so analytics is
		// still null while preferences are built.
		super.onCreate(savedInstanceState);

		// setup analytics stuff
		analytics = SessionTracker.getInstance(getContext());

	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		Context context = getContext();
		addPreferencesFromResource(R.xml.preferences);

		// Must be loaded before bindPreferenceValues and the messaging listener read it.
		this.user = AppPreferences.getCurrentUser(context);

		notificationsEnabled = CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.SESSION_NOTIFICATIONS_ENABLED, true);

		// setup privacy settings for easy usage
		preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
		receiveFollowersPref = (CheckBoxPreference) findPreference("receive_from_followers");
		pushFollowersPref = (CheckBoxPreference) findPreference("push_to_followers");
		agendaPref = (CheckBoxPreference) findPreference("agenda_notifications");
		beaconPref = (CheckBoxPreference) findPreference("beacon_notifications");
		privateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
		messagingCategory = (PreferenceCategory) findPreference("messaging_category");

		// setup other links
		switchEventPref = findPreference("switch_event");
		appPrivacyPref = findPreference("app_privacy_policy");
		termsPref = findPreference("terms_of_service");
		eventPrivacyPref = findPreference("event_privacy_policy");
		aboutCategory = (PreferenceCategory) findPreference("about_category");
		aboutAppPref = findPreference("about_this_app");
		versionPref = findPreference("version");

		// Has to run before bindPreferenceValues, since it sets directMessagingEnabled, which
		// decides whether the messaging category is kept.
		setupSocialNetworks();

		// Listeners are wired before values are bound; setChecked from code does not fire click or
		// change listeners, so binding triggers no saves.
		setupListeners();
		bindPreferenceValues();

		// The agenda checkbox is removed from its category here, matching setupListeners, which
		// skips its listener in the same case.
		if(!notificationsEnabled) {
			PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("notifications_category");
			notificationCategory.removePreference(agendaPref);
		}

		SharedPreferences sharedPreferences =
				DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Background is reported only when isReleaseBuild is true, while onResume reports
		// foreground unconditionally.
		if (ImageUtils.isReleaseBuild()) {
			analytics.onBackground();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// A successful result for request code 4 starts the onboarding flow and finishes
				// the host activity; other codes and non-OK results only reach super.
				case 4:
					startActivity(new Intent(getActivity(), OnBoardingFlowActivity.class));
					getActivity().finish();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

		analytics.onForeground();
		MetricBuilder.create().withMetricType("view").withIdentifier("settings").send();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			// respond to the action bar's Up/Home button
			case android.R.id.home:
				getActivity().finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupSocialNetworks() {
		if (canUseSocial()) {
			CloudConfigFileManager.getConfigValue(getActivity(),
					ConfigKey.SOCIAL_NETWORKS);

			// Stays false when there is no bundle, because this assignment is skipped.
			directMessagingEnabled =
					CloudConfigFileManager.isFlagEnabled(getActivity(), ConfigKey.ENABLE_DIRECT_MESSAGING);
		}
	}

	private boolean canUseSocial(){
		return  AppPreferences.hasBundle(getActivity());
	}

	private void bindPreferenceValues() {
		new SaveItemTask(getActivity().getApplicationContext()).execute(user);
		((WelreTorApplication) getActivity().getApplication()).saveUser(user);

		final CurrentUserSettings settings = AppPreferences.getMessagingSettings(getActivity());
		// With no stored settings, both follower checkboxes keep the state they got from the
		// preference XML or earlier persistence.
		if (settings != null) {
			receiveFollowersPref.setChecked(settings.isReceiveFromFollowers());
			pushFollowersPref.setChecked(settings.isSendToFollowers());
		}

		agendaPref.setChecked(AppPreferences.isAgendaNotification(getActivity()));

		updateBeaconPref();

		// When direct messaging is off, the whole messaging category is removed instead of just
		// disabled.
		if (directMessagingEnabled) {
			privateMessagesPref.setChecked(user.isAllowMessaging());
		} else {
			preferenceScreen.removePreference(messagingCategory);
		}

		String versionLabel = getString(R.string.flock_version, ImageUtils.getAppVersionName(getActivity()));
		versionPref.setSummary(versionLabel);
	}

	private void setupListeners() {

		// Shared by both follower checkboxes; a checkbox toggles itself before its click listener
		// runs, so savePrivacySettings reads the new states.
		Preference.OnPreferenceClickListener savePrivacySettings = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				savePrivacySettings();
				return true;
			}
		};

		receiveFollowersPref.setOnPreferenceClickListener(savePrivacySettings);
		pushFollowersPref.setOnPreferenceClickListener(savePrivacySettings);

		// Wired only when session notifications are enabled, because otherwise the checkbox is
		// removed from the screen.
		if (notificationsEnabled) {
			agendaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Context c = getActivity().getApplicationContext();
					AppPreferences.setAgendaNotification(c, agendaPref.isChecked());
					trackNotificationToggle(agendaPref.isChecked());
					// The new checked state picks the intent action: checked schedules agenda
					// alarms with "CREATE", unchecked clears them with "CANCEL".
					AgendaAlarmService.startAgendaAlarmWork(c, AgendaAlarmService.buildFavoritesIntent(c, agendaPref.isChecked() ? "CREATE" :  "CANCEL"));
					return true;
				}
			});
		}

		beaconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean beaconEnabled = beaconPref.isChecked();
				AppPreferences.setBeaconNotifications(getActivity().getApplicationContext(), beaconEnabled);
				trackBluetoothToggle(beaconEnabled);
				// Turning beacons on needs the host to be a MainTabActivity; turning them off only
				// cancels the BeaconService job.
				if (beaconEnabled) {
					((MainTabActivity) getActivity()).startBeaconMonitoring();
				} else {
					BeaconService.cancelJob(getActivity());
				}
				return true;
			}
		});

		// Returning false stops the checkbox from toggling itself; updateDirectMessaging sets it
		// from the user object, first optimistically and then from the server's value.
		privateMessagesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean allowMessaging = (boolean)newValue;
				updateDirectMessaging(allowMessaging);
				trackPrivateMessagesToggle(allowMessaging);
				return false;
			}
		});

		switchEventPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		    	OnBoardingFlowActivity.startSwitchEvent(getActivity());
				return true;
			}
		});

		// The logout activity starts only from the confirm dialog's positive button; the null
		// third argument is passed straight to showLogoutDialog.
		findPreference("logout").setOnPreferenceClickListener(preference -> {
			LogoutConfirmDialogs.showLogoutDialog(getActivity(),
					(dialog, which) -> startActivity(LogoutActivity.createIntent(getActivity())), null);
			return true;
		});

		termsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				openUrl(getString(R.string.terms_of_service_url));

				return true;
			}
		});

		appPrivacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				openUrl(getString(R.string.privacy_policy_url));
				trackPrivacyPolicyView();
				return true;
			}
		});

		// A blank event privacy URL removes that entry from the about category, so no listener is
		// wired for it.
		String privacyUrl = getString(R.string.event_privacy_policy_url);
		if (StringUtils.isBlank(privacyUrl)) {
			aboutCategory.removePreference(eventPrivacyPref);
		} else {
			eventPrivacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					openUrl(getString(R.string.event_privacy_policy_url));

					return true;
				}
			});
		}

		aboutAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				openUrl(getString(R.string.about_this_app_url));

				return true;
			}
		});

		// When analyticsEnabled is set, the beacon checkbox is greyed out even though its listener
		// is still attached.
		if (AppConstants.analyticsEnabled) {
			beaconPref.setEnabled(false);
		}
	}

	private void openUrl(String url) {
		startActivity(UrlFragmentActivity.newIntent(getActivity(), url));
	}

	private void trackNotificationToggle(boolean enabled) {
		String toggle = enabled ? "on" : "off";
		MetricBuilder.create().withMetricType("action").withIdentifier("upcomingSessionsNotificationsSettings")
				.withProperty("ToggledTo", (Object) toggle).send();
	}

	// Updates the stored settings object with both checkbox states and sends it; it is saved
	// locally only when the server answers true, and an error keeps nothing.
	protected void savePrivacySettings() {
		boolean pushToFollowers = pushFollowersPref.isChecked();
		boolean receiveFromFollowers = receiveFollowersPref.isChecked();

		final CurrentUserSettings settings =
				AppPreferences.getMessagingSettings(getActivity().getApplicationContext());

		settings.setReceiveFromFollowers(receiveFromFollowers);
		settings.setSendToFollowers(pushToFollowers);

		ApiFacade.updateItem(settings,
                new ProgressDialogListener<Boolean>(getActivity(), R.string.updating_settings_) {
                    @Override
                    public void handleSuccess(ApiResponse<Boolean> response) {
                        if (response.getValue()) {
                            AppPreferences.saveMessagingSettings(getActivity(), settings);
                        }
                    }

                    @Override
                    public void handleError(StatusCodeError error) {
                    }
                });
	}

	// The local user is changed and the checkbox is set right away (at the end of this method),
	// before the request completes; on success the server's values are copied back into the same
	// user object.
	protected void updateDirectMessaging(boolean allowMessaging) {
		user.setAllowMessaging(allowMessaging);
		ApiFacade.saveUser(user, true,
                new ProgressDialogListener<UserProfile>(getActivity(), R.string.update_user,
                        R.string.settings_updating_user_data) {
                    @Override
                    public void handleSuccess(ApiResponse<UserProfile> response) {
                        // Only the listed profile fields are copied into the local user, which is
                        // then saved through the application.
                        UserProfile userFromServer = response.getValue();
                        user.setFirstName(userFromServer.getFirstName2());
                        user.setLastName(userFromServer.getLastName2());
                        user.setTitle(userFromServer.getTitle());
                        user.setCity(userFromServer.getCity());
                        user.setCompany(userFromServer.getCompany());
                        user.setPhone(userFromServer.getPhone());
                        user.setTwitterUserName(userFromServer.getTwitterUserName());
                        user.setAllowMessaging(userFromServer.isAllowMessaging());
                        ((WelreTorApplication) getActivity().getApplication()).saveUser(user);

                        // Update view to reflect server stored values
                        privateMessagesPref.setChecked(user.isAllowMessaging());
                    }

                    @Override
                    public void handleError(StatusCodeError error) {
                    }

                });
		// Runs right after the request is queued, so a tap to "on" shows checked at once, and the
		// success handler later overwrites it with the server's value.
		privateMessagesPref.setChecked(user.isAllowMessaging());
	}

	private void trackBluetoothToggle(boolean enabled) {
		String toggle = enabled ? "on" : "off";
		MetricBuilder.create().withMetricType("state").withIdentifier("settingButton")
				.withProperty("Type", (Object) "bluetoothMessages")
				.withProperty("ToggledTo", (Object) toggle).send();
	}

	private void trackPrivateMessagesToggle(boolean enabled) {
		String toggle = enabled ? "on" : "off";
		MetricBuilder.create().withMetricType("action").withIdentifier("allowPrivateMessagingButton")
				.withProperty("ToggledTo", (Object) toggle).send();
	}

	private void trackPrivacyPolicyView() {
		MetricBuilder.create()
				.withMetricType("action").withIdentifier("privacyPolicy").withProperty("View", (Object) "settings").send();
	}

	// Returns early while detached, since a shared-preference change can arrive when no activity
	// is attached.
	private void updateBeaconPref() {
		Context context = getActivity();
		if (context == null) {
			return;
		}
		beaconPref.setChecked(AppPreferences.isBeaconNotifications(context));
	}
}
