/*
 * Shows and edits the user's profile: name, address, phone numbers, medical aid and email, plus a
 * per-feed list of children for school apps. onCreate binds the views and calls updateUserInfo.
 * That method fills the fields from SharedPreferencesManager, shows only the sections the feed's
 * Settings enable, and marks each enabled key in the shared jsonObject. The edit menu item toggles
 * editingFlag: the first press enables the fields, and the second checks the email and calls
 * saveData. saveData writes the fields back to preferences, fills the marked keys and sends one
 * update per active user feed. The action-bar list switches feeds, reloading that feed's settings
 * and children, and refresh redraws childrenList.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GradesSpinnerAdapter;
import com.d6.lib.adapters.UserFeedSpinnerAdapter;
import com.d6.lib.daos.ChildDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Child;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int ACTIVITY_UPDATE_EMAIL = 1008;

	private EditText textName;
	private TextView textEmailLabel;
	private EditText textEmail;
	private TextView textLocationLabel;
	private EditText textLocation;
	private ImageView buttonAddChild;
	/**
	 * Children shown for the currently selected feed; addChild and the remove buttons change it in
	 * memory, and saveData persists it.
	 */
	private List<Child> childrenList;
	private LinearLayout childrenLayout;
	private UserFeedSpinnerAdapter userFeedSpinnerAdapter;
	private DaoSession daoSession;
	/**
	 * List position of the selected feed, not its identifier; addChild uses it as an index into a
	 * UserFeedSpinnerAdapter, so 0 means the first feed.
	 */
	private long selectedUserFeed;
	/**
	 * Identifier of the grade last picked in the add-child dialog's spinner, copied onto the next
	 * child created.
	 */
	private long selectedGrade;
	/**
	 * True while the fields are editable; toggleEdit flips it, and the email field's click handler
	 * only acts when it is set.
	 */
	private boolean editingFlag = false;
	private TextView textUsernameLabel;
	private TextView textGetInfo;
	private EditText textFirstName;

	private EditText textLastName;
	private EditText textCellNumber;
	private EditText textHomeNumber;
	private EditText textWorkNumber;
	private EditText textMedicalAidName;
	private EditText textMedicalAidNumber;

	private View containerAddress;
	private View containerFirstName;
	private View containerLastName;
	private View containerNumber;
	private View containerUser;
	private View containerCell;
	private View containerHome;
	private View containerWork;
	private View containerMedical;
	private View containerChildren;

	/**
	 * Payload for updateUser. updateUserInfo puts "temp" under each key the feed enables, and
	 * saveData overwrites only the keys already present. Keys are never removed, so keys marked
	 * for an earlier feed stay in it.
	 */
	private JSONObject jsonObject;
	SharedPreferencesManager sharedPreferencesManager;
	Settings settings;

	/**
	 * Keeps the subscription dialog to at most one showing per activity instance; later email taps
	 * go straight to verification.
	 */
	boolean hasShowSubscriptionMessage = false;
	// Android Life Cycle Methods
	//==============================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedUserFeed = 0;
		childrenList = new ArrayList<Child>();
		setContentView(R.layout.activity_profile);
		sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
		daoSession = ((D6CommunicatorApplication) this.getApplication()).getDaoSession();
		userFeedSpinnerAdapter = new UserFeedSpinnerAdapter(daoSession, getApplicationContext());
		settings = ((D6CommunicatorApplication) this.getApplication()).getApplicationSettings();
		childrenLayout = (LinearLayout) findViewById(R.id.container_children);
		// Corporate apps hide the children section here; updateUserInfo later sets the same
		// container's visibility again from the app type and the child flags.
		if (settings.getAppType().equalsIgnoreCase("corporate"))
			childrenLayout.setVisibility(View.GONE);

		if (settings != null && settings.getColor() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		}

		// Replaces the application's Settings copy with the stored row of the same identifier, so
		// the flags read below come from the database.
		settings = daoSession.getSettingsDao().load(settings.getIdentifier());
		getSupportActionBar().setTitle("Profile");

		textFirstName = (EditText) findViewById(R.id.text_first_name);
		textLastName = (EditText) findViewById(R.id.text_last_name);
		textEmail = (EditText) findViewById(R.id.text_email);
		textLocation = (EditText) findViewById(R.id.text_location);
		textMedicalAidName = (EditText) findViewById(R.id.text_medical_aid);
		textCellNumber = (EditText) findViewById(R.id.text_cell_number);
		textHomeNumber = (EditText) findViewById(R.id.text_home_numbers);
		textWorkNumber = (EditText) findViewById(R.id.text_work_number);

		containerAddress = findViewById(R.id.container_address);
		containerFirstName = findViewById(R.id.container_first_name);
		containerLastName = findViewById(R.id.container_last_name);
		containerCell = findViewById(R.id.container_cell_number);
		containerHome = findViewById(R.id.container_home_number);
		containerWork = findViewById(R.id.container_work_number);
		containerMedical = findViewById(R.id.container_medical);
		containerUser = findViewById(R.id.container_user);
		containerChildren = findViewById(R.id.container_children);

		containerNumber = findViewById(R.id.container_number);

		// childrenList is still empty here, so this draws the "no children" placeholder.
		refresh();

		buttonAddChild = (ImageView) findViewById(R.id.add_child_button);
		buttonAddChild.setOnClickListener(this);

		// Tapping the email only acts in edit mode. On the first tap, while the subscription is
		// still paid up, it warns before going to the verification screen.
		textEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(editingFlag) {
					// Warn once about the subscription before the email can be changed
					if(shouldShowSubscriptionWarning() && !hasShowSubscriptionMessage) {
						new AlertDialog.Builder(ProfileActivity.this)
								.setTitle(getString(R.string.note))
								.setMessage(getString(R.string.email_change_subscription_message))
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										goToVerifiedPage();
									}
								})
								.setCancelable(false)
								.show();

						hasShowSubscriptionMessage = true;
					} else {
						goToVerifiedPage();
					}

				}
			}
		});

		// Unlike the email field, this listener does not check editingFlag.
		textCellNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToVerifiedPage();
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Fields start read-only; the edit menu item is the only path that enables them.
		setAvailability(false);

		// Identifier 0 falls back to the Settings stored under the first active feed's identifier;
		// feeds.get(0) needs at least one active feed.
		if (settings.getIdentifier() == 0) {
			List<UserFeed> feeds = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
			final Settings settings = daoSession.getSettingsDao().load(feeds.get(0).getIdentifier());
			updateUserInfo(settings);
		} else {
			updateUserInfo(settings);
		}

		buttonAddChild.setEnabled(true);
		refresh();
		// The add-child button stays hidden outside edit mode; editProfile shows it and saveData
		// hides it again.
		buttonAddChild.setVisibility(View.GONE);

		// On a fresh start this replaces the object that setJsonObj created during updateUserInfo.
		// The enabled keys are marked again only when updateUserInfo next runs, for example from
		// the action-bar feed selection.
		if (savedInstanceState == null)
			jsonObject = new JSONObject();
	}

	/**
	 * Opens the verification activity and finishes this one, so edits not yet saved are not
	 * written.
	 */
	private void goToVerifiedPage() {
		Intent intent = new Intent(this, RelayMigrationVerifyActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Fills every field from preferences and shows or hides each section from the feed's boolean
	 * flags. Each enabled section also marks its key in jsonObject with "temp", which tells
	 * saveData which values to send.
	 */
	public void updateUserInfo(Settings setting) {
		settings = setting;
		if (setting == null) {
			if (daoSession.getSettingsDao().loadAll().size() > 0) {
				setting = daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(daoSession.getSettingsDao().loadAll().size() - 1).getIdentifier());
			} else {
				setting = daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(0).getIdentifier());
			}
		}

		textFirstName.setText(sharedPreferencesManager.getUserName());
		textLocation.setText(sharedPreferencesManager.getUserAdress());
		textLastName.setText(sharedPreferencesManager.getUserLastName());
		// Email and cell show the verified relay SSO values, not the ones saveData stores. A
		// missing email shows the not-verified text; a missing cell shows empty with that text as
		// its hint.
		textEmail.setText(sharedPreferencesManager.getRelaySsoEmail() == null?getString(R.string.relay_migration_not_verified):sharedPreferencesManager.getRelaySsoEmail());
        textCellNumber.setText(sharedPreferencesManager.getRelaySsoPhoneNumber() == null?"":sharedPreferencesManager.getRelaySsoPhoneNumber());
        textCellNumber.setHint(getString(R.string.relay_migration_not_verified));
		textMedicalAidName.setText(sharedPreferencesManager.getUserMedicalAid());
		textHomeNumber.setText(sharedPreferencesManager.getHomeNumber());
		textWorkNumber.setText(sharedPreferencesManager.getWorkNumber());


		// The name flag drives the first-name row. The surname flag only marks its key; the
		// last-name row's visibility is not changed here.
		if (!setting.getUserInfoName()) {
			containerFirstName.setVisibility(View.GONE);
		} else {
			setJsonObj("name", "temp");
			containerFirstName.setVisibility(View.VISIBLE);
		}
		if (setting.getUserInfoSurname()) {
			setJsonObj("surname", "temp");
		}

		// The whole user block is hidden only when both name and surname are off.
		if (!setting.getUserInfoName() && !setting.getUserInfoSurname()) {
			containerUser.setVisibility(View.GONE);
		} else {
			containerUser.setVisibility(View.VISIBLE);
		}

		if (!setting.getUserInfoAddress()) {
			containerAddress.setVisibility(View.GONE);
		} else {
			containerAddress.setVisibility(View.VISIBLE);

			setJsonObj("address", "temp");
		}

		if (!setting.getUserInfoMedical()) {
			containerMedical.setVisibility(View.GONE);
		} else {
			containerMedical.setVisibility(View.VISIBLE);

			setJsonObj("medical", "temp");
		}

		if (!setting.getUserInfoTelCell()) {
			containerCell.setVisibility(View.GONE);
		} else {
			containerCell.setVisibility(View.VISIBLE);

			setJsonObj("tel_cell", "temp");
		}

		if (!setting.getUserInfoTelHome()) {
			containerHome.setVisibility(View.GONE);
		} else {
			containerHome.setVisibility(View.VISIBLE);

			setJsonObj("tel_home", "temp");
		}

		if (!setting.getUserInfoTelWork()) {
			containerWork.setVisibility(View.GONE);
		} else {
			containerWork.setVisibility(View.VISIBLE);

			setJsonObj("tel_work", "temp");
		}

		// Case-sensitive match: only exactly "school" shows the children section. onCreate
		// compares "corporate" ignoring case.
		if (setting.getAppType().equals("school")) {
			containerChildren.setVisibility(View.VISIBLE);
		} else {
			containerChildren.setVisibility(View.GONE);
		}

		// Email is marked for every feed, so saveData always sends it.
		setJsonObj("email", "temp");

		// The number group is hidden when all three phone flags are off. It is never made visible
		// again here, so it stays hidden after switching to a feed with phones enabled.
		if (!setting.getUserInfoTelCell() && !setting.getUserInfoTelHome() && !setting.getUserInfoTelWork()) {
			containerNumber.setVisibility(View.GONE);
		}

		// With both child name and surname disabled, children are hidden even for school apps,
		// overriding the check above.
		if (!setting.getUserInfoChildName() && !setting.getUserInfoChildSurname())
			containerChildren.setVisibility(View.GONE);

	}

    /**
     * Only the add-child button is registered with this listener.
     */
    @Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.add_child_button) {
			addChild();
		}
	}

	/**
	 * The first call enables editing and forces the keyboard onto the first-name field; the second
	 * call saves. The menu handler validates the email before making the second call.
	 */
	private void toggleEdit() {
		if (!editingFlag) {
			editingFlag = !editingFlag;
			editProfile();
			textFirstName.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(textFirstName,
							InputMethodManager.SHOW_FORCED);
		} else {
			editingFlag = !editingFlag;
			saveData();
		}
	}

	private void editProfile() {
		setAvailability(editingFlag);
		buttonAddChild.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables or disables every editable profile field together; the medical aid number field is
	 * not included.
	 */
	public void setAvailability(boolean enabled) {
		textLocation.setEnabled(enabled);
		textFirstName.setEnabled(enabled);
		textCellNumber.setEnabled(enabled);
		textHomeNumber.setEnabled(enabled);
		textWorkNumber.setEnabled(enabled);
		textMedicalAidName.setEnabled(enabled);
		textLastName.setEnabled(enabled);
		textEmail.setEnabled(enabled);
	}

	/**
	 * Ends edit mode, stores the fields in preferences, pushes the profile to each active feed,
	 * then requests the subscription status.
	 */
	public void saveData() {
		buttonAddChild.setVisibility(View.GONE);
		setAvailability(false);

		// Children added during this session are stored in one transaction. Removed children were
		// already deleted by their remove button in buildView.
		daoSession.getChildDao().insertOrReplaceInTx(childrenList);

		sharedPreferencesManager.setUserName(textFirstName.getText().toString());
		sharedPreferencesManager.setUserLastName(textLastName.getText().toString());
		sharedPreferencesManager.setUserEmail(textEmail.getText().toString());
		sharedPreferencesManager.setUserAdress(textLocation.getText().toString());
		sharedPreferencesManager.setUserNumbers(textCellNumber.getText().toString());
		sharedPreferencesManager.setHomeNumber(textHomeNumber.getText().toString());
		sharedPreferencesManager.setWorkNumber(textWorkNumber.getText().toString());
		sharedPreferencesManager.setUserMedicalAid(textMedicalAidName.getText().toString());

		// Only keys that updateUserInfo marked get real values, read back from preferences.
		// Unmarked sections are never sent.
		if (jsonObject.has("name"))
			setJsonObj("name", sharedPreferencesManager.getUserName());
		if (jsonObject.has("surname"))
			setJsonObj("surname", sharedPreferencesManager.getUserLastName());
		if (jsonObject.has("address"))
			setJsonObj("address", sharedPreferencesManager.getUserAdress());
		if (jsonObject.has("tel_cell"))
			setJsonObj("tel_cell", sharedPreferencesManager.getUserNumbers());
		if (jsonObject.has("tel_home"))
			setJsonObj("tel_home", sharedPreferencesManager.getHomeNumber());
		if (jsonObject.has("tel_work"))
			setJsonObj("tel_work", sharedPreferencesManager.getWorkNumber());
		if (jsonObject.has("medical"))
			setJsonObj("medical", sharedPreferencesManager.getUserMedicalAid());
		if (jsonObject.has("email"))
			setJsonObj("email", sharedPreferencesManager.getUserEmail());

		// One updateUser call per active feed, each with a one-element list. The shared jsonObject
		// is reused and its "children" entry is overwritten with that feed's children.
		List<UserFeed> instances = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();

		for (UserFeed instance : instances) {
			ArrayList<UserFeed> userFeedArrayList = new ArrayList<UserFeed>();
			userFeedArrayList.add(instance);

			try {
				// getChildren reads from the database, so the insert above must run first for new
				// children to be included.
				jsonObject.put("children", getChildren(instance));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			DataServiceHelper.getInstance(getApplicationContext()).updateUser(userFeedArrayList, jsonObject);
		}

        ApplicationInfo ai = null;
        try {
            ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app_id sent with the subscription request comes from the manifest meta-data of this
        // package.
        Bundle bundle = ai.metaData;

        // Uses the email that was just saved from the field, not the verified relay email shown in
        // it.
        DataServiceHelper.getInstance(getApplicationContext()).getUserSubscription(sharedPreferencesManager.getUserEmail(), sharedPreferencesManager.getInstallationId(), bundle.getInt("app_id"));
	}


	/**
	 * Builds the add-child dialog. Its grade spinner lists the grades of the feed at position
	 * selectedUserFeed, and the child is added only if a name was entered.
	 */
	public void addChild() {
		View view = View.inflate(getApplicationContext(), R.layout.view_dialog_add_child, null);

		final EditText editName = (EditText) view.findViewById(R.id.edit_name);
		final EditText editSurname = (EditText) view.findViewById(R.id.edit_surname);
		final UserFeedSpinnerAdapter feedListAdapter = new UserFeedSpinnerAdapter(((D6CommunicatorApplication) this.getApplication()).getDaoSession(), getApplicationContext());
		Spinner spinnerGrade = (Spinner) view.findViewById(R.id.spinner_user_grade);

		UserFeed userFeed = (UserFeed) feedListAdapter.getItem((int) selectedUserFeed);
		spinnerGrade.setAdapter(new GradesSpinnerAdapter(getApplicationContext(), ((D6CommunicatorApplication) this.getApplication()).getDaoSession(), userFeed.getIdentifier()));

		spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedGrade = ((Grade) parent.getSelectedItem()).getIdentifier();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Shows the dialog only while the activity is alive; showing a dialog for a finishing or
		// destroyed activity can fail.
		if (!isDestroyed() && !isFinishing())
			new AlertDialog.Builder(this)
					.setTitle(R.string.add_child)
					.setView(view)
					.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A blank name adds nothing, but an empty surname is accepted. refresh
							// runs either way, and the child is not stored until saveData.
							if (!editName.getText().toString().equals("")) {
								Child child = new Child();
								child.setName(editName.getText().toString());
								child.setSurname(editSurname.getText().toString());
								child.setUserFeed((UserFeed) feedListAdapter.getItem((int) selectedUserFeed));
								child.setGrade(selectedGrade);

								childrenList.add(child);
							}

							refresh();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					}).show();
	}

	/**
	 * Rebuilds the children list from scratch on every call. An empty list gets a single grey
	 * placeholder line instead.
	 */
	public void refresh() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_children);
		if (layout.getChildCount() > 0)
			layout.removeAllViews();

		if (childrenList.size() > 0) {
			for (int i = 0; i < childrenList.size(); i++) {
				View view = buildView(childrenList.get(i));
				layout.addView(view);
			}
		} else {
			TextView textView = new TextView(getApplicationContext());
			textView.setTextSize(14);
			textView.setTextColor(getResources().getColor(R.color.grey));
			textView.setText(getResources().getString(R.string.no_children_specified));

			layout.addView(textView);
		}
	}

	/**
	 * Inflates one child row with its name, its feed's image and a remove button. The button acts
	 * immediately, even outside edit mode.
	 */
	public View buildView(final Child child) {
		View view = View.inflate(getApplicationContext(), R.layout.view_child, null);

		TextView textName = (TextView) view.findViewById(R.id.text_child_name);
		textName.setText(child.getName());

		Button buttonRemove = (Button) view.findViewById(R.id.button_remove);
		buttonRemove.setVisibility(View.VISIBLE);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only children already stored have an identifier and need a database delete;
				// unsaved ones are just dropped from the list.
				if (child.getIdentifier() != null)
					daoSession.getChildDao().delete(child);
				childrenList.remove(child);

				refresh();
			}
		});

		NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image_user_feed);
		imageView.setImageUrl(child.getUserFeed().getImageURL(), ((D6CommunicatorApplication) this.getApplication()).getImageLoader());

		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);

		final MenuItem editItem = menu.findItem(R.id.action_edit);
		editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (!editingFlag) {
					editItem.setIcon(R.drawable.save);
					toggleEdit();
				} else {
					if(textEmail.getText().toString().trim().length() > 0) {
						if (Patterns.EMAIL_ADDRESS.matcher(textEmail.getText()).matches()) {
							editItem.setIcon(R.drawable.edit);
							toggleEdit();
						} else {
							new AlertDialog.Builder(ProfileActivity.this).setTitle(getString(R.string.invalid_email_title)).setMessage(R.string.invalid_email)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									}).show();
						}
					} else {
						new AlertDialog.Builder(ProfileActivity.this).setTitle(getString(R.string.invalid_email_title)).setMessage(R.string.invalid_email)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								}).show();
					}
				}

				// Returning false leaves the click unconsumed, so the activity's normal menu
				// handling still runs.
				return false;
			}
		});

		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(userFeedSpinnerAdapter, new ActionBar.OnNavigationListener() {
			public boolean onNavigationItemSelected(int position, long itemId) {

				// The adapter's item id is used both as the Settings key here and as the
				// UserFeedID for children below.
				updateUserInfo(daoSession.getSettingsDao().load(itemId));
				settings = daoSession.getSettingsDao().load(itemId);

				selectedUserFeed = position;
				// Replaces the list with the stored children of the new feed, discarding unsaved
				// additions for the previous one.
				childrenList = new ArrayList<Child>(daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(itemId)).list());
				ProfileActivity.this.refresh();

				return true;
			}
		});


		return true;
	}

    /**
     * Creates jsonObject on first use. A failing put is printed and otherwise ignored, leaving the
     * key unchanged.
     */
    public void setJsonObj(String key, String value) {
        if (jsonObject == null)
            jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds a JSON array of {name, surname, grade} from the children stored for the feed. Grade
	 * is the identifier chosen in the spinner. A null value passed to put removes that key, so a
	 * child without a surname is sent without one.
	 */
	public JSONArray getChildren(UserFeed feed) {
		List<Child> children = daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(feed.getIdentifier())).list();
		JSONArray childrenArray = new JSONArray();
		for (int i = 0; i < children.size(); i++) {
			JSONObject child = new JSONObject();
			try {
				child.put("name", children.get(i).getName());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				child.put("surname", children.get(i).getSurname());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				child.put("grade", children.get(i).getGrade());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			childrenArray.put(child);
		}
		return childrenArray;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleManager so resources load in its chosen locale.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	/**
	 * Returns true only when a stored paid-until date parses and today's local midnight is not
	 * after it, meaning the subscription still covers today.
	 */
	private boolean shouldShowSubscriptionWarning() {

		boolean shouldShowWarning = false;

		String paidUntil = sharedPreferencesManager.getSubscriptionPaidUntil();
		// A null value, an empty string or the literal text "null" all count as no date, giving
		// false.
		boolean hasPaidUntilDate = paidUntil != null && !sharedPreferencesManager.getSubscriptionPaidUntil().equals("") && !sharedPreferencesManager.getSubscriptionPaidUntil().equals("null");

		if (hasPaidUntilDate) {

			// Set current date to midnight on current day
			Calendar currentDateCal = Calendar.getInstance();
			currentDateCal.set(Calendar.HOUR_OF_DAY, 0);
			currentDateCal.set(Calendar.MINUTE, 0);
			currentDateCal.set(Calendar.SECOND, 0);
			currentDateCal.set(Calendar.MILLISECOND, 0);
			Date currentDate = currentDateCal.getTime();

			// Get valid until date
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// The date parses as midnight GMT of that day, while currentDate is local midnight. On
			// the paid-until day, the warning shows at or east of GMT, but not west of it, where
			// local midnight is already later.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date validUntilDate = null;
			try {
				validUntilDate = formatter.parse(sharedPreferencesManager.getSubscriptionPaidUntil());
				Calendar validUntilDateCal = Calendar.getInstance();
				validUntilDateCal.set(Calendar.HOUR_OF_DAY, 0);
				validUntilDateCal.set(Calendar.MINUTE, 0);
				validUntilDateCal.set(Calendar.SECOND, 0);
				validUntilDateCal.set(Calendar.MILLISECOND, 0);
				validUntilDateCal.setTime(validUntilDate);

				// Subscription is still paid up until today or later, show warning
				if (!currentDate.after(validUntilDateCal.getTime())) {
					shouldShowWarning = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return shouldShowWarning;
	}
}
