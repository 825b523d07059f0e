/*
 * Turns a navigation tab into a MicroAppItem by switching on its request's feature type, choosing
 * the class to launch, whether it starts as a fragment or an activity, and the launch arguments.
 * Every item gets the tab title under "TITLE" and defaults to fragment launch. Activity launch is
 * set only for LEADS, QRCODESCANNER and SETTINGS. Types not handled here, and extensions that
 * cannot be found, fall back to DefaultFragment, while WEB hands the whole setup to UrlRouter.
 */
package me.welretor.ui.util;

import android.content.Context;

import me.welretor.api.FeatureType;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.AppPreferences;
import me.welretor.model.AppBundle;
import me.welretor.model.Extension;
import me.welretor.model.MicroAppRequest;
import me.welretor.model.NavTab;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.UpdateFragment;
import me.welretor.ui.ItemDetailFragment;
import me.welretor.ui.LeaderboardFragment;
import me.welretor.ui.ContentScreenFragment;
import me.welretor.ui.MicroAppItem;
import me.welretor.ui.DefaultFragment;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.itemlists.ListGroupFragment;
import me.welretor.ui.itemlists.FileListFragment;
import me.welretor.ui.itemlists.AttendeeListFragment;
import me.welretor.ui.meetings.MeetingListFragment;
import me.welretor.ui.FollowTabsFragment;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.targetedoffers.TargetedOfferListFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.bookmarks.BookmarksFragment;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.ui.agenda.AgendaFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.AboutFragment2;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.map.BoothMapFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.channels.list.ChannelsFragment;
import me.welretor.ui.channels.ChannelsHomeFragment;
import me.welretor.notifications.NotificationListFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;

