/*
 * Hosts the meeting-request screens in one of two flows. The user-to-user flow starts from a
 * recipient profile; the exhibitor flow starts from an exhibitor item id with optional booth data.
 * onCreate reads the intent extras, and if exhibitor data is incomplete a background task loads
 * the missing values from content providers. The task's completion then runs the same setup that
 * onCreate otherwise runs directly. Setup adds the main fragment under the tag MAIN_FRAGMENT and
 * creates the request manager that fragments get through requestLocationPermission.
 */
package me.welretor.ui.requestmeeting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.UserExhibitorMappingTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.targetedoffers.TargetedOffer;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

public class RequestMeetingActivity extends TabFragmentActivity
{
    /**
     * Created in throwTestCrash and put back by navigateBack when the back stack is empty.
     */
    private MeetingDetailsFragment2 mainFragment;

    private MeetingRequestManager   requestManager;
    private UserProfile             user;
    private String                  targetedOfferId;
    private String                  exhibitorItemId;
    private String                  exhibitorName;
    private String                  boothIdentifier;
    private List<UserProfile>       boothStaffList;
    /**
     * Decoded from the ordinal stored in CALLING_ACTIVITY, so the enum order must match the codes
     * in fromCode.
     */
    private CallingSource           callingSource;
    /**
     * Non-null only when exhibitor data has to be loaded; onCreate uses this to decide whether to
     * run setup now or after loading.
     */
    private ContactLoadTask loadTask = null;

    public static Intent createIntent(Context context, UserProfile recipient, CallingSource callingSource)
    {
        Intent intent = new Intent(context, RequestMeetingActivity.class);
        intent.putExtra("User", recipient);
        // Sent as the ordinal, which fromCode maps back: 0 is USER_PROFILE and 1 is
        // EXHIBITOR_PROFILE.
        intent.putExtra("CALLING_ACTIVITY", callingSource.ordinal());
        return intent;
    }

    public static Intent createIntent(Context context, String targetedOfferId, String exhibitorItemId, String itemBoothId, List<UserProfile> boothStaff, String exhibitorName,
                                      CallingSource callingSource)
    {
        Intent intent = new Intent(context, RequestMeetingActivity.class);
        intent.putExtra("targetedOfferID", targetedOfferId);
        intent.putExtra("exhibitorItemID", exhibitorItemId);
        intent.putExtra("boothIdentifier", itemBoothId);
        // notifyResumeHandler casts this extra back to ArrayList, so an ArrayList has to be
        // passed.
        intent.putExtra("boothStaffList", (Serializable) boothStaff);
        intent.putExtra("exhibitorName", exhibitorName);
        intent.putExtra("CALLING_ACTIVITY", callingSource.ordinal());
        return intent;
    }

    public void trackView(String view)
    {
        MetricBuilder.forMetricAndIdentifier("view", view).send();
    }

