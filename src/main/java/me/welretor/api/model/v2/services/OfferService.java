/*
 * Fetches the offers targeted at the attendee and redeems a single offer. Listing builds the
 * offers URL, passes it through withModifiedSince with the same resource string and parses a list
 * of TargetedOffer. Redeeming serialises a TargetedOffer holding the offer, exhibitor and
 * collateral ids and expects a boolean reply. Both requests use the global user password token
 * auth.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.TargetedOffer;

/**
 * Exposes offer API endpoints.
 */
public class OfferService extends BaseApiService {
	public void getOffers(ApiResponseListener<List<TargetedOffer>> callback) {
		String url = buildApiUrl("offers/attendee?");
		// The resource string matches the path given to buildApiUrl, trailing question mark
		// included, and withModifiedSince receives both.
		String resource = "offers/attendee?";
		String finalUrl = withModifiedSince(url, resource);
		
		ApiRequest<List<TargetedOffer>> request = new ApiRequestBuilder<List<TargetedOffer>>()
		.setMethod(0)
		.setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
		.setCallback(callback)
		.setUrl(finalUrl)
		.setParser(offersParser())
		.build();
		request.execute();
	}

	public void redeemOffer(String offerId, String exhibitorId, String collateralId, ApiResponseListener<Boolean> callback) {
		String url = buildApiUrl("offers/redeem");

		// TargetedOffer is reused as the request body. Only the three ids are set, and every other
		// field keeps its default value.
		TargetedOffer offerTo = new TargetedOffer();
		offerTo.setOfferId(offerId);
		offerTo.setExhibitorId(exhibitorId);
		offerTo.setCollateralId(collateralId);
		
		// The date-aware Gson from the base service serialises the body, so any date fields follow
		// its format.
		String bodyText = createDateGson().toJson(offerTo);
		
		ApiRequest<Boolean> request = new ApiRequestBuilder<Boolean>()
		.setMethod(1)
		.setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
		.setCallback(callback)
		.setUrl(url)
		.setBodyText(bodyText)
		.setParser(createBooleanParser())
		.build();
		request.execute();
	}

	/**
	 * Overrides the base boolean parser so the redeem reply is read by Gson as
	 * ApiResponse<Boolean>. Gson exceptions are not caught here.
	 */
	@Override
	protected BaseJsonParser<Boolean> createBooleanParser() {
		BaseJsonParser<Boolean> parser = new BaseJsonParser<Boolean>() {
			@Override
			public ApiResponse<Boolean> parseStream(InputStream istream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<Boolean>>() { }.getType();
				return parseWithGson(istream, type);
			}
		};
		return parser;
	}

	/**
	 * The TypeToken keeps ApiResponse<List<TargetedOffer>> intact at runtime so each list element
	 * becomes a TargetedOffer.
	 */
	protected BaseJsonParser<List<TargetedOffer>> offersParser() {
		BaseJsonParser<List<TargetedOffer>> parser = new BaseJsonParser<List<TargetedOffer>>() {
			@Override
			public ApiResponse<List<TargetedOffer>> parseStream(InputStream istream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<List<TargetedOffer>>>() { }.getType();
				return parseWithGson(istream, type);
			}
		};
		return parser;
	}
}
