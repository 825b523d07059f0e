/*
 * Sends lead requests through ApiRequestBuilder: fetching all leads, creating and updating one,
 * searching the leads of an item by keywords, and deleting an item's leads. Each method builds its
 * URL with buildHtmlUrl, serializes any body with Gson using upper camel case keys, and parses
 * every reply with createLeadParser into a list of leads handed to the callback. The requests run
 * asynchronously, so results arrive only through the callback.
 */
package me.welretor.api.impl.request;

import com.android.volley.Request;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.request.NotesRequest;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Lead;
import me.welretor.model.LeadExclusionStrategy;

public class LeadService extends BaseApiService {

    /**
     * Filled by buildHtmlUrl with the lead id, e.g. id "42" gives "leadcapture/leads/42".
     */
    private final String leadPathTemplate = "leadcapture/leads/%s";

    public void getLeads(ApiResponseListener<List<Lead>> callback) {
        // The cast passes a one-element array holding null, so String.format runs but finds no
        // placeholder and leaves the path unchanged.
        String url = buildHtmlUrl("leadcapture/leads", (Object) null);
        // Adds a modifiedSince filter only when a time was saved under this same path as key.
        url = withModifiedSince(url, "leadcapture/leads");

        new ApiRequestBuilder<List<Lead>>()
                // Request Type.
                .setMethod(Request.Method.GET)
                        // Set URL.
                .setUrl(url)
                        // Set ApiResponseParser
                .setParser(createLeadParser())
                        // Authentication
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                        // Define callback
                .setCallback(callback)
                        // Build Request params
                .build().send();
    }

    public void createLead(Lead lead, ApiResponseListener<List<Lead>> callback) {
        String url = buildHtmlUrl("leadcapture/leads", (Object) null);

        // LeadExclusionStrategy decides which Lead fields are left out of the JSON body;
        // updateLead uses the same setup.
        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        // note this is the important bits
                .setExclusionStrategies(new LeadExclusionStrategy());
        Gson gson = builder.create();


        String json = gson.toJson(lead, Lead.class);

        // The reply is parsed as a list of leads, not a single lead.
        new ApiRequestBuilder<List<Lead>>()
                // Request Type.
                .setMethod(Request.Method.POST)
                        // Set PostBody.
                .setBodyText(json)
                        // Set URL.
                .setUrl(url)
                        // Set ApiResponseParser
                .setParser(createLeadParser())
                        // Request must be authenticated
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                        // Define callback
                .setCallback(callback)
                        // Build Request params
                .build().send();
    }

    public void updateLead(Lead lead, ApiResponseListener<List<Lead>> callback) {
        // Once it needs to be updated, we passed the id on the url
        String url = buildHtmlUrl(leadPathTemplate, lead.getId());

        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        // note this is the important bits
                .setExclusionStrategies(new LeadExclusionStrategy());
        Gson gson = builder.create();

        String json = gson.toJson(lead, Lead.class);

        // Same as createLead except for the PUT method and the id in the path.
        new ApiRequestBuilder<List<Lead>>()
                // Request Type.
                .setMethod(Request.Method.PUT)
                        // Set PostBody.
                .setBodyText(json)
                        // Set URL.
                .setUrl(url)
                        // Set ApiResponseParser
                .setParser(createLeadParser())
                        // Request must be authenticated
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                        // Define callback
                .setCallback(callback)
                        // Build Request params
                .build().send();
    }

    /**
     * Keywords travel in the POST body as the notes field, not as a query parameter; null keywords
     * are sent as an empty string.
     */
    public void getItemLeadsFiltered(String  itemId, String keywords, ApiResponseListener<List<Lead>> callback) {
        String url = buildHtmlUrl("items/%s/leads", itemId);

        // Unlike create and update, no exclusion strategy is set.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        NotesRequest notesRequest = new NotesRequest();
        notesRequest.setNotes(keywords == null ? "" : keywords);

        String json = gson.toJson(notesRequest, NotesRequest.class);

        new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.POST)
                .setBodyText(json)
                .setUrl(url)
                .setParser(createLeadParser())
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .build().send();
    }

    /**
     * Sends no body; the item id fills the path placeholder, as in getItemLeadsFiltered.
     */
    public void deleteItemLeads(String itemId, ApiResponseListener<List<Lead>> callback) {
        String url = buildHtmlUrl("items/%s/leads", itemId);
        new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.DELETE)
                .setUrl(url)
                .setParser(createLeadParser())
                .setAuthType(AuthType.USER_PASSWORD_TOKEN)
                .setCallback(callback)
                .build().send();
    }

    /**
     * Creates a List<Lead> Parser
     * @return JSONParser instance
     */
    public BaseJsonParser<List<Lead>> createLeadParser() {

        // A new anonymous parser on each call; the TypeToken subclass keeps the generic type
        // ApiResponse<List<Lead>> at run time so Gson can build the nested list.
        BaseJsonParser<List<Lead>> parser = new BaseJsonParser<List<Lead>>() {

            @Override
            public ApiResponse<List<Lead>> parseStream(InputStream responseStream) throws StatusCodeError {
                Type responseType = new TypeToken<ApiResponse<List<Lead>>>() {
                }.getType();
                return parseWithGson(responseStream, responseType);
            }

        };

        return parser;
    }

}
