/*
 * Gathers into one interface an inject method for each type that receives dependencies, including
 * the application, activities, fragments, views, adapters, DAOs, background jobs, services and
 * helpers. A caller passes its own instance to the matching method, and whatever implements this
 * interface fills in that instance's dependencies. The interface holds no state and asks for no
 * call order among its methods.
 */
package me.welretor.di;

import me.welretor.WelreTorApplication;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.callback.ApiRequest;
import me.welretor.api.model.v2.services.loader.CacheLoader;
import me.welretor.api.impl.request.ApiRequest.RequestState;
import me.welretor.react.ReactBridgeModule;
import me.welretor.cache.FileDownloader;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.dao.TargetedOfferDao;
import me.welretor.db.dao.MeetingDao;
import me.welretor.image.ImageDownloadTask;
import me.welretor.jobs.action.BlockUserJob;
import me.welretor.jobs.action.CreateRoomJob;
import me.welretor.jobs.action.JoinChannelJob;
import me.welretor.jobs.action.SendMessageJob;
import me.welretor.jobs.action.SessionChannelCreationJob;
import me.welretor.common.RequestPresenter;
import me.welretor.reactsdk.ReactManager;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.CommentsFragment;
import me.welretor.ui.ItemDetailsFragment;
import me.welretor.ui.UrlInterceptingWebViewClient;
import me.welretor.ui.UserListFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.agenda.AgendaAdapter;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.details.SessionActionController;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.base.loader.LoaderFragment;
import me.welretor.ui.channels.ChannelInfoFragment;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelListHelper;
import me.welretor.ui.channels.ChannelPresenter;
import me.welretor.ui.channels.ChannelRoomListFragment;
import me.welretor.ui.channels.BaseMessagesFragment;
import me.welretor.ui.channels.ChannelFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.FollowRecommendationAdapter;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.common.injection.InjectionTarget;
import me.welretor.ui.dialog.CommentOptionsDialogFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.itemlists.FileListFragment;
import me.welretor.ui.itemlists.FollowListFragment;
import me.welretor.ui.itemlists.SessionFileListFragment;
import me.welretor.ui.map.CachedTileProvider;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.poll.PollFragment;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.WebsiteFragment.WebViewComponent;
import me.welretor.util.AppDataCleaner;
import me.welretor.util.PicassoProvider;
import me.welretor.util.SettingsHolder;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;

/**
 * Every method shares the name inject, so Java picks the overload from the argument's static type
 * at compile time. Passing a subclass through a variable typed as its parent selects the parent's
 * overload. A type with no overload of its own or of a supertype will not compile.
 */
public interface AppComponent {
    void inject(WelreTorApplication app);
    void inject(WebOAuthActivity activity);
    void inject(RequestPresenter presenter);
    void inject(DDTrackerService service);
    /**
     * RequestState is the nested type of me.welretor.api.impl.request.ApiRequest. The ApiRequest
     * on the next line is the one imported from me.welretor.api.callback, so in this interface the
     * simple name ApiRequest always means the callback type.
     */
    void inject(RequestState state);
    void inject(ApiRequest request);
    void inject(ServiceContainer container);
    void inject(CacheLoader loader);
    void inject(ChannelCacheManager manager);
    void inject(FileDownloader helper);
    void inject(DownloadFileService service);
    /**
     * DAO classes are injection targets alongside the UI classes, and each needs its own overload
     * because they share no common parameter type here.
     */
    void inject(ProductDao dao);
    void inject(SessionNoteDao dao);
    void inject(TargetedOfferDao dao);
    void inject(AttendeeScanDao dao);
    void inject(CollateralDao dao);
    void inject(MeetingDao dao);
    void inject(ReactBridgeModule module);
    /**
     * Each background job type has a separate overload. A new job class needs one added here
     * before it can be passed in, unless it extends one of these types, in which case the parent's
     * overload is chosen.
     */
    void inject(BlockUserJob job);
    void inject(JoinChannelJob job);
    void inject(SendMessageJob job);
    void inject(CreateRoomJob job);
    void inject(SessionChannelCreationJob job);
    void inject(ImageDownloadTask task);
    void inject(ReactManager manager);
    void inject(ReactPluginFragment fragment);
    void inject(HashtagFeedFragmentActivity activity);
    /**
     * WebViewComponent is imported as the nested type of WebsiteFragment, so this overload accepts
     * that inner type and not the fragment itself.
     */
    void inject(WebViewComponent component);
    void inject(AgendaCursorAdapter adapter);
    void inject(AttendeeScanActivity activity);
    void inject(SessionActionController controller);
    void inject(AgendaAdapter adapter);
    /**
     * This overload accepts any InjectionTarget. A subtype that also has a narrower overload here
     * resolves to the narrower one when passed as its own class type, because Java prefers the
     * most specific applicable method.
     */
    void inject(InjectionTarget target);
    void inject(FilesAndLinksCard card);
    void inject(SatisfactionCardActivityInfoView view);
    void inject(ChannelJoinButton button);
    void inject(ChannelsProfileCardDialogFragment fragment);
    void inject(MessageComposeLayout layout);
    void inject(MessagingActivity activity);
    void inject(ChannelListHelper helper);
    void inject(ChannelPresenter presenter);
    void inject(ChannelRoomListFragment fragment);
    void inject(ChannelFragment view);

    void inject(BaseMessagesFragment fragment);
    void inject(ChannelInfoFragment fragment);
    void inject(LoaderFragment fragment);
    void inject(FollowRecommendationAdapter adapter);
    void inject(CommentOptionsDialogFragment fragment);
    void inject(ExhibitorListFragment fragment);
    void inject(CollateralItemRow row);
    void inject(ExhibitorDetailsFragment fragment);
    void inject(SendMessageFragment fragment);
    void inject(GalleryImageFragment fragment);
    void inject(FollowListFragment fragment);
    void inject(FileListFragment fragment);
    void inject(SessionFileListFragment fragment);
    void inject(UserListFragment fragment);
    void inject(CommentsFragment fragment);
    void inject(CachedTileProvider provider);
    void inject(NoteCard card);
    void inject(PollFragment fragment);
    void inject(ProfileHeroShotView view);
    void inject(ProfileV2Fragment fragment);
    void inject(UrlInterceptingWebViewClient client);
    void inject(ItemDetailsFragment fragment);
    void inject(AppDataCleaner cleaner);
    /**
     * AuthInterceptor is the nested type inside PicassoProvider, so only that inner type, not
     * PicassoProvider itself, can be passed here.
     */
    void inject(PicassoProvider.AuthInterceptor interceptor);
    void inject(SettingsHolder holder);
    void inject(SocialAutoCompleteTextView view);
    void inject(CheckinInfoView view);
    void inject(FavoriteActivityInfoView view);
    void inject(FollowingActivityInfoView view);
}
