/*
 * Builds and fills the app's object graph by hand. A Builder collects six module instances, checks
 * that none is missing, and hands itself to the private constructor. The constructor wraps some
 * module factories in memoizing providers and keeps the modules themselves for factory calls made
 * at injection time. Each public inject overload forwards to a private helper, which passes values
 * to static setter classes on the target. A value is either cached for this component's lifetime
 * or produced fresh on every call. The memoized ApiConfig feeds the token provider and the
 * VolleyManager, ChatService and WebSocketManager builders.
 */
package me.welretor.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import me.welretor.ApplicationInjector;
import me.welretor.WelreTorApplication;
import me.welretor.WebOAuthActivity;
import me.welretor.WebOAuthActivityInjector;
import me.welretor.analytics.DDTrackerInjector;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.callback.ApiRequest;
import me.welretor.api.callback.ApiRequestAccessor;
import me.welretor.api.callback.VolleyManager;
import me.welretor.api.impl.ApiServiceInjector;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.impl.request.ApiRequest.RequestState;
import me.welretor.api.impl.request.RequestStateUtils;
import me.welretor.api.model.v2.services.ActivityFeedService;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.model.v2.services.ItemService2;
import me.welretor.api.model.v2.services.loader.CacheLoader;
import me.welretor.api.model.v2.services.loader.CacheLoaderBinder;
import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.FileDownloader;
import me.welretor.cache.FileDownloaderAccess;
import me.welretor.cache.channel.CacheInjector;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cache.offlinefile.DownloadServiceHeaders;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.common.RequestPresenter;
import me.welretor.common.RequestPresenterInjector;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.dao.AttendeeScanDaoInjector;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.CollateralDaoInjector;
import me.welretor.db.dao.MeetingDao;
import me.welretor.db.dao.MeetingDaoBinder;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.ProductDaoInjector;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.dao.SessionNoteDaoInjector;
import me.welretor.db.dao.TargetedOfferDao;
import me.welretor.db.dao.TargetedOfferDaoInjector;
import me.welretor.image.ImageDownloadTask;
import me.welretor.image.ImageDownloadTaskAccessor;
import me.welretor.jobs.action.BlockUserJob;
import me.welretor.jobs.action.BlockUserJobInjector;
import me.welretor.jobs.action.CreateRoomJob;
import me.welretor.jobs.action.CreateRoomJobInjector;
import me.welretor.jobs.action.JoinChannelJob;
import me.welretor.jobs.action.JoinChannelJobInjector;
import me.welretor.jobs.action.SendMessageJob;
import me.welretor.jobs.action.SendMessageJobInjector;
import me.welretor.jobs.action.SessionChannelCreationJob;
import me.welretor.jobs.action.SessionChannelCreationJobInjector;
import me.welretor.react.ReactBridgeInjector;
import me.welretor.react.ReactBridgeModule;
import me.welretor.reactsdk.ReactManager;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.ReactPluginHost;
import me.welretor.reactsdk.ReactPluginInjector;
import me.welretor.reactsdk.ReactSdkInjector;
import me.welretor.ui.CommentsFragment;
import me.welretor.ui.CommentsFragmentBinder;
import me.welretor.ui.ItemDetailsFragment;
import me.welretor.ui.ItemDetailsFragmentHelper;
import me.welretor.ui.UrlInterceptingWebViewClient;
import me.welretor.ui.UserListFragment;
import me.welretor.ui.UserListFragmentBinder;
import me.welretor.ui.WebViewClientInjector;
import me.welretor.ui.WebViewComponentBinder;
import me.welretor.ui.WebsiteFragment.WebViewComponent;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentInjector;
import me.welretor.ui.agenda.AgendaAdapter;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.attendeescan.AttendeeScanInjector;
import me.welretor.ui.agenda.details.ScheduleManagerInjector;
import me.welretor.ui.agenda.details.SessionActionController;
import me.welretor.ui.base.loader.LoaderFragment;
import me.welretor.ui.base.loader.LoaderFragmentInjector;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.FilesAndLinksCardMembersInjector;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.cards.SatisfactionCardActivityInfoViewMembersInjector;
import me.welretor.ui.channels.ChannelFieldSetters;
import me.welretor.ui.channels.ChannelInfoFragment;
import me.welretor.ui.channels.ChannelInfoFragmentInjector;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelJoinButtonBinder;
import me.welretor.ui.channels.ChannelListHelper;
import me.welretor.ui.channels.ChannelPresenter;
import me.welretor.ui.channels.ChannelRoomListFragment;
import me.welretor.ui.channels.ChannelRoomListFragmentHelper;
import me.welretor.ui.channels.BaseMessagesFragment;
import me.welretor.ui.channels.ChannelFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.FollowAdapterInjector;
import me.welretor.ui.channels.FollowRecommendationAdapter;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessageComposeLayoutInjector;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.MessagingActivityInjector;
import me.welretor.ui.channels.ProfileCardFieldSetters;
import me.welretor.ui.common.injection.InjectionTarget;
import me.welretor.ui.dialog.CommentOptionsDialogFragment;
import me.welretor.ui.dialog.CommentPresenterBinder;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.exhibitor.ExhibitorPresenterBinder;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.collateral.CollateralItemRowInjector;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragmentInjector;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragmentInjector;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.image.GalleryImageFragmentInjector;
import me.welretor.ui.itemlists.FileListFragment;
import me.welretor.ui.itemlists.FileListFragmentInjector;
import me.welretor.ui.itemlists.FileListFragmentInjector2;
import me.welretor.ui.itemlists.FollowListFragment;
import me.welretor.ui.itemlists.SessionFileListFragment;
import me.welretor.ui.map.CachedTileProvider;
import me.welretor.ui.map.TileCacheInjector;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.notes.NoteCardInjector;
import me.welretor.ui.poll.PollFragment;
import me.welretor.ui.poll.PollFragmentAccessor;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileHeroShotViewBinder;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.user.profilev2.ProfileV2FragmentBinder;
import me.welretor.util.AppDataCleaner;
import me.welretor.util.AuthBinder;
import me.welretor.util.ComponentBinder;
import me.welretor.util.FieldSetter;
import me.welretor.util.PicassoProvider.AuthInterceptor;
import me.welretor.util.SettingsHolder;
import me.welretor.views.AutoCompleteBinder;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.CheckinInfoViewBinder;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoViewBinder;
import me.welretor.views.activityfeed.FollowingActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoViewBinder;