public class ScreenFactory
{
    /**
     * navItem must carry a MicroAppRequest with a non-null feature type; type.name() runs before
     * the switch, so a null type fails there.
     */
    public static MicroAppItem createScreen(Context context, NavTab navItem, AppBundle bundle)
    {
        MicroAppRequest microApp = navItem.getMicroAppRequest();
        FeatureType type = microApp.getFeatureType();
        String title = navItem.getTitle();
        MicroAppItem microAppItem = new MicroAppItem(navItem, type.name(), title, MicroAppItem.LaunchType.FRAGMENT);
        microAppItem.addArgument("TITLE", title);
        // Classes are set through setFragmentClass even for activity targets; the launch type
        // chosen in the same case decides how that class is started.
        switch (type)
        {
            case AGENDA:
                microAppItem.addArgument("ARGS", microApp.getArgs());
                microAppItem.setFragmentClass(AgendaFragment.class);
                break;
            // Many cases pass the request's own args under "ARGS", while PROFILE and the feed
            // cases build their own value for that key.
            case TOPICINFO:
                microAppItem.addArgument("ARGS", microApp.getArgs());
                microAppItem.setFragmentClass(FileListFragment.class);
                break;
            case LEADS:
                microAppItem.addArgument("ARGS", microApp.getArgs());
                microAppItem.setFragmentClass(LeadScannerActivity.class);
                microAppItem.setType(MicroAppItem.LaunchType.ACTIVITY);
                break;
            case TOPIC:
                microAppItem.addArgument("ARGS", microApp.getArgs());
                // The check ignores case, so a TOPIC titled "Agenda" or "SCHEDULE" opens
                // AgendaViewFragment, and any other title opens ContentScreenFragment.
                if(org.apache.commons.lang3.StringUtils.equalsIgnoreCase(title, "agenda") || org.apache.commons.lang3.StringUtils.equalsIgnoreCase(title, "schedule"))
                {
                    microAppItem.setFragmentClass(AgendaViewFragment.class);
                } else
                {
                    microAppItem.setFragmentClass(ContentScreenFragment.class);
                }
                break;
            // Both types share the list group screen and the same argument.
            case AGENDAGROUP:
            case SUBJECTS:
                microAppItem.addArgument("ARGS", microApp.getArgs());
                microAppItem.setFragmentClass(ListGroupFragment.class);
                break;
            case FAVORITES:
                microAppItem.setFragmentClass(BookmarksFragment.class);
                break;
            case PROFILE:
                // ARGS holds the content URI string for the signed-in user's row in the users
                // table, built from the stored user id.
                microAppItem.addArgument("ARGS", UsersTable.byIdUri(AppPreferences.getUserId(context)).toString());
                microAppItem.setFragmentClass(ProfileV2Fragment.class);
                break;
            case LEADERBOARD:
                microAppItem.setFragmentClass(LeaderboardFragment.class);
                break;
            // Both feed types open the same fragment over the activity group table's content URI.
            case ACTIVITYFEED:
            case UNIVERSALFEED:
                microAppItem.addArgument("ARGS", ActivityGroupTable.CONTENT_URI.toString());
                microAppItem.setFragmentClass(ActivityFeedFragment.class);
                break;
            case USERS:
                microAppItem.setFragmentClass(AttendeeListFragment.class);
                break;
            case UPDATE:
                microAppItem.setFragmentClass(UpdateFragment.class);
                break;
            case MAP:
                microAppItem.setFragmentClass(BoothMapFragment.class);
                break;
            case SURVEY:
                microAppItem.setFragmentClass(SurveyListFragment.class);
                break;
            case FRIENDS:
                // Sets tab index 0 and the stored user id.
                microAppItem.addArgument("index", 0);
                microAppItem.addArgument("ARGS", AppPreferences.getUserId(context));
                microAppItem.setFragmentClass(FollowTabsFragment.class);
                break;
            case POLL:
                microAppItem.setFragmentClass(PollListFragment.class);
                break;
            case WEB:
                // The class, launch type and arguments here are left entirely to UrlRouter, which
                // gets the tab link's URL.
                UrlRouter.routeUrl(context, navItem.getLink().getUrl(), microApp, microAppItem);
                break;
            case BADGES:
                // Sets SHOW_LOCKED to false and passes the signed-in user's id.
                microAppItem.addArgument("SHOW_LOCKED", false);
                microAppItem.addArgument("USER_ID", AppPreferences.getUserId(context));
                microAppItem.setFragmentClass(BadgesFragment.class);
                break;
            case ABOUT:
                microAppItem.setFragmentClass(AboutFragment2.class);
                break;
            case QRCODESCANNER:
                microAppItem.setType(MicroAppItem.LaunchType.ACTIVITY);
                microAppItem.setFragmentClass(QRCodeActivity.class);
                break;
            case SETTINGS:
                microAppItem.setFragmentClass(DDPreferencesFragmentActivity.class);
                microAppItem.setType(MicroAppItem.LaunchType.ACTIVITY);
                break;
            case ITEM:
                // Sets ARGS2 to true next to the request args; the meaning of that flag is up to
                // ItemDetailFragment.
                microAppItem.addArgument("ARGS2",true);
                microAppItem.addArgument("ARGS",microApp.getArgs());
                microAppItem.setFragmentClass(ItemDetailFragment.class);
                break;
            case CHANNELS:
                microAppItem.setFragmentClass(ChannelsFragment.class);
                break;
            case MESSAGES:
                microAppItem.setFragmentClass(ChannelsHomeFragment.class);
                break;
            case PHOTOFEED:
                microAppItem.setFragmentClass(PhotoFeedFragment.class);
                break;
            case MEETINGS:
                microAppItem.setFragmentClass(MeetingListFragment.class);
                break;
            case TARGETEDOFFERS:
                microAppItem.setFragmentClass(TargetedOfferListFragment.class);
                break;
            case NOTIFICATIONS:
                microAppItem.setFragmentClass(NotificationListFragment.class);
                break;
            case MORE_MENU:
                microAppItem.setFragmentClass(MoreMenuFragment.class);
                break;
            case EXTENSIONS:
                //need the extension
                Extension extension = bundle.getExtensionFromUrl(navItem.getUrl());
                if(extension != null)
                    UrlRouter.addSuggestedTitleReactExtension(microAppItem, extension, microApp.getQueryParameters());
                else
                {
                    microAppItem.setFragmentClass(DefaultFragment.class);
                }
                break;
            // Every feature type without its own case above opens DefaultFragment with only the
            // title argument.
            default:
                microAppItem.setFragmentClass(DefaultFragment.class);
                break;
        }
        return microAppItem;
    }
}
