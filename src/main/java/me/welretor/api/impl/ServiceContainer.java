/*
 * Acts as an abstract holder for one instance of each API service, together with URL helpers for
 * requests. The constructor relies on injection to fill profileService and groupService, builds
 * every other service through the abstract create methods, and passes the same ApiConfig to each
 * service through setConfig. The URL helpers prefix endpoints with the config's secure base URL,
 * add fixed query parameters and the session's application id, and sign URLs through the
 * SignedUrlBuilder. After construction, the container only hands out services; the one exception
 * is setNotificationService, which can replace a service.
 */
package me.welretor.api.impl;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.api.AuthType;
import me.welretor.api.SignedUrlBuilder;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.impl.request.LeadService;
import me.welretor.api.model.v2.services.ActivityFeedService;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BoothService;
import me.welretor.api.model.v2.services.BundleService;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ExhibitorItemService;
import me.welretor.api.model.v2.services.FollowedPeopleService;
import me.welretor.api.model.v2.services.ItemService;
import me.welretor.api.model.v2.services.ItemService2;
import me.welretor.api.model.v2.services.MeetingService;
import me.welretor.api.model.v2.services.MetadataTagService;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.OfferService;
import me.welretor.api.model.v2.services.SurveyResponseService;
import me.welretor.api.model.v2.services.UserService;
import me.welretor.api.model.v2.services.UtilityService;
import me.welretor.image.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply each service through the create methods; the getters return whatever those
 * methods produced.
 */
public abstract class ServiceContainer {

    /**
     * These two fields are package-private so that ApiServiceInjector can assign them during
     * injection.
     */
    ActivityFeedService profileService;
    ItemService2 groupService;
    private LeadService cacheService;
    private CollateralService searchService;
    private ExhibitorItemService pollService;
    private SurveyResponseService syncService;
    private MeetingService pushService;
    private BoothService notificationService;
    private MetadataTagService mediaService;
    private FollowedPeopleService socialService;
    private OfferService sessionService;
    private BundleService streamService;
    private AdminV2Service adminService;
    private UserService eventService;
    private ItemService roomService;
    private UtilityService userService;
    private NotificationService feedService;
    private SignedUrlBuilder authProvider;
    private ApiConfig environment;

    public ServiceContainer(SignedUrlBuilder authProvider, ApiConfig apiConfig) {
        // fills profileService and groupService
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        // Both fields are assigned before any create method runs, so environment is already set
        // when each setConfig call below uses it.
        this.authProvider = authProvider;
        this.environment = apiConfig;
        // The create methods are called from this constructor, so they run before any subclass
        // field initializer or constructor body and must not depend on subclass state.
        syncService = createSyncService();
        syncService.setConfig(environment);
        // This works only if injection has already set profileService; otherwise the call throws
        // NullPointerException.
        profileService.setConfig(environment);
        cacheService = createCacheService();
        cacheService.setConfig(environment);
        adminService = createAdminService();
        adminService.setConfig(environment);
        eventService = createEventService();
        eventService.setConfig(environment);
        roomService = createRoomService();
        roomService.setConfig(environment);
        userService = createUserService();
        userService.setConfig(environment);
        feedService = createFeedService();
        feedService.setConfig(environment);
        mediaService = createMediaService();
        mediaService.setConfig(environment);
        searchService = createSearchService();
        searchService.setConfig(environment);
        pollService = createPollService();
        pollService.setConfig(environment);
        pushService = createPushService();
        pushService.setConfig(environment);
        // This goes through the public setter and getter rather than the field, but the effect is
        // the same: create, then configure.
        setNotificationService(createNotificationService());
        getNotificationService().setConfig(environment);
        socialService = createSocialService();
        socialService.setConfig(environment);
        sessionService = createSessionService();
        sessionService.setConfig(environment);
        streamService = createStreamService();
        streamService.setConfig(environment);
        // The injected groupService is configured last, with the same environment as every other
        // service.
        groupService.setConfig(environment);
    }


    public SurveyResponseService getSyncService() {
        return syncService;
    }

    public FollowedPeopleService getSocialService() {
        return socialService;
    }

