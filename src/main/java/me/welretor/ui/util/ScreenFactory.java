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
     * Maps a nav tab's feature type to a launchable item with its target class, launch type and
     * extras. Every item gets a TITLE extra and launches as a fragment unless a case switches it
     * to an activity.
     */
    public static MicroAppItem createScreen(Context context, NavTab navItem, AppBundle bundle)
    {
        MicroAppRequest microApp = navItem.getMicroAppRequest();
        FeatureType type = microApp.getFeatureType();
        String title = navItem.getTitle();
        MicroAppItem microAppItem = new MicroAppItem(navItem, type.name(), title, MicroAppItem.LaunchType.FRAGMENT);
        microAppItem.putExtra("TITLE", title);
        switch (type)
        {
            case AGENDA:
                microAppItem.putExtra("ARGS", microApp.getArgs());
                microAppItem.setTargetClass(AgendaFragment.class);
                break;
            case TOPICINFO:
                microAppItem.putExtra("ARGS", microApp.getArgs());
                microAppItem.setTargetClass(FileListFragment.class);
                break;
            case LEADS:
                microAppItem.putExtra("ARGS", microApp.getArgs());
                microAppItem.setTargetClass(LeadScannerActivity.class);
                microAppItem.setLaunchType(MicroAppItem.LaunchType.ACTIVITY);
                break;
            case TOPIC:
                microAppItem.putExtra("ARGS", microApp.getArgs());
                // A TOPIC whose title matches "agenda" or "schedule" opens the agenda view instead
                // of generic content, so renaming the tab changes the screen.
                if(org.apache.a.d.a.g_2.b(title, "agenda") || org.apache.a.d.a.g_2.b(title, "schedule"))
                {
                    microAppItem.setTargetClass(AgendaViewFragment.class);
                } else
                {
                    microAppItem.setTargetClass(ContentScreenFragment.class);
                }
                break;
            case AGENDAGROUP:
            case SUBJECTS:
                microAppItem.putExtra("ARGS", microApp.getArgs());
                microAppItem.setTargetClass(ListGroupFragment.class);
                break;
            case FAVORITES:
                microAppItem.setTargetClass(BookmarksFragment.class);
                break;
            case PROFILE:
                // The profile tab always shows the current user, addressed by a content URI built
                // from the stored user id.
                microAppItem.putExtra("ARGS", UsersTable.userUri(AppPreferences.getUserId(context)).toString());
                microAppItem.setTargetClass(ProfileV2Fragment.class);
                break;
            case LEADERBOARD:
                microAppItem.setTargetClass(LeaderboardFragment.class);
                break;
            case ACTIVITYFEED:
            case UNIVERSALFEED:
                microAppItem.putExtra("ARGS", ActivityGroupTable.CONTENT_URI.toString());
                microAppItem.setTargetClass(ActivityFeedFragment.class);
                break;
            case USERS:
                microAppItem.setTargetClass(AttendeeListFragment.class);
                break;
            case UPDATE:
                microAppItem.setTargetClass(UpdateFragment.class);
                break;
            case MAP:
                microAppItem.setTargetClass(BoothMapFragment.class);
                break;
            case SURVEY:
                microAppItem.setTargetClass(SurveyListFragment.class);
                break;
            case FRIENDS:
                microAppItem.putExtra("index", 0);
                microAppItem.putExtra("ARGS", AppPreferences.getUserId(context));
                microAppItem.setTargetClass(FollowTabsFragment.class);
                break;
            case POLL:
                microAppItem.setTargetClass(PollListFragment.class);
                break;
            case WEB:
                // WEB tabs are configured entirely by UrlRouter from the tab's link URL, so this
                // case sets nothing here.
                UrlRouter.routeUrl(context, navItem.getLink().getUrl(), microApp, microAppItem);
                break;
            case BADGES:
                microAppItem.putExtra("SHOW_LOCKED", false);
                microAppItem.putExtra("USER_ID", AppPreferences.getUserId(context));
                microAppItem.setTargetClass(BadgesFragment.class);
                break;
            case ABOUT:
                microAppItem.setTargetClass(AboutFragment2.class);
                break;
            case QRCODESCANNER:
                microAppItem.setLaunchType(MicroAppItem.LaunchType.ACTIVITY);
                microAppItem.setTargetClass(QRCodeActivity.class);
                break;
            case SETTINGS:
                microAppItem.setTargetClass(DDPreferencesFragmentActivity.class);
                microAppItem.setLaunchType(MicroAppItem.LaunchType.ACTIVITY);
                break;
            case ITEM:
                microAppItem.putExtra("ARGS2",true);
                microAppItem.putExtra("ARGS",microApp.getArgs());
                microAppItem.setTargetClass(ItemDetailFragment.class);
                break;
            case CHANNELS:
                microAppItem.setTargetClass(ChannelsFragment.class);
                break;
            case MESSAGES:
                microAppItem.setTargetClass(ChannelsHomeFragment.class);
                break;
            case PHOTOFEED:
                microAppItem.setTargetClass(PhotoFeedFragment.class);
                break;
            case MEETINGS:
                microAppItem.setTargetClass(MeetingListFragment.class);
                break;
            case TARGETEDOFFERS:
                microAppItem.setTargetClass(TargetedOfferListFragment.class);
                break;
            case NOTIFICATIONS:
                microAppItem.setTargetClass(NotificationListFragment.class);
                break;
            case MORE_MENU:
                microAppItem.setTargetClass(MoreMenuFragment.class);
                break;
            case EXTENSIONS:
                //need the extension
                Extension extension = bundle.getExtensionFromUrl(navItem.getUrl());
                if(extension != null)
                    UrlRouter.addSuggestedTitleReactExtension(microAppItem, extension, microApp.getQueryParameters());
                else
                {
                    microAppItem.setTargetClass(DefaultFragment.class);
                }
                break;
            default:
                microAppItem.setTargetClass(DefaultFragment.class);
                break;
        }
        return microAppItem;
    }
}
