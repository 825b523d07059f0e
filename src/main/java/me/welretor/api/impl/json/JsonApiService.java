/*
 * Gives BaseApi the concrete service objects for the JSON API. The constructor hands the URL
 * builder and config straight to BaseApi. Each of the fifteen factory overrides returns a new
 * instance of one v2 service class, built with no arguments. The override names do not match the
 * classes they return, so the slot BaseApi calls its sync service holds a SurveyResponseService,
 * its cache service a LeadService, and so on. Any change must keep each return type matching what
 * BaseApi expects for that slot.
 */
package me.welretor.api.impl.json;

import me.welretor.api.SignedUrlBuilder;
import me.welretor.api.impl.BaseApi;
import me.welretor.api.impl.request.LeadService;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BundleService;
import me.welretor.api.model.v2.services.BoothService;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ItemService;
import me.welretor.api.model.v2.services.MetadataTagService;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.ExhibitorItemService;
import me.welretor.api.model.v2.services.FollowedPeopleService;
import me.welretor.api.model.v2.services.MeetingService;
import me.welretor.api.model.v2.services.SurveyResponseService;
import me.welretor.api.model.v2.services.OfferService;
import me.welretor.api.model.v2.services.UserService;
import me.welretor.api.model.v2.services.UtilityService;

/**
 * JSON implementation of the API. This class creates the service instances
 * used by the JSON implementation.
 * 
 */
public class JsonApiService extends BaseApi {

	/**
	 * Takes no state of its own; all URL signing and config stay with BaseApi.
	 */
	public JsonApiService(SignedUrlBuilder urlBuilder, ApiConfig config) {
		super(urlBuilder, config);
	}

	@Override
	protected AdminV2Service createAdminService() {
		return new AdminV2Service();
	}

	@Override
	protected SurveyResponseService createSyncService() {
		return new SurveyResponseService();
	}

	@Override
	protected LeadService createCacheService() {
		return new LeadService();
	}

	@Override
	protected UserService createEventService() {
		return new UserService();
	}

	@Override
	protected ItemService createRoomService() {
		return new ItemService();
	}

	@Override
	protected UtilityService createUserService() {
		return new UtilityService();
	}

	@Override
	protected NotificationService createFeedService() {
		return new NotificationService();
	}

	@Override
	protected BoothService createNotificationService() {
		return new BoothService();
	}

	@Override
	protected MetadataTagService createMediaService() {
		return new MetadataTagService();
	}

	@Override
	protected CollateralService createSearchService() {
		return new CollateralService();
	}

	@Override
	protected ExhibitorItemService createPollService() {
		return new ExhibitorItemService();
	}

	@Override
	protected FollowedPeopleService createSocialService() {
		return new FollowedPeopleService();
	}

	@Override
	protected MeetingService createPushService() {
		return new MeetingService();
	}

	@Override
	protected OfferService createSessionService() {
		return new OfferService();
	}

	@Override
	protected BundleService createStreamService() {
		return new BundleService();
	}

}
