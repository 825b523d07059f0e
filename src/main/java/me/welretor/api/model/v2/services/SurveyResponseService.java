/*
 * Posts a user's answer to one survey question. All four submit methods share a URL built from the
 * survey and question ids, extended with the survey activity id. They differ only in the
 * SurveyResponse they send: a set of option ids or a free value, each with or without a comment
 * placed in the item id field. Without a comment the body is serialised by a Gson that has
 * ItemIdExclusionStrategy added. With a comment plain createGson() is used. Every variant uses
 * method code 1 and the same QuestionReference parser.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.request.QuestionReference;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.ItemIdExclusionStrategy;
import me.welretor.model.SurveyResponse;

public class SurveyResponseService extends BaseApiService {
	public void submitSurveyResponse(String surveyId, String questionId, List<String> optionList, String surveyActivityId, ApiResponseListener<QuestionReference> callback) {
		// Survey id "s1" and question id "q2" give surveys/s1/questions/q2/responses, and
		// withActivityId then adds the activity id.
		String url = buildHtmlUrl("surveys/%s/questions/%s/responses", surveyId, questionId);
		url = withActivityId(url, surveyActivityId);

		// Build response object
		SurveyResponse response = new SurveyResponse();
		// Options are added in list order. An empty list sends a response with no option ids, and
		// a null list throws NullPointerException from the for-each loop.
		for (String option : optionList) {
			response.addOptionId(option);
		}

		// The builder from createGsonBuilder gets ItemIdExclusionStrategy before create(), so this
		// body is serialised differently from the comment variants.
		String body = createGsonBuilder()
						.setExclusionStrategies(new ItemIdExclusionStrategy())
						.create()
						.toJson(response);

		ApiRequest<QuestionReference> request = new ApiRequestBuilder<QuestionReference>()
			.setUrl(url)
			.setBodyText(body)
			.setMethod(1)
			.setCallback(callback)
			.setParser(surveyResponseParser())
			.build();
		request.execute();
	}

	public void submitSurveyResponseWithComment(String surveyId, String questionId, List<String> optionList, String comment, String surveyActivityId, ApiResponseListener<QuestionReference> callback) {
		String url = buildHtmlUrl("surveys/%s/questions/%s/responses", surveyId, questionId);
		url = withActivityId(url, surveyActivityId);

		// Build response object
		SurveyResponse response = new SurveyResponse();
		for (String option : optionList) {
			response.addOptionId(option);
		}
		// The comment is stored through setItemId, so the comment travels in the item id field of
		// the response.
		response.setItemId(comment);

		// Plain createGson() is used here without ItemIdExclusionStrategy, so the comment set in
		// the item id field is serialised as-is.
		String body = createGson().toJson(response);

		ApiRequest<QuestionReference> request = new ApiRequestBuilder<QuestionReference>()
				.setUrl(url)
				.setBodyText(body)
				.setMethod(1)
				.setCallback(callback)
				.setParser(surveyResponseParser())
				.build();
		request.execute();
	}

	public void submitSurveyAnswer(String surveyId, String questionId, String answer, String surveyActivityId, ApiResponseListener<QuestionReference> callback) {
		String url = buildHtmlUrl("surveys/%s/questions/%s/responses", surveyId, questionId);
		url = withActivityId(url, surveyActivityId);

		// Build response object
		SurveyResponse response = new SurveyResponse();
		// A free answer sets only the value; no option ids are added.
		response.setValue(answer);

		String body = createGsonBuilder()
				.setExclusionStrategies(new ItemIdExclusionStrategy())
				.create()
				.toJson(response);

		ApiRequest<QuestionReference> request = new ApiRequestBuilder<QuestionReference>()
				.setUrl(url)
				.setBodyText(body)
				.setMethod(1)
				.setCallback(callback)
				.setParser(surveyResponseParser())
				.build();
		request.execute();
	}

	public void submitSurveyAnswerWithComment(String surveyId, String questionId, String answer, String comment, String surveyActivityId, ApiResponseListener<QuestionReference> callback) {
		String url = buildHtmlUrl("surveys/%s/questions/%s/responses", surveyId, questionId);
		url = withActivityId(url, surveyActivityId);

		// Build response object
		SurveyResponse response = new SurveyResponse();
		response.setValue(answer);
		// As with the option variant, the comment goes into the item id field and plain
		// createGson() serialises it.
		response.setItemId(comment);

		String body = createGson().toJson(response);

		ApiRequest<QuestionReference> request = new ApiRequestBuilder<QuestionReference>()
				.setUrl(url)
				.setBodyText(body)
				.setMethod(1)
				.setCallback(callback)
				.setParser(surveyResponseParser())
				.build();
		request.execute();
	}

	/**
	 * One parser serves all four submit methods. It reads the reply through parseDefault with a
	 * TypeToken for ApiResponse<List<QuestionReference>>.
	 */
	protected BaseJsonParser<QuestionReference> surveyResponseParser() {
		BaseJsonParser<QuestionReference> parser = new BaseJsonParser<QuestionReference>() {
			@Override
			public ApiResponse<QuestionReference> parseStream(InputStream istream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<List<QuestionReference>>>() { }.getType();
				return parseDefault(istream, type);
			}
		};

		return parser;
	}
}