    /**
     * Credentials live only in the SignedUrlBuilder; the container keeps no copy of them.
     */
    public void saveToken(String id, String token) {
        authProvider.setUserCredentials(id, token);
    }

    /**
     * Adds applicationid only when a session exists and the id passes isNotBlank; the url is otherwise
     * returned unchanged.
     */
    public String appendApplicationId(String url) {
        final SessionHolder holder = SessionHolder.getInstance(WelreTorApplication.getInstance());
        if (holder != null && holder.getSession() != null) {
            String applicationId = holder.getSession().getApplicationId();
            if (StringUtils.isNotBlank(applicationId)) {
                // The separator depends on whether a query already exists: "items" becomes
                // "items?applicationid=42", and "items?page=2" becomes
                // "items?page=2&applicationid=42".
                if (url.contains("?")) {
                    url = url + "&";
                } else {
                    url = url + "?";
                }
                url = url + "applicationid=" + applicationId;
            }
        }
        return url;
    }

    public String authorizeUrl(String url) {
        // The URL is signed exactly as given, with no base URL or extra parameters added, unlike
        // getUserAuthorizedUrl.
        return authProvider.signUrl(url);
    }

    public String getUserAuthorizedUrl(String url) {
        // The endpoint is expanded into a full request URL first, so the signature covers the
        // added base URL and parameters.
        url = buildRequestUrl(url);
        return authProvider.signUrl(url, AuthType.USER_PASSWORD_TOKEN);
    }


    public String buildRequestUrl(final String endPoint) {
        // Endpoint "events" becomes "<base>/events?allowhtml=true", and "events?id=3" becomes
        // "<base>/events?id=3&allowhtml=true".
        String uri = endPoint.contains("?") ?
                environment.getSecureBaseUrl() + "/" + endPoint + "&allowhtml=true" :
                environment.getSecureBaseUrl() + "/" + endPoint + "?allowhtml=true";
        // A "?" is always present by this point, so the remaining parameters can safely be
        // appended with "&".
        uri = uri + "&binaryVersion=" + ImageUtils.getAppVersionName(WelreTorApplication.getInstance());
        uri = uri + "&sdk=true";
        return uri;
    }

    public void clearToken() {
        // Passing null for both values clears the credentials held by the SignedUrlBuilder.
        authProvider.setUserCredentials((String) null, (String) null);
    }

    public LeadService getCacheService() {
        return cacheService;
    }

    public AdminV2Service getAdminService() {
        return adminService;
    }

    public ActivityFeedService getProfileService() {
        return profileService;
    }

    public UserService getEventService() {
        return eventService;
    }

    public ItemService getRoomService() {
        return roomService;
    }

    public UtilityService getUserService() {
        return userService;
    }

    public NotificationService getFeedService() {
        return feedService;
    }

    public BoothService getNotificationService() {
        return notificationService;
    }

    /**
     * Replacing the service here does not call setConfig, so the caller must configure the new
     * instance.
     */
    public void setNotificationService(BoothService notificationService) {
        this.notificationService = notificationService;
    }

    public ItemService2 getGroupService() {
        return groupService;
    }

    public CollateralService getSearchService() {
        return searchService;
    }

    public ExhibitorItemService getPollService() {
        return pollService;
    }

    public MeetingService getPushService() {
        return pushService;
    }

    public OfferService getSessionService() {
        return sessionService;
    }

    public MetadataTagService getMediaService() {
        return mediaService;
    }

    public BundleService getStreamService() {
        return streamService;
    }


    public ApiConfig getEnvironment() {
        return environment;
    }
    protected abstract SurveyResponseService createSyncService();
    protected abstract LeadService createCacheService();
    protected abstract AdminV2Service createAdminService();
    protected abstract UserService createEventService();
    protected abstract ItemService createRoomService();
    protected abstract UtilityService createUserService();
    protected abstract NotificationService createFeedService();
    protected abstract BoothService createNotificationService();
    protected abstract CollateralService createSearchService();
    protected abstract ExhibitorItemService createPollService();
    protected abstract MeetingService createPushService();
    protected abstract MetadataTagService createMediaService();
    protected abstract FollowedPeopleService createSocialService();
    protected abstract OfferService createSessionService();
    protected abstract BundleService createStreamService();

}