    public void setHomeButtonEnabled(boolean value)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(value);
        getSupportActionBar().setHomeButtonEnabled(value);
    }

    /**
     * Hands the shared request manager to fragments; it is null until setup has run.
     */
    public MeetingRequestManager requestLocationPermission()
    {
        return requestManager;
    }

    public void navigateBack()
    {
        UiUtils.hideKeyboard(RequestMeetingActivity.this);
        // When there is nothing to pop, the main fragment is put back with replace instead of
        // leaving the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mainFragment, "MAIN_FRAGMENT").commit();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
        // Extras must be read before the check below, since reading them may start the loading
        // task.
        notifyResumeHandler();
        if (loadTask == null)
        {
            showNetworkErrorDialog();
        }
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Only the fragment tagged MAIN_FRAGMENT is inspected; when none is found, the press is
        // ignored.
        Fragment top = supportFragmentManager.findFragmentByTag("MAIN_FRAGMENT");
        if (top == null)
        {
            return;
        }
        String className = top.getClass().getSimpleName();
        // Compares simple class names, so a subclass of either fragment would not match these
        // branches.
        if (className.equals(RequestConfirmationFragment.class.getSimpleName()))
        {
            ((RequestConfirmationFragment) top).goBack();
        }
        else if (className.equals(RequestErrorFragment.class.getSimpleName()) && ((RequestErrorFragment) top).getErrorType() == 1 &&
                (supportFragmentManager.getBackStackEntryCount() > 1))
        {
            // A type 1 error with more than one entry pops two, the same as the fragment's own
            // new-time button.
            supportFragmentManager.popBackStack();
            supportFragmentManager.popBackStack();
        }
        else
        {
            super.onBackPressed(); //pop backstack
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loadTask != null)
        {
            // Cancelling keeps onPostExecute, and so the setup, from running after the activity is
            // destroyed.
            loadTask.cancel(true);
        }
    }

    private void showNetworkErrorDialog()
    {
        // finish only schedules closing; the setup below still runs in this call.
        if (!hasPreloadedData())
        {
            finish();
        }
        throwTestCrash();
        UserProfile currentUser = WelreTorApplication.getCurrentUser(this);
        if (isExhibitorFlow())
        {
            // Open exhibitor meeting flow
            requestManager = new MeetingRequestManager(currentUser);
        }
        else
        {
            // Open user to user flow
            requestManager = new MeetingRequestManager(currentUser, user);
            // The user flow sends a request for the recipient at once with a duration of 30; the
            // exhibitor flow sends nothing here.
            requestManager.sendRequest(user, 30);
        }
    }

    private void notifyResumeHandler()
    {
        Bundle b = getIntent().getExtras();
        user = (UserProfile) b.getSerializable("User");
        targetedOfferId = b.getString("targetedOfferID");
        exhibitorItemId = b.getString("exhibitorItemID");

        // At least one of recipient or exhibitor item id is required; without both, creation fails
        // with an exception.
        if (user == null && StringUtils.isEmpty(exhibitorItemId))
        {
            throw new IllegalArgumentException("User/Exhibitor not supplied");
        }
        // -1 marks a missing extra, since valid codes are ordinals starting at 0.
        int callingActivity = b.getInt("CALLING_ACTIVITY", -1);
        if (callingActivity == -1)
        {
            throw new IllegalArgumentException("Calling Activity not supplied");
        }
        callingSource = CallingSource.fromCode(callingActivity);

        exhibitorName = b.getString("exhibitorName");
        boothIdentifier = b.getString("boothIdentifier");
        boothStaffList = (ArrayList<UserProfile>) b.getSerializable("boothStaffList");

        // Loading runs only in the exhibitor flow when the staff list, name or booth id is
        // missing; e.g. a name and booth id with no staff list still start the task.
        if (StringUtils.isNotEmpty(exhibitorItemId) && (boothStaffList == null || StringUtils.isEmpty(exhibitorName) || StringUtils.isEmpty(boothIdentifier)))
        { //fetch exhibitor
            loadTask = new ContactLoadTask();
            loadTask.execute(exhibitorItemId);
        }
    }

    public enum CallingSource
    {
        USER_PROFILE, EXHIBITOR_PROFILE;
        /**
         * Unknown codes fall back to USER_PROFILE instead of failing.
         */
        static CallingSource fromCode(int source)
        {
            switch (source)
            {
                case 0:
                    return USER_PROFILE;
                case 1:
                    return EXHIBITOR_PROFILE;
                default:
                    return USER_PROFILE;
            }
        }
    }

    private boolean isExhibitorFlow()
    {
        return StringUtils.isNotEmpty(exhibitorItemId);
    }

    protected void throwTestCrash()
    {

        if (isExhibitorFlow())
        {
            mainFragment = MeetingDetailsFragment2.newInstance(targetedOfferId, exhibitorItemId, boothIdentifier, boothStaffList, exhibitorName, callingSource);
        }
        else
        {
            mainFragment = MeetingDetailsFragment2.newInstance((UserProfile) getIntent().getSerializableExtra("User"), callingSource);
        }
        // add puts the fragment under the tag that onBackPressed looks up.
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, mainFragment, "MAIN_FRAGMENT").commit();
    }

    private boolean hasPreloadedData()
    {
        // E.g. the exhibitor flow with a name but zero staff gives false; the user flow always
        // gives true.
        boolean hasPreloadedExhibitor = isExhibitorFlow();
        // the exhibitor flow needs the exhibitor name and a non-empty booth staff list
        return !(hasPreloadedExhibitor && (StringUtils.isEmpty(exhibitorName) || boothStaffList == null || boothStaffList.isEmpty()));
    }

    private class ContactLoadTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected Void doInBackground(String... params)
        {
            // Runs off the main thread but writes the activity's fields, which onPostExecute then
            // reads on the main thread.
            String itemId = params[0];

            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            // Only missing values are queried, so a name and booth id passed in the intent are
            // kept.
            if (StringUtils.isEmpty(exhibitorName) || StringUtils.isEmpty(boothIdentifier))
            {
                String[] projection = TargetedOffer.Projection.columns;
                Cursor cursor = contentResolver.query(ItemsTable.getUri(itemId), projection, null, null, null);
                if (cursor != null)
                {
                    try
                    {
                        if (cursor.moveToFirst())
                        {
                            // Reads columns 1 and 3 of TargetedOffer.Projection.columns as the
                            // name and the booth identifier.
                            exhibitorName = cursor.getString(1);
                            boothIdentifier = cursor.getString(3);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(Logger.TAG, e.getLocalizedMessage(), e);
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
            }
            if (boothStaffList == null)
            {
                List<UserProfile> users = new ArrayList<>();
                String[] projection = ListQueries.UserProfileColumns.userProfileColumns;
                // Staff are sorted by last name, ignoring case, with the user id breaking ties.
                String sortOrder = "last_name COLLATE NOCASE, user.user_id";
                Cursor cursor = contentResolver.query(UserExhibitorMappingTable.itemUsersUri(itemId), projection, null, null, sortOrder);

                if (cursor == null)
                {
                    // A null cursor leaves the staff list null; onPostExecute still runs the
                    // setup.
                    return null;
                }
                try
                {
                    while (cursor.moveToNext())
                    {
                        UserProfile profile = UserProfile.fromCursor(cursor);
                        users.add(profile);
                    }
                    // Assigned only after every row is read, so an exception in the loop leaves
                    // the list null rather than partly filled.
                    boothStaffList = users;
                }
                catch (Exception e)
                {
                    Logger.error(Logger.TAG, e.getLocalizedMessage(), e);
                }
                finally
                {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid)
        {
            super.onPostExecute(aVoid);
            onDataLoaded(aVoid);
        }

        protected void onDataLoaded(Void result)
        {
            // Runs the setup that onCreate skipped while the data was loading.
            showNetworkErrorDialog();
        }
    }
}
