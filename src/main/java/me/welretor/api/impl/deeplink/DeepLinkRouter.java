/*
 * Turns a link string into a DeepLink and then into an Intent for the screen it names. parseLink
 * fills the DeepLink's type, id, path, title, url and query parameters from the scheme, host and
 * path segments. createIntent reads those fields and switches on the type, so each field only
 * means something for the types that set it. A REACT link's title comes from a static map of
 * nav-tab titles, built on first use. LEAVE_EVENT also wipes the saved session before it returns
 * the onboarding intent.
 */
package me.welretor.api.impl.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.welretor.db.dao.DDProvider;
import me.welretor.model.AppBundle;
import me.welretor.model.ContentList;
import me.welretor.model.DeepLink;
import me.welretor.model.Extension;
import me.welretor.model.NavTab;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.SurveyListFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingTabActivity;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.onboarding.OnboardingState;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UrlRouter;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;
import me.welretor.StateManager;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.image.WebIntentFactory;
import me.welretor.logging.SentryLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for parsing deep link URLS into an Intent to display the right Activity
 *
 */
public class DeepLinkRouter {
  /**
   * Cache of extension key to tab title, null until the first successful load by
   * lookupExtensionTitle.
   */
  private static Map<String, String> extensionTitles;

  /**
   * Never returns null and never throws: any link it can't handle, or any exception while parsing,
   * leaves a DeepLink of type ERROR.
   */
  public static DeepLink parseLink(String url) {
    DeepLink deepLink = new DeepLink();

    if(url != null && url.length() > 0) {
      Uri uri = Uri.parse(url);
      // Query parameters are copied for every parsed URI, whatever its scheme, so DD_WEB and REACT
      // links can read them later.
      deepLink.addQueryParameters(uri);
      String scheme = uri.getScheme();
      String host   = uri.getHost();

      // An opaque URI such as "dd:agenda" has no host, so it skips all parsing and ends as ERROR.
      if(host != null) {
        // A null scheme throws inside this try, so it is caught and becomes ERROR.
        try {
          // startsWith also matches "https", so both keep the whole URL as the path.
          if(scheme.startsWith("http")) {
            if(url.endsWith("#plugin")) {
              deepLink.setType(DeepLink.LinkType.REACT);
              deepLink.setPath(url);
            } else if(UrlRouter.isBadgeUrl(url)) {
              deepLink.setType(DeepLink.LinkType.DIGITAL_ATTENDEE_BADGE);
              deepLink.setPath(url);
            } else {
              deepLink.setType(DeepLink.LinkType.WEB);
              deepLink.setPath(url);
            }
          } else if(scheme.startsWith("tt")) {
            SentryLogger.reportException(new Exception("Received tt route " + url));
          } else if(scheme.startsWith("dd")) {
            // The host string picks the type, and the first path segment becomes the id, title,
            // url or path depending on the host.
            deepLink.setType(host);
            List<String> segments = uri.getPathSegments();

            // A dd link with no segments keeps only its type, which is why later code checks id,
            // path, title and url for blank.
            if(segments.size() > 0) {
              String id = segments.get(0);
              if("survey".equals(host.toLowerCase(Locale.US))) {
                if(StringUtils.isBlank(id) || "0".equalsIgnoreCase(id)) {
                  throw new InvalidDeepLinkException();
                }

                // links containing "v2" are rejected
                if(StringUtils.contains(url, "v2")) {
                  throw new InvalidDeepLinkException();
                }

                deepLink.setId(id);
                if(segments.size() == 2 && !"0".equalsIgnoreCase(segments.get(1))) {  
                  deepLink.setPath(segments.get(1));
                } else {
                  deepLink.setPath(null);
                }
              } else if(segments.size() >= 1) {
                if("channels".equals(host.toLowerCase(Locale.US))) {
                  deepLink.setTitle(id);

                } else if("meetings".contains(host.toLowerCase(Locale.US))) {
                  deepLink.setType("meetings");
                  deepLink.setUrl(id);

                } else {
                  deepLink.setPath(id);
                }
              }
            }
          }
        } catch (Exception e) {
          Logger.error(Logger.TAG, e.getMessage(), e);

          deepLink.setType(DeepLink.LinkType.ERROR);
        }
      }
    }

    // Covers every route above that left the type unset: an empty or null string, a null host, tt
    // links, or schemes that match nothing.
    if(deepLink.getType() == null) {
      deepLink.setType(DeepLink.LinkType.ERROR);
    }

    return deepLink;
  }