/**
 * Every field below is assigned once, in initialize, and never reassigned. Later injections
 * therefore read a fixed set of modules and providers. Two components built from separate builders
 * share no cached value, because each runs its own initialize and creates its own DoubleCheck
 * wrappers.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Memoized CacheExecutor from the DatabaseModule. One instance is shared by the
   * WelreTorApplication, CacheLoader, SocialAutoCompleteTextView and AppDataCleaner injections of
   * this component.
   */
  private Provider<CacheExecutor> cacheProvider;

  /**
   * Holds the AppModule2 instance, not AppModule. It feeds the unscoped VolleyManager factory and
   * every ProvideDataStoreFactory call, which is the most common value source in this class.
   */
  private AppModule2 appModule;

  /**
   * Memoized ApiConfig from the AppModule (builder.appModule). The first get() creates it, from
   * whichever injection path asks first, and every later get() on this component returns that same
   * object.
   */
  private Provider<ApiConfig> apiClientProvider;

  /**
   * Memoized UtilHolder from the UtilModule. It is read only when WelreTorApplication is injected.
   * It comes from the same module as the unscoped ProvideUtilFactory values, but unlike them it is
   * cached.
   */
  private Provider<UtilModule.UtilHolder> storageProvider;

  /**
   * Memoized String built from AppModule2 and the ApiConfig provider, read only by ApiRequest
   * injection. Strings are immutable and this wrapper caches the first result, so a later change
   * inside ApiConfig is not seen by ApiRequest injections after the first.
   */
  private Provider<String> tokenProvider;

  /**
   * Memoized service from the ServiceModule, declared with a wildcard type; ServiceContainer
   * receives it as its group service.
   */
  private Provider<? extends ItemService2> userServiceProvider;

  /**
   * Memoized ActivityFeedService from the ServiceModule; ServiceContainer receives it as its
   * profile service, so every container gets the same instance.
   */
  private Provider<ActivityFeedService> apiServiceProvider;

  /**
   * The ServiceModule kept for unscoped calls: ChatService, WebSocketManager and the cache entries
   * handed to the channel, messaging and profile card targets.
   */
  private ServiceModule apiModule;

  /**
   * The DatabaseModule kept for ProvideDatabaseFactory calls. These are made once per DAO or
   * AppDataCleaner injection and not cached here, so any sharing of the database rests on the
   * module.
   */
  private DatabaseModule dataModule;

  /**
   * Holds the AppModule instance, which also seeded apiClientProvider at initialization. At
   * injection time it only feeds ProvideCacheManagerFactory, for HashtagFeedFragmentActivity and
   * PollFragment.
   */
  private AppModule cacheModule;

  /**
   * Memoized ReactPluginHost from the ReactModule; ReactManager and ReactPluginFragment both
   * receive this one host.
   */
  private Provider<ReactPluginHost> reactSdkProvider;

  /**
   * The UtilModule kept for ProvideUtilFactory. It is called fresh for each downloader, web view,
   * auth interceptor, tile cache and settings injection.
   */
  private UtilModule networkModule;

  /**
   * Only Builder.build calls this, after all six modules have been checked as non-null, so
   * initialize can read builder fields without null checks.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * Each call returns an empty Builder. Nothing is shared between builders, so each built
   * component gets its own caches.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not memoized. Each call pairs the AppModule2 instance with the shared ApiConfig, and the first
   * call can be what creates that ApiConfig. Used for the application, RequestState and
   * AppDataCleaner.
   */
  private VolleyManager buildApiService() {
    return ProvideApiServiceFactory.create(appModule, apiClientProvider.get());
  }

  /**
   * Not memoized. Each CacheLoader and each job injection gets its own factory result, built from
   * the ServiceModule and the shared ApiConfig.
   */
  private ChatService buildServiceClient() {
    return ProvideEntityServiceFactory.create(apiModule, apiClientProvider.get());
  }

  /**
   * Not cached; each ChannelFragment injection asks for the WebSocketManager singleton.
   */
  private WebSocketManager buildApiClient() {
    // Draws on the ServiceModule and the memoized ApiConfig; ChannelFragment and
    // BaseMessagesFragment injections are its only callers.
    return ProvideUriClientFactory.create(apiModule, apiClientProvider.get());
  }

  /**
   * In initialize the order of assignments matters. apiClientProvider must be set before
   * tokenProvider, because the token factory captures the provider object itself; if the lines
   * were swapped it would capture null. DoubleCheck caches whatever the first get() returns, so
   * values are reused from then on.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.cacheProvider =
        DoubleCheck.provider(ProvideOfflineCacheFactory.create(builder.databaseModule));
    this.appModule = builder.appModule2;
    // The AppModule from the builder is used here and also stored as cacheModule below. The two
    // uses are independent: this one is cached, while cacheModule feeds fresh calls.
    this.apiClientProvider = DoubleCheck.provider(ProvideApiClientFactory.create(builder.appModule));
    this.storageProvider =
        DoubleCheck.provider(ProvideUtilHolderFactory.create(builder.utilModule));
    // Takes the DoubleCheck-wrapped apiClientProvider rather than a raw factory, so the token is
    // read from the same ApiConfig that every other consumer receives.
    this.tokenProvider =
        DoubleCheck.provider(ProvideStringFactory.create(builder.appModule2, apiClientProvider));
    this.userServiceProvider =
        DoubleCheck.provider(ProvideNetworkServiceFactory.create(builder.apiModule));
    this.apiServiceProvider =
        DoubleCheck.provider(ProvideActivityFeedServiceFactory.create(builder.apiModule));
    // The modules stored from here on are reused by every injection for unscoped factory calls.
    // The builder itself is not retained, so changing it after build() has no effect on this
    // component.
    this.apiModule = builder.apiModule;
    this.dataModule = builder.databaseModule;
    this.cacheModule = builder.appModule;
    this.reactSdkProvider = DoubleCheck.provider(ProvideReactFactory.create(builder.reactModule));
    this.networkModule = builder.utilModule;
  }

  /**
   * The public overloads below only select a private helper by the static type of the argument. An
   * object is filled according to the overload the caller's static type picks, not its runtime
   * class.
   */
  @Override
  public void inject(WelreTorApplication app) {
    injectWelreTorApplication(app);
  }

  @Override
  public void inject(WebOAuthActivity activity) {
    injectWebOAuthActivity(activity);
  }

  @Override
  public void inject(RequestPresenter presenter) {
    injectRequestPresenter(presenter);
  }

  @Override
  public void inject(DDTrackerService tracker) {
    injectDDTrackerService(tracker);
  }

  /**
   * RequestState is the nested type of the request-package ApiRequest, distinct from the
   * callback-package ApiRequest handled next.
   */
  @Override
  public void inject(RequestState requestState) {
    injectRequestState(requestState);
  }

  @Override
  public void inject(ApiRequest apiRequest) {
    injectApiRequest(apiRequest);
  }

  @Override
  public void inject(ServiceContainer serviceContainer) {
    injectServiceContainer(serviceContainer);
  }

  @Override
  public void inject(CacheLoader cacheLoader) {
    injectCacheLoader(cacheLoader);
  }

  @Override
  public void inject(ChannelCacheManager cacheManager) {
    injectChannelCacheManager(cacheManager);
  }

  @Override
  public void inject(AttendeeScanDao dao) {
    injectAttendeeScanDao(dao);
  }

  @Override
  public void inject(CollateralDao dao) {
    injectCollateralDao(dao);
  }

  @Override
  public void inject(ProductDao dao) {
    injectProductDao(dao);
  }

  @Override
  public void inject(SessionNoteDao dao) {
    injectSessionNoteDao(dao);
  }

  @Override
  public void inject(TargetedOfferDao dao) {
    injectTargetedOfferDao(dao);
  }

  @Override
  public void inject(BlockUserJob job) {
    injectBlockUserJob(job);
  }

  @Override
  public void inject(JoinChannelJob job) {
    injectJoinChannelJob(job);
  }

  @Override
  public void inject(SendMessageJob job) {
    injectSendMessageJob(job);
  }

  @Override
  public void inject(CreateRoomJob job) {
    injectCreateRoomJob(job);
  }

  @Override
  public void inject(MeetingDao meetingDao) {
    injectMeetingDao(meetingDao);
  }

  @Override
  public void inject(ReactBridgeModule bridge) {
    injectReactBridgeModule(bridge);
  }

  @Override
  public void inject(SessionChannelCreationJob job) {
    injectSessionChannelCreationJob(job);
  }

  @Override
  public void inject(HashtagFeedFragmentActivity feedFragmentActivity) {
    injectHashtagFeedFragmentActivity(feedFragmentActivity);
  }

  @Override
  public void inject(AttendeeScanActivity attendeeScanActivity) {
    injectAttendeeScanActivity(attendeeScanActivity);
  }

  @Override
  public void inject(ReactManager reactManager) {
    injectReactManager(reactManager);
  }

  @Override
  public void inject(ReactPluginFragment pluginFragment) {
    injectReactPluginFragment(pluginFragment);
  }

  @Override
  public void inject(NoteCard noteCard) {
    injectNoteCard(noteCard);
  }

  @Override
  public void inject(SessionActionController sessionActionController) {
    injectSessionActionController(sessionActionController);
  }

  @Override
  public void inject(ChannelFragment channelFragment) {
    injectChannelFragment(channelFragment);
  }

  /**
   * Handled inline, with no helper method. Only the channel model is set, from a fresh
   * buildApiClient call; the cache entry that ChannelFragment also receives is not set here.
   */
  @Override
  public void inject(BaseMessagesFragment baseMessagesFragment) {
    ChannelFieldSetters.setChannelModel(baseMessagesFragment, buildApiClient());
  }

  @Override
  public void inject(ChannelInfoFragment channelInfoFragment) {
    injectChannelInfoFragment(channelInfoFragment);
  }

  @Override
  public void inject(PollFragment pollFragment) {
    injectPollFragment(pollFragment);
  }

  @Override
  public void inject(GalleryImageFragment galleryImageFragment) {
    injectGalleryImageFragment(galleryImageFragment);
  }

  @Override
  public void inject(CheckinInfoView checkinInfoView) {
    injectCheckinInfoView(checkinInfoView);
  }

  @Override
  public void inject(CommentsFragment commentsFragment) {
    injectCommentsFragment(commentsFragment);
  }

  @Override
  public void inject(FollowingActivityInfoView followingActivityInfoView) {
    injectFollowingActivityInfoView(followingActivityInfoView);
  }

  @Override
  public void inject(FollowListFragment followListFragment) {
    injectFollowListFragment(followListFragment);
  }

  @Override
  public void inject(LoaderFragment loaderFragment) {
    injectLoaderFragment(loaderFragment);
  }

  @Override
  public void inject(ProfileV2Fragment profileV2Fragment) {
    injectProfileV2Fragment(profileV2Fragment);
  }

  @Override
  public void inject(SendMessageFragment sendMessageFragment) {
    injectSendMessageFragment(sendMessageFragment);
  }

  @Override
  public void inject(ChannelsProfileCardDialogFragment channelsProfileCardDialogFragment) {
    injectChannelsProfileCardDialogFragment(channelsProfileCardDialogFragment);
  }

  @Override
  public void inject(CollateralItemRow collateralItemRow) {
    injectCollateralItemRow(collateralItemRow);
  }

  @Override
  public void inject(FollowRecommendationAdapter followRecommendationAdapter) {
    injectFollowRecommendationAdapter(followRecommendationAdapter);
  }

  @Override
  public void inject(MessageComposeLayout messageComposeLayout) {
    injectMessageComposeLayout(messageComposeLayout);
  }

  @Override
  public void inject(MessagingActivity messagingActivity) {
    injectMessagingActivity(messagingActivity);
  }

  @Override
  public void inject(ChannelJoinButton channelJoinButton) {
    injectChannelJoinButton(channelJoinButton);
  }

  @Override
  public void inject(ChannelRoomListFragment channelRoomListFragment) {
    injectChannelRoomListFragment(channelRoomListFragment);
  }

  @Override
  public void inject(FavoriteActivityInfoView favoriteActivityInfoView) {
    injectFavoriteActivityInfoView(favoriteActivityInfoView);
  }

  @Override
  public void inject(UserListFragment userListFragment) {
    injectUserListFragment(userListFragment);
  }

  @Override
  public void inject(ItemDetailsFragment itemDetailsFragment) {
    injectItemDetailsFragment(itemDetailsFragment);
  }

  @Override
  public void inject(CommentOptionsDialogFragment commentOptionsDialogFragment) {
    injectCommentOptionsDialogFragment(commentOptionsDialogFragment);
  }

  @Override
  public void inject(ProfileHeroShotView profileHeroShotView) {
    injectProfileHeroShotView(profileHeroShotView);
  }

  @Override
  public void inject(SatisfactionCardActivityInfoView satisfactionCardActivityInfoView) {
    injectSatisfactionCardActivityInfoView(satisfactionCardActivityInfoView);
  }

  @Override
  public void inject(ExhibitorDetailsFragment exhibitorDetailsFragment) {
    injectExhibitorDetailsFragment(exhibitorDetailsFragment);
  }

  @Override
  public void inject(ExhibitorListFragment exhibitorListFragment) {
    injectExhibitorListFragment(exhibitorListFragment);
  }

  @Override
  public void inject(AgendaCursorAdapter agendaCursorAdapter) {
    // No members to inject
  }

  @Override
  public void inject(AgendaAdapter agendaAdapter) {
    // No members to inject
  }

  @Override
  public void inject(SocialAutoCompleteTextView socialAutoCompleteTextView) {
    injectSocialAutoCompleteTextView(socialAutoCompleteTextView);
  }

  @Override
  public void inject(AppDataCleaner appDataCleaner) {
    injectAppDataCleaner(appDataCleaner);
  }

  @Override
  public void inject(DownloadFileService downloadFileService) {
    injectDownloadFileService(downloadFileService);
  }

  /**
   * The helper it calls is named for an offline cache loader, but it receives a FileDownloader and
   * sets only its auth provider from the UtilModule.
   */
  @Override
  public void inject(FileDownloader loader) {
    injectOfflineCacheLoader(loader);
  }

  /**
   * No injector exists for these targets, so no fields are set.
   */
  @Override
  public void inject(ChannelListHelper helper) {
    // No members to inject
  }

  @Override
  public void inject(ChannelPresenter presenter) {
    // No members to inject
  }

  @Override
  public void inject(InjectionTarget target) {
    // No members to inject
  }

  @Override
  public void inject(ImageDownloadTask task) {
    injectImageDownloadTask(task);
  }

  @Override
  public void inject(UrlInterceptingWebViewClient client) {
    injectUrlInterceptingWebViewClient(client);
  }

  @Override
  public void inject(FilesAndLinksCard filesAndLinksCard) {
    injectFilesAndLinksCard(filesAndLinksCard);
  }

  @Override
  public void inject(FileListFragment fileListFragment) {
    injectFileListFragment(fileListFragment);
  }

  @Override
  public void inject(SessionFileListFragment sessionFileListFragment) {
    injectSessionFileListFragment(sessionFileListFragment);
  }

  @Override
  public void inject(AuthInterceptor authInterceptor) {
    injectAuthInterceptor(authInterceptor);
  }

  @Override
  public void inject(CachedTileProvider cachedTileProvider) {
    injectCachedTileProvider(cachedTileProvider);
  }

  @Override
  public void inject(WebViewComponent webViewComponent) {
    injectWebViewComponent(webViewComponent);
  }

  @Override
  public void inject(SettingsHolder settingsHolder) {
    injectSettingsHolder(settingsHolder);
  }

  /**
   * Sets three fields in order: the memoized CacheExecutor, then a fresh VolleyManager from
   * buildApiService, then the memoized UtilHolder. buildApiService forces the shared ApiConfig
   * into existence if no earlier injection has.
   */
  private WelreTorApplication injectWelreTorApplication(WelreTorApplication instance) {
    ApplicationInjector.setCacheStore(instance, cacheProvider.get());
    ApplicationInjector.setApiClient(instance, buildApiService());
    ApplicationInjector.setSyncListener(instance, storageProvider.get());
    return instance;
  }

  /**
   * Passes the memoized ApiConfig itself. For example, if this activity is injected and then a
   * ReactBridgeModule, both hold the same ApiConfig object.
   */
  private WebOAuthActivity injectWebOAuthActivity(WebOAuthActivity instance) {
    WebOAuthActivityInjector.setOAuthClient(instance, apiClientProvider.get());
    return instance;
  }

  /**
   * Makes a fresh ProvideDataStoreFactory call on AppModule2 for every presenter. The many helpers
   * below that use the same call also do not share a cached value through this class.
   */
  private RequestPresenter injectRequestPresenter(RequestPresenter instance) {
    RequestPresenterInjector.setRequester(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  /**
   * Draws from the same AppModule2 data-store source as RequestPresenter, but through its own
   * separate factory call.
   */
  private DDTrackerService injectDDTrackerService(DDTrackerService instance) {
    DDTrackerInjector.injectMetricSender(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  /**
   * Each RequestState gets a fresh VolleyManager from buildApiService rather than a cached one.
   */
  private RequestState injectRequestState(RequestState instance) {
    RequestStateUtils.setRequestQueue(instance, buildApiService());
    return instance;
  }

  /**
   * Uses the cached token. For example, if the first ApiRequest is injected while the config holds
   * token A, every later ApiRequest on this component also gets A.
   */
  private ApiRequest injectApiRequest(ApiRequest instance) {
    ApiRequestAccessor.setApiVersion(instance, tokenProvider.get());
    return instance;
  }

  /**
   * Both services are memoized, so every ServiceContainer injected by this component receives the
   * same pair of instances.
   */
  private ServiceContainer injectServiceContainer(ServiceContainer instance) {
    ApiServiceInjector.setGroupService(instance, userServiceProvider.get());
    ApiServiceInjector.setProfileService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * The service is freshly built, while the request queue is the shared CacheExecutor, the same
   * one the application receives.
   */
  private CacheLoader injectCacheLoader(CacheLoader instance) {
    CacheLoaderBinder.setService(instance, buildServiceClient());
    CacheLoaderBinder.setRequestQueue(instance, cacheProvider.get());
    return instance;
  }

  /**
   * The bus is a fresh data-store factory result from AppModule2, not shared with other targets by
   * this class.
   */
  private ChannelCacheManager injectChannelCacheManager(ChannelCacheManager instance) {
    CacheInjector.setBus(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  /**
   * The five DAO helpers and the AppDataCleaner helper each make their own ProvideDatabaseFactory
   * call, so one DAO's database value is not cached here for the next.
   */
  private AttendeeScanDao injectAttendeeScanDao(AttendeeScanDao instance) {
    AttendeeScanDaoInjector.inject(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private CollateralDao injectCollateralDao(CollateralDao instance) {
    CollateralDaoInjector.inject(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private ProductDao injectProductDao(ProductDao instance) {
    ProductDaoInjector.setDatabase(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private SessionNoteDao injectSessionNoteDao(SessionNoteDao instance) {
    SessionNoteDaoInjector.setDatabase(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private TargetedOfferDao injectTargetedOfferDao(TargetedOfferDao instance) {
    // The setter is called injectHelper, but like the other DAOs this one receives a
    // ProvideDatabaseFactory result from the DatabaseModule.
    TargetedOfferDaoInjector.injectHelper(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  /**
   * The job helpers, like this one, each give the job its own ChatService from buildServiceClient;
   * two jobs share a service only if the factory returns the same object.
   */
  private BlockUserJob injectBlockUserJob(BlockUserJob instance) {
    BlockUserJobInjector.setService(instance, buildServiceClient());
    return instance;
  }

  private JoinChannelJob injectJoinChannelJob(JoinChannelJob instance) {
    JoinChannelJobInjector.setService(instance, buildServiceClient());
    return instance;
  }

  private SendMessageJob injectSendMessageJob(SendMessageJob instance) {
    SendMessageJobInjector.setService(instance, buildServiceClient());
    return instance;
  }

  private CreateRoomJob injectCreateRoomJob(CreateRoomJob instance) {
    CreateRoomJobInjector.setService(instance, buildServiceClient());
    return instance;
  }

  private MeetingDao injectMeetingDao(MeetingDao instance) {
    // Same pattern as the other DAOs: a fresh database value from the DatabaseModule, set through
    // MeetingDaoBinder.
    MeetingDaoBinder.setHelper(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private ReactBridgeModule injectReactBridgeModule(ReactBridgeModule instance) {
    // Receives the memoized ApiConfig, the same object that WebOAuthActivity and every
    // ApiConfig-based builder use.
    ReactBridgeInjector.setApiService(instance, apiClientProvider.get());
    return instance;
  }

  private SessionChannelCreationJob injectSessionChannelCreationJob(
      SessionChannelCreationJob instance) {
    // Same as the other jobs, though set through injectService rather than setService.
    SessionChannelCreationJobInjector.injectService(instance, buildServiceClient());
    return instance;
  }

  private HashtagFeedFragmentActivity injectHashtagFeedFragmentActivity(
      HashtagFeedFragmentActivity instance) {
    // Uses two modules in order: first a cache manager from the AppModule, then a data store from
    // AppModule2, each a fresh call.
    HashtagFeedFragmentInjector.injectCacheManager(instance,
        ProvideCacheManagerFactory.create(cacheModule));
    HashtagFeedFragmentInjector.injectDataStore(instance,
        ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private AttendeeScanActivity injectAttendeeScanActivity(AttendeeScanActivity instance) {
    AttendeeScanInjector.injectPresenter(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ReactManager injectReactManager(ReactManager instance) {
    // ReactManager and ReactPluginFragment both receive reactSdkProvider.get(), so they hold one
    // ReactPluginHost per component.
    ReactSdkInjector.inject(instance, reactSdkProvider.get());
    return instance;
  }

  private ReactPluginFragment injectReactPluginFragment(ReactPluginFragment instance) {
    ReactPluginInjector.injectHost(instance, reactSdkProvider.get());
    return instance;
  }

  private NoteCard injectNoteCard(NoteCard instance) {
    // The sync sender is a fresh AppModule2 data-store result, like the other presenter and bus
    // values in this class.
    NoteCardInjector.injectSyncSender(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private SessionActionController injectSessionActionController(SessionActionController instance) {
    // The schedule manager comes from the AppModule2 data-store factory, called anew for each
    // controller.
    ScheduleManagerInjector.setScheduleManager(instance,
        ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ChannelFragment injectChannelFragment(ChannelFragment instance) {
    // The channel model is the app's one WebSocketManager, and the cache entry comes from a
    // fresh factory call.
    ChannelFieldSetters.setChannelModel(instance, buildApiClient());
    // ProvideCacheFactory on the ServiceModule also supplies the profile card, compose layout,
    // messaging activity, join button and room list. Each of those calls is separate.
    ChannelFieldSetters.setCacheEntry(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private ChannelInfoFragment injectChannelInfoFragment(ChannelInfoFragment instance) {
    ChannelInfoFragmentInjector.inject(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private PollFragment injectPollFragment(PollFragment instance) {
    // A fresh AppModule cache manager, the same source HashtagFeedFragmentActivity uses for its
    // cache manager.
    PollFragmentAccessor.setCache(instance, ProvideCacheManagerFactory.create(cacheModule));
    return instance;
  }

  private GalleryImageFragment injectGalleryImageFragment(GalleryImageFragment instance) {
    // GalleryImageFragment, CheckinInfoView and CommentsFragment below each take one fresh
    // AppModule2 data-store value through their own setter class.
    GalleryImageFragmentInjector.inject(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private CheckinInfoView injectCheckinInfoView(CheckinInfoView instance) {
    CheckinInfoViewBinder.bindTarget(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private CommentsFragment injectCommentsFragment(CommentsFragment instance) {
    CommentsFragmentBinder.injectBus(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private FollowingActivityInfoView injectFollowingActivityInfoView(
      FollowingActivityInfoView instance) {
    // Two binders run in order, the favorite one first, and each is given its own data-store
    // factory result rather than a shared one.
    FavoriteActivityInfoViewBinder.bindTarget(instance, ProvideDataStoreFactory.create(appModule));
    FollowingActivityInfoViewBinder.bindTarget(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private FollowListFragment injectFollowListFragment(FollowListFragment instance) {
    // Filled through UserListFragmentBinder, the same setter class used for UserListFragment, so
    // both receive their bus the same way.
    UserListFragmentBinder.injectBus(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private LoaderFragment injectLoaderFragment(LoaderFragment instance) {
    // LoaderFragment, ProfileV2Fragment and SendMessageFragment below follow the same pattern: one
    // fresh AppModule2 data-store value each.
    LoaderFragmentInjector.inject(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ProfileV2Fragment injectProfileV2Fragment(ProfileV2Fragment instance) {
    ProfileV2FragmentBinder.bindActionDispatcher(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private SendMessageFragment injectSendMessageFragment(SendMessageFragment instance) {
    SendMessageFragmentInjector.inject(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ChannelsProfileCardDialogFragment injectChannelsProfileCardDialogFragment(
      ChannelsProfileCardDialogFragment instance) {
    // Takes values from two modules: the card user from AppModule2, then the cache entry from the
    // ServiceModule. Both are fresh calls.
    ProfileCardFieldSetters.setCardUser(instance, ProvideDataStoreFactory.create(appModule));
    ProfileCardFieldSetters.setCardCacheEntry(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private CollateralItemRow injectCollateralItemRow(CollateralItemRow instance) {
    // The email sender comes from AppModule2 and the link helper from the UtilModule; this is the
    // only helper that mixes those two modules.
    CollateralItemRowInjector.setEmailSender(instance, ProvideDataStoreFactory.create(appModule));
    CollateralItemRowInjector.setLinkHelper(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private FollowRecommendationAdapter injectFollowRecommendationAdapter(
      FollowRecommendationAdapter instance) {
    FollowAdapterInjector.injectBus(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private MessageComposeLayout injectMessageComposeLayout(MessageComposeLayout instance) {
    // MessageComposeLayout, MessagingActivity, ChannelJoinButton and ChannelRoomListFragment below
    // each get a separate ServiceModule cache value.
    MessageComposeLayoutInjector.injectCache(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private MessagingActivity injectMessagingActivity(MessagingActivity instance) {
    MessagingActivityInjector.injectCache(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private ChannelJoinButton injectChannelJoinButton(ChannelJoinButton instance) {
    ChannelJoinButtonBinder.bindRoom(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private ChannelRoomListFragment injectChannelRoomListFragment(ChannelRoomListFragment instance) {
    ChannelRoomListFragmentHelper.injectCache(instance, ProvideCacheFactory.create(apiModule));
    return instance;
  }

  private FavoriteActivityInfoView injectFavoriteActivityInfoView(
      FavoriteActivityInfoView instance) {
    // Only the favorite binder runs here, while FollowingActivityInfoView runs this one plus its
    // own.
    FavoriteActivityInfoViewBinder.bindTarget(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private UserListFragment injectUserListFragment(UserListFragment instance) {
    UserListFragmentBinder.injectBus(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ItemDetailsFragment injectItemDetailsFragment(ItemDetailsFragment instance) {
    // The event publisher is a fresh AppModule2 data-store result; CommentOptionsDialogFragment,
    // ProfileHeroShotView and the satisfaction card below work the same way.
    ItemDetailsFragmentHelper.setEventPublisher(instance,
        ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private CommentOptionsDialogFragment injectCommentOptionsDialogFragment(
      CommentOptionsDialogFragment instance) {
    CommentPresenterBinder.setPresenter(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ProfileHeroShotView injectProfileHeroShotView(ProfileHeroShotView instance) {
    ProfileHeroShotViewBinder.bindHeroShot(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private SatisfactionCardActivityInfoView injectSatisfactionCardActivityInfoView(
      SatisfactionCardActivityInfoView instance) {
    SatisfactionCardActivityInfoViewMembersInjector.injectMembers(instance,
        ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ExhibitorDetailsFragment injectExhibitorDetailsFragment(
      ExhibitorDetailsFragment instance) {
    // ExhibitorDetailsFragment and ExhibitorListFragment each receive their own AppModule2
    // data-store call, through different setter classes.
    ExhibitorDetailsFragmentInjector.inject(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private ExhibitorListFragment injectExhibitorListFragment(ExhibitorListFragment instance) {
    ExhibitorPresenterBinder.setPresenter(instance, ProvideDataStoreFactory.create(appModule));
    return instance;
  }

  private SocialAutoCompleteTextView injectSocialAutoCompleteTextView(
      SocialAutoCompleteTextView instance) {
    // Receives the memoized CacheExecutor, so every auto-complete view of this component shares
    // the one the application holds.
    AutoCompleteBinder.bindCacheItem(instance, cacheProvider.get());
    return instance;
  }

  /**
   * Sets three fields in order. The cache manager is the shared CacheExecutor, the same instance
   * the application received. The auth provider is a fresh VolleyManager and the database is a
   * fresh DatabaseModule call.
   */
  private AppDataCleaner injectAppDataCleaner(AppDataCleaner instance) {
    ComponentBinder.setCacheManager(instance, cacheProvider.get());
    ComponentBinder.setAuthProvider(instance, buildApiService());
    ComponentBinder.setDatabase(instance, ProvideDatabaseFactory.create(dataModule));
    return instance;
  }

  private DownloadFileService injectDownloadFileService(DownloadFileService instance) {
    // This and every helper down to SettingsHolder take one fresh ProvideUtilFactory result from
    // the UtilModule, with no caching in this class.
    DownloadServiceHeaders.setHeaderProvider(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private FileDownloader injectOfflineCacheLoader(FileDownloader instance) {
    FileDownloaderAccess.setAuthProvider(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private ImageDownloadTask injectImageDownloadTask(ImageDownloadTask instance) {
    ImageDownloadTaskAccessor.setListener(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private UrlInterceptingWebViewClient injectUrlInterceptingWebViewClient(
      UrlInterceptingWebViewClient instance) {
    WebViewClientInjector.injectHeaderProvider(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private FilesAndLinksCard injectFilesAndLinksCard(FilesAndLinksCard instance) {
    FilesAndLinksCardMembersInjector.injectMembers(instance,
        ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private FileListFragment injectFileListFragment(FileListFragment instance) {
    FileListFragmentInjector.injectDownloader(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private SessionFileListFragment injectSessionFileListFragment(SessionFileListFragment instance) {
    // Uses a different setter class from FileListFragment, FileListFragmentInjector2, but the same
    // UtilModule factory.
    FileListFragmentInjector2.injectDownloadManager(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private AuthInterceptor injectAuthInterceptor(AuthInterceptor instance) {
    AuthBinder.bindAuthProvider(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private CachedTileProvider injectCachedTileProvider(CachedTileProvider instance) {
    TileCacheInjector.injectCache(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private WebViewComponent injectWebViewComponent(WebViewComponent instance) {
    WebViewComponentBinder.injectUrlHandler(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  private SettingsHolder injectSettingsHolder(SettingsHolder instance) {
    // The last of the UtilModule-fed helpers; FieldSetter.setKey receives a fresh factory result
    // per SettingsHolder.
    FieldSetter.setKey(instance, ProvideUtilFactory.create(networkModule));
    return instance;
  }

  /**
   * Collects the six modules. Setters reject null immediately and overwrite any earlier value;
   * build() then rejects a missing module.
   */
  public static final class Builder {
    private DatabaseModule databaseModule;

    private AppModule appModule;

    private AppModule2 appModule2;

    private UtilModule utilModule;

    /**
     * Holds the ServiceModule, set through setApiModule, and stored by the component in its
     * apiModule field.
     */
    private ServiceModule apiModule;

    private ReactModule reactModule;

    private Builder() {
    }

    /**
     * Checks the modules in a fixed order and reports only the first missing one. For example,
     * with only the DatabaseModule set, the exception names AppModule. Calling build() again makes
     * another component that shares the module objects but has fresh cached providers.
     */
    public AppComponent build() {
      if (databaseModule == null) {
        throw new IllegalStateException(DatabaseModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (appModule2 == null) {
        throw new IllegalStateException(AppModule2.class.getCanonicalName() + " must be set");
      }
      if (utilModule == null) {
        throw new IllegalStateException(UtilModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        throw new IllegalStateException(ServiceModule.class.getCanonicalName() + " must be set");
      }
      if (reactModule == null) {
        throw new IllegalStateException(ReactModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public Builder setAppModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException on null before the assignment, so a
      // rejected call leaves any earlier module in place. The other setters behave the same way.
      this.appModule =
          Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setAppModule2(AppModule2 appModule2) {
      this.appModule2 =
          Preconditions.checkNotNull(appModule2);
      return this;
    }

    public Builder setDatabaseModule(DatabaseModule databaseModule) {
      this.databaseModule =
          Preconditions.checkNotNull(databaseModule);
      return this;
    }

    public Builder setUtilModule(UtilModule utilModule) {
      this.utilModule =
          Preconditions.checkNotNull(utilModule);
      return this;
    }

    public Builder setReactModule(ReactModule reactModule) {
      this.reactModule =
          Preconditions.checkNotNull(reactModule);
      return this;
    }

    /**
     * Takes a ServiceModule despite the method name; build() reports ServiceModule if it was never
     * called.
     */
    public Builder setApiModule(ServiceModule apiModule) {
      this.apiModule =
          Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
