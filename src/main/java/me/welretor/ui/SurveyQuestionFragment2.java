/*
 * Shows one survey question as a list of options sorted by display order, using single-choice rows
 * when at most one selection is allowed and multiple-choice rows otherwise. The inner adapter owns
 * the list of selected option ids, which drives each row's checked state, the enabled state of the
 * submit menu item and the saved instance state. Picking beyond the maximum drops the oldest pick.
 * Submitting sends the ids through ApiFacade, with or without the owner item id, and then passes
 * them to the parent's submitResponses. A successful reply records the answer in preferences and
 * asks the activity for location permission.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.request.QuestionReference;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SurveyOption;
import me.welretor.model.SurveyQuestion;
import me.welretor.ui.util.UiUtils;

public class SurveyQuestionFragment2 extends SurveyQuestionFragment {
	
	private OptionAdapter optionAdapter;
	private MenuItem submitItem;
	
	/**
	 * Unlike the three-argument factory, stores no item_id argument.
	 */
	public static androidx.fragment.app.Fragment newInstance(SurveyQuestion surveyQuestion, String activityId) {
		androidx.fragment.app.Fragment fragment = new SurveyQuestionFragment2();
		Bundle data = new Bundle();
        data.putSerializable("survey_question", surveyQuestion);
        data.putString("activity_id", activityId);
		fragment.setArguments(data);
        return fragment;
	}
	
	public static androidx.fragment.app.Fragment newInstance(SurveyQuestion surveyQuestion, String ownerId, String activityId) {
		androidx.fragment.app.Fragment fragment = new SurveyQuestionFragment2();
		Bundle data = new Bundle();
        data.putSerializable("survey_question", surveyQuestion);
        data.putString("item_id", ownerId);
        data.putString("activity_id", activityId);
		fragment.setArguments(data);
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multiple_choice_survey_question, null);

		String title = surveyQuestion.getName();
		String description = surveyQuestion.getDescription();
		int minChoices = surveyQuestion.getMinSelections();
		int maxChoices = surveyQuestion.getMaxSelections();

		// Example: max 1 shows no hint. Min 1 and max 3 gives the up-to text, min 3 and max 3
		// gives the must-select text, and min 2 and max 4 gives the at-least text. Min 0 with max
		// 3 matches no branch, so the hint is hidden.
		String choicesValue = null;
		if (maxChoices != 1) {
			if (minChoices == 1) {
				choicesValue = getActivity().getString(R.string.select_up_to_d_choices_, maxChoices);
			} else if (minChoices == maxChoices) {
				choicesValue = getActivity().getString(R.string.you_must_select_d_choices_, maxChoices);
			} else if (minChoices > 1) {
				choicesValue = getActivity().getString(R.string.select_at_least_d_and_up_to_a_max_of_d_choices_, minChoices, maxChoices);
			}
		}

		TextView numberOfChoices = view.findViewById(R.id.survey_question_number_of_choices);

		if (choicesValue != null) {
			numberOfChoices.setVisibility(View.VISIBLE);
			numberOfChoices.setText(choicesValue);
		} else {
			numberOfChoices.setVisibility(View.GONE);
		}

		((TextView)view.findViewById(R.id.survey_question_name)).setText(title);

		TextView descriptionTextView = view.findViewById(R.id.survey_question_description);
		if (!org.apache.commons.lang3.StringUtils.isBlank(description)) {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(description);
		} else {
			descriptionTextView.setVisibility(View.GONE);
		}

		List<SurveyOption> options = surveyQuestion.getOptions();
		// Sorting happens before the adapter is built, so adapter positions and the tracked Index
		// follow display order.
		Collections.sort(options, SurveyQuestionFragment2::compareOptions);

		optionAdapter = new OptionAdapter(getActivity(), R.layout.multiple_choice_survey_question_option,options);
		ListView listView = view.findViewById(R.id.survey_question_options);
		listView.setAdapter(optionAdapter);
		
		// Restoring through setSelectedIds also redraws the rows and updates the submit item if it
		// exists.
		if (savedInstanceState != null && savedInstanceState.containsKey("selectedOptionIds")) {
        	List<String> selectedIds = (List<String>)savedInstanceState.getSerializable("selectedOptionIds");
        	optionAdapter.setSelectedIds(selectedIds);
        }

        UiUtils.hideKeyboard(getActivity());
		return view;
	}
	
	   private static int compareOptions(SurveyOption option1, SurveyOption option2) {
	        // Sorts ascending. Example: display orders 2 and 5 give -3, so the first option comes
	        // first.
	        return option1.getDisplayOrder() - option2.getDisplayOrder();
	    }
	   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (optionAdapter != null) {
			outState.putSerializable("selectedOptionIds", (Serializable)optionAdapter.getSelectedIds());
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.survey_question_menu, menu);
        submitItem = menu.findItem(R.id.menu_submit_response);
        // Starts disabled and is enabled only when the adapter exists and the minimum number of
        // selections is met. updateSubmitButton keeps it current afterwards through the stored
        // submitItem.
        submitItem.setEnabled(false);
        
        if (optionAdapter != null) {
        	submitItem.setEnabled(optionAdapter.isComplete());
        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_submit_response) {
			submitResponses2(optionAdapter.getSelectedIds());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
    private void submitResponses2(List<String> answerWords) {
    	String activityId = getArguments().getString("activity_id");
    	// A non-blank itemId sends the answer together with that owner id. Otherwise it is sent
    	// without one.
    	if (org.apache.commons.lang3.StringUtils.isNotBlank(itemId)) {
    		ApiFacade.createGroupWithOwner(surveyQuestion.getSurveyId(), surveyQuestion.getId(), answerWords, itemId, activityId , new SubmitCallback(getActivity(), R.string.submitting_response_));
    	} else {
    		ApiFacade.createGroup(surveyQuestion.getSurveyId(), surveyQuestion.getId(), answerWords, activityId, new SubmitCallback(getActivity(), R.string.submitting_response_));
    	}
		// After the request starts, the same ids are also passed to the parent's submitResponses.
		submitResponses(optionAdapter.getSelectedIds());
    }

	private class OptionAdapter extends ArrayAdapter<SurveyOption> {
		
		private Context context;
		private List<SurveyOption> options;
		/**
		 * Kept in the order the options were picked, so index 0 is always the oldest pick, which
		 * toggleOption drops first.
		 */
		private List<String> selectedIds = new ArrayList<String>();
		
		public OptionAdapter(Context context, int resource, List<SurveyOption> objects) {
			super(context, resource, objects);
			this.options = objects;
			this.context = context;
		}

		public boolean isComplete() {
			// Example: with a minimum of 2 and one option picked this is false, so the submit item
			// stays disabled.
			return selectedIds != null && surveyQuestion != null && selectedIds.size() >= surveyQuestion.getMinSelections(); 
		}
		
		public void updateSubmitButton() {
			if (submitItem != null) {
	        	submitItem.setEnabled(isComplete());
	        }
		}
		
		public List<String> getSelectedIds() {
			return selectedIds;
		}
		
		public void setSelectedIds(List<String> selectedIds) {
			this.selectedIds = selectedIds;
			notifyDataSetChanged();
			updateSubmitButton();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The layout is chosen only when a new row is inflated, and recycled rows keep the one
			// they already have.
			boolean singleChoice = surveyQuestion.getMaxSelections() == 1;
			
			if (convertView == null) {
				int layoutId = singleChoice ? R.layout.single_choice_survey_question_option:R.layout.multiple_choice_survey_question_option;
				convertView = LayoutInflater.from(context).inflate(layoutId, null);
			}
			
			final SurveyOption option = options.get(position);
			
			((TextView)convertView.findViewById(R.id.survey_option_name)).setText(options.get(position).getName());
			final CompoundButton selectedOption = convertView.findViewById(R.id.survey_option);
			
			final String optionId = option.getId();
			selectedOption.setChecked(selectedIds.contains(optionId));
			
			// The listener is set again on every bind so that it acts on the option now shown in
			// this row.
			convertView.setOnClickListener((view) -> toggleOption(optionId, selectedOption, option, view));

			return convertView;
		}

		private void toggleOption(String optionId, CompoundButton selectedOption, SurveyOption option, View v) {
			if (!selectedIds.contains(optionId)) {
				//Drop the oldest choice once the maximum number of selections is reached
				if (!selectedIds.isEmpty() && selectedIds.size() >= surveyQuestion.getMaxSelections()) {
					// Example: with max 1, picking B while A is picked removes A and then adds B.
					// notifyDataSetChanged redraws A's row unchecked, so the list behaves like
					// radio buttons.
					selectedIds.remove(0);
					notifyDataSetChanged();
				}
				
				selectedOption.setChecked(true);
				selectedIds.add(optionId);
				trackToggle("on",options.indexOf(option),option.getId());
			} else if (selectedIds.contains(optionId)) {
				selectedOption.setChecked(false);
				selectedIds.remove(optionId);
				trackToggle("off",options.indexOf(option),option.getId());
			}
			
			updateSubmitButton();
		}
	}
	
	/**
	 * Index is the option's place in the sorted adapter list, and Count is the number of options
	 * in the question.
	 */
	private void trackToggle(String togglestate, int index, String responseId) {
		MetricBuilder.create()
			.withMetricType("action")
			.withIdentifier("toggleSurveyResponseChoice")
			.withProperty("SurveyId", surveyQuestion.getSurveyId())
			.withProperty("SurveyQuestionId", surveyQuestion.getId())
			.withProperty("SurveyResponseId",responseId)
			.withProperty("ToggledTo",togglestate)
			.withProperty("Index", index)
			.withProperty("Count", surveyQuestion.getOptions().size())
			.withProperty("View", getScreenName())
			.send();
	}
	
	@Override
	public String getScreenName() {
		return "surveyQuestion";
}
	
	
	private class SubmitCallback extends ProgressDialogListener<QuestionReference> {
		
		public SubmitCallback(Context context, int progressDialogMessage) {
			super(context, progressDialogMessage);
		}

		@Override
		public void handleError(StatusCodeError error) {
		}

		@Override
		public void handleSuccess(ApiResponse<QuestionReference> response) {
			// A reply without a question reference shows an error toast and records nothing.
			QuestionReference questionGrouping = response.getValue();
			if (questionGrouping == null) {
				Toast.makeText(SurveyQuestionFragment2.this.activity, R.string.error_submitting_answer_, Toast.LENGTH_SHORT).show();
			} else {
				// Update AppPreferences
	            AppPreferences.setSurveyAnswered(questionGrouping.getQuestionId(), getArguments().getString("item_id"));
	            
	            // Runs only after a non-null reply, once the answer has been recorded in
	            // preferences.
	            SurveyQuestionFragment2.this.activity.requestLocationPermission();
			}
		}
	}
}