  /**
   * The type from parseLink is never null, so the switch cannot fail on it. Any type not listed
   * falls to default, which opens the activity feed.
   */
  public static Intent createIntent(String url, Context context, String eventID) {
    Intent intent = null;
    DeepLink deepLink = DeepLinkRouter.parseLink(url);

    switch(deepLink.getType()) {
      case REACT: {
        // The config is loaded each time a REACT link is handled. An extension missing from it
        // leads to the error screen and not to a plugin screen.
        AppBundle configManager = CloudConfigFileManager.loadConfig(context);

        Extension extension = configManager.getExtensionFromUrl(url);
        if(extension != null) {
          Map<String, String> queryParams = deepLink.getQueryParameters();

          String suggestedTitle = lookupExtensionTitle(context, url);
          if(suggestedTitle != null) {
            // The title is added into the map that getQueryParameters returned, and that map is
            // passed on to toReactExtension.
            queryParams.put("suggestedTitle", suggestedTitle);
          }

          intent = ReactPluginFragmentActivity.newIntent(context, extension.toReactExtension(url, queryParams));
        } else {
          intent = errorIntent(context, url);
        }

        break;
      }

      case DIGITAL_ATTENDEE_BADGE:
      case WEB: {
        // A WEB or badge link path holds the whole original URL, so badge and plugin URLs are
        // checked here.
        String urlToLoad = deepLink.getPath();
        // A WEB link can still be a badge or plugin URL, so those two checks come before the
        // generic web page.
        if(UrlRouter.isBadgeUrl(urlToLoad)){
            intent = AttendeeBadgeFragmentActivity.createIntent(context, urlToLoad);
        }
        else if(UrlRouter.isPluginUrl(urlToLoad)){
            intent = ReactPluginFragmentActivity.newIntent(context, urlToLoad);
        }
        else{
            intent = WebIntentFactory.createUrlIntent(context,urlToLoad);
            // setFlags replaces any flags the factory set; here only CLEAR_TOP is kept.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        break;
      }
      
      case DD_WEB:
        intent = WebIntentFactory.createWebsiteIntent(context, new UrlRouter.UrlOptions(deepLink.getQueryParameters()));
        break;

      case SURVEY:
        String surveyId = deepLink.getId();
        String surveyResponseId = deepLink.getPath();

        if(!StringUtils.isNotBlank(surveyId) && !StringUtils.isNotBlank(surveyResponseId)) {
          intent = SurveyListFragmentActivity.createIntent(context, (String) null);
        } else {
          intent = StartSurveyFragmentActivity.createIntent(context, deepLink.getId(), deepLink.getPath(), eventID);
        }

        break;

      case POLL:
        intent = PollFragmentActivity.newIntentForPollId(context, deepLink.getPath());
        break;

      case AGENDA:
        intent = AgendaListFragmentActivity.newIntent(context, deepLink.getPath());
        break;
      case ITEM:
        intent = ItemDetailsFragmentActivity.newIntent(deepLink.getPath(), context, eventID);
        break;
      case PROFILE:
        intent = ProfileDisplayFragmentActivity.newIntent(deepLink.getPath(), context);
        break;
      case CHECKIN:
        // CHECKIN and ACTIVITY build the same intent from the path segment.
        intent = CheckinCommentsFragmentActivity.newIntent(context, null, deepLink.getPath(), null, false);
        break;
      case ACTIVITY_FEED:
        intent = ActivityFeedFragmentActivity.newIntent(context);
        break;
      case ACTIVITY:
        intent = CheckinCommentsFragmentActivity.newIntent(context, null, deepLink.getPath(), null, false);
        break;

      case TOPICINFO:
        intent = FileLinksListFragmentActivity.newIntent(context, deepLink.getPath());
        break;
        
      case UPDATE:
          intent = UpdateFragmentActivity.createIntentForItemId(context,deepLink.getPath());
          break;

      case SHOWUP:
          intent = ShowupAndShowItemActionActivity.createIntent(context, deepLink.getPath());
          break;
          
      case HASHTAG:
          intent = HashtagFeedFragmentActivity.createIntent(context, deepLink.getPath());
          break;
          
      case ERROR:
        intent = errorIntent(context, url);
        break;

      case ABOUT:
        intent = AboutConfirmationFragmentActivity.newIntent(context);
        break;

      case MAP:
        intent = MapsActivity.createIntent(context,deepLink.getPath());
        break;

      case LEADERBOARD:
        intent = LeaderboardActivity.createIntent(context);
        break;

      case FRIENDS:
        // Connections open for the stored current user; the link's path is not used.
        intent = ConnectionsFragmentActivity.newIntent(StateManager.getUserId(context), context);
        break;

      case LEADS:
        intent = new Intent(context, LeadListFragmentActivity.class);
        break;

      case QRCODESCANNER:
        intent = new Intent(context, QRCodeActivity.class);
        break;
        
      case USERS:
        intent = UsersFragmentActivity.newIntent(context);
        break;
        
      case PHOTOFEED:
        intent = new Intent(context, PhotoFeedFragmentActivity.class);
        break;

      case TOPIC:
        ContentList topic = new ContentList();
        // Only the id is set on the ContentList; the next screen gets no other topic fields from
        // here.
        topic.setId(deepLink.getPath());
        intent = ItemsWithDescriptionFragmentActivity.newIntent(context, topic, null);
        break;

      case FAVORITES:
          intent = BookmarksFragmentActivity.newIntent(context);
          break;
      case MESSAGES:
        intent = ChannelsRoomListActivity.createIntent(context);
        break;

      case CHANNELS:
        // The channel name comes from the first path segment, stored as the title by parseLink.
        // Without it the topic list opens.
        if (StringUtils.isNotBlank(deepLink.getTitle())) {
          intent=MessagingActivity.createIntent(context,deepLink.getTitle());
        } else {
          intent=TopicListActivity.createIntent(context);
        }
        break;

      case MEETINGS:
        // The meeting id was stored in the url field by parseLink.
        if (StringUtils.isNotEmpty(deepLink.getUrl())){
          intent=MeetingDetailsFragmentActivity.createMeetingIdIntent(context, deepLink.getUrl(), true);
        }
        else {
          intent=new Intent(context, MeetingTabActivity.class);
        }
        // a unique action keeps each intent distinct
        intent.setAction(Long.toString(System.currentTimeMillis()));
        break;

      case LEAVE_EVENT:
          // Building this intent already signs the user out, even if the intent is never started.
          intent = createOnboardingIntent(context);
          break;

      default:
        intent = ActivityFeedFragmentActivity.newIntent(context);
        break;


    }

    return intent;
  }

  /**
   * Strips the query string from an extension URL so it can be used as a title lookup key.
   * Returns null for URLs that are not extension links.
   */
  private static String toExtensionKey(String url) {
    String CARD_PREFIX = "dd://extensions/";
    if(url.startsWith(CARD_PREFIX)) {
      int quest = url.indexOf('?');
      if(quest == -1) {
        return url;
      } else {
        return url.substring(0, quest);
      }
    } else {
      return null;
    }
  }

  /**
   * Maps each visible tab's extension key to its title. Tabs that are not extension links, or that
   * have no title, are skipped, and when two tabs share a key the later one wins.
   */
  private static Map<String, String> loadExtensionTitles(Context context) {
    List<NavTab> tabs = CloudConfigFileManager.getVisibleItems(context);
    if(tabs != null) {
      Map<String, String> titles = new HashMap();

      for(NavTab tab : tabs) {
        String key = toExtensionKey(tab.getLink().getUrl());
        String title = tab.getTitle();
        if(key != null && title != null) {
          titles.put(key, title);
        }
      }

      return titles;
    } else {
      return null;
    }
  }

  private static String lookupExtensionTitle(Context context, String url) {
    // Nothing in this class resets the cached map, so it keeps the titles from its first
    // successful load.
    if(extensionTitles == null) {
      extensionTitles = loadExtensionTitles(context);
      if(extensionTitles == null) {
        return null;
      }
    }

    String key = toExtensionKey(url);
    if(key != null) {
      return extensionTitles.get(key);
    } else {
      return null;
    }
  }

  private static Intent errorIntent(Context context, String url) {
    return MicroAppErrorFragmentActivity.newIntent(context, url);
  }

  /**
   * Clears the login flag, the last-updated time, cloud-config preferences, the event-changed rows
   * and the app bundle. It then sets onboarding back to choosing an event.
   */
  private static void resetSession(Context context) {
    StateManager.setLoggedIn(context, false, "");
    StateManager.setLastUpdated(context, new Date(0));
    CloudConfigFileManager.clearPreferences(context);
    context.getContentResolver().delete(DDProvider.ProviderUris.eventChangedUri, null, null);
    StateManager.setAppBundle(context, (AppBundle)null);
    OnboardingState.setState(OnboardingState.Screen.CHOOSE_EVENT);
  }

  public static Intent createOnboardingIntent(Context context) {
    resetSession(context);

    Intent i = new Intent(context, OnBoardingFlowActivity.class);
    // NEW_TASK with CLEAR_TASK makes onboarding the root of a fresh task and removes the
    // activities that were above it.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return i;
  }
}
