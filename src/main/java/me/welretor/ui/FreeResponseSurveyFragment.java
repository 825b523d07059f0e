/*
 * Shows one free-text survey question with a submit menu action that is enabled only while the
 * answer has non-whitespace text. The first keystroke sends a one-time analytics metric, and the
 * draft answer survives recreation through the saved state. Submitting posts the answer through
 * createEventFull when the inherited itemId is non-blank, and through createEvent otherwise. On
 * success the callback marks the question answered in AppPreferences under the "item_id" argument,
 * then asks the activity for location permission.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.request.QuestionReference;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SurveyQuestion;

public class FreeResponseSurveyFragment extends SurveyQuestionFragment {
	private EditText responseField;
	private MenuItem submitItem;

	/**
	 * This factory leaves "item_id" unset, so handleSuccess passes null from
	 * getArguments().getString("item_id").
	 */
	public static Fragment newInstance(SurveyQuestion surveyQuestion, String itemId) {
		Fragment fragment = new FreeResponseSurveyFragment();
		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putString("activity_id", itemId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * eventId goes under "item_id", and it is the key later used to record the answer; itemId goes
	 * under "activity_id".
	 */
	public static Fragment newInstance(SurveyQuestion surveyQuestion, String eventId, String itemId) {
		Fragment fragment = new FreeResponseSurveyFragment();
		Bundle args = new Bundle();
		args.putSerializable("survey_question", surveyQuestion);
		args.putString("item_id", eventId);
		args.putString("activity_id", itemId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Makes the entry metric fire once per fragment instance; it is not saved in state, so a
	 * recreated fragment sends it again.
	 */
	private boolean hasTyped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.free_response_survey_question, null);
		TextView questionViewName = view.findViewById(R.id.survey_question_name);
		questionViewName.setText(surveyQuestion.getName());

		TextView questionDescription = view.findViewById(R.id.survey_question_description);
		if (StringUtils.isBlank(surveyQuestion.getDescription())) {
			questionDescription.setVisibility(View.GONE);
		} else {
			questionDescription.setVisibility(View.VISIBLE);
			questionDescription.setText(surveyQuestion.getDescription());
		}

		responseField = (EditText) view.findViewById(R.id.survey_question_response);

		// The watcher is added before a saved answer is restored, so the setText below fires it
		// too; the restore counts as typing and runs updateSubmitEnabled.
		responseField.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				updateSubmitEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(!hasTyped){
					trackResponseEntry();
					hasTyped = true;
				}
			}});

		// A saved draft is restored only when the key exists, which onSaveInstanceState always
		// writes.
		if(savedInstanceState != null && savedInstanceState.containsKey("savedAnswer")) {
			responseField.setText(savedInstanceState.getString("savedAnswer"));
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("savedAnswer", responseField.getText().toString());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.survey_question_menu, menu);
		submitItem = menu.findItem(R.id.menu_submit_response);

		// The menu and the view can be created in either order; updateSubmitEnabled checks both
		// for null, so whichever comes second sets the right state.
		updateSubmitEnabled();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_submit_response) {
			submitResponse(responseField.getText().toString());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The text is trimmed before its length is checked: "  " gives length 0 and disables submit,
	 * while " a " gives 1 and enables it.
	 */
	private void updateSubmitEnabled() {
		if(responseField != null &&
				responseField.getText() != null &&
				responseField.getText().toString().trim().length() >0) {
			if(submitItem !=null) {
				submitItem.setEnabled(true);
			}
		}else{

			if(submitItem !=null) {
				submitItem.setEnabled(false);
			}
		}
	}

	private void submitResponse(String value2) {
		// This local id comes from the "activity_id" argument.
		String itemId = getArguments().getString("activity_id");
		// this.itemId is the inherited field and is different from the local itemId read from
		// "activity_id". When the field passes StringUtils.isNotBlank, both are sent.
		if(StringUtils.isNotBlank(this.itemId)) {
			ApiFacade.createEventFull(surveyQuestion.getSurveyId(),
					surveyQuestion.getId(), value2, this.itemId, itemId,
					new SubmitResponseCallback(getActivity(), R.string.submitting_response_));
		}
		else {
			ApiFacade.createEvent(surveyQuestion.getSurveyId(),
					surveyQuestion.getId(), value2, itemId,
					new SubmitResponseCallback(getActivity(), R.string.submitting_response_));
		}

		submitResponses((List) null);
	}

	private void trackResponseEntry() {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("enterSurveyResponseTextField")
				.withProperty("SurveyId", (Object) surveyQuestion.getSurveyId())
				.withProperty("SurveyQuestionId", (Object) surveyQuestion.getId())
				.withProperty("View", (Object) getScreenName())
				.send();
	}

	/**
	 * handleError is empty, so a failed submit leaves no answered mark and no permission request.
	 */
	private class SubmitResponseCallback extends ProgressDialogListener<QuestionReference> {

		public SubmitResponseCallback(Context context, int loadingTitleResId) {
			super(context, loadingTitleResId);
		}

		@Override
		public void handleSuccess(ApiResponse<QuestionReference> response) {
			// The question id comes from the server response, while the scope key comes from the
			// "item_id" argument, which is null for the two-argument factory.
			AppPreferences.setSurveyAnswered(response.getValue().getQuestionId(), getArguments().getString("item_id"));
			activity.requestLocationPermission();
		}

		@Override
		public void handleError(StatusCodeError error) {
		}
	}

	@Override
	public String getScreenName() {
		// Also sent as the "View" property of the entry metric.
		return "surveyQuestion";
	}
}
