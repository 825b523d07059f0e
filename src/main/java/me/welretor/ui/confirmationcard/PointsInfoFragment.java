/*
 * Draws the points card: the signed-in user's name and avatar, the total score, the distance to
 * the leader, a progress bar of score against the leader's score, and one row per point award. The
 * score arrives as a serialized argument that onCreate reads. The context kept in onAttach is used
 * to load the current user. onCreateView builds the view and stores the progress bar, which
 * onViewCreated then animates, so the two must run in that order. The button's text, listener and
 * colour come from the base card state.
 */
package me.welretor.ui.confirmationcard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.PointAward;
import me.welretor.model.UserProfile;
import me.welretor.model.UserScore;
import me.welretor.views.CircularPersonView;

public class PointsInfoFragment extends BaseCardFragment {

    private UserScore data;
    private View progressBar;
    /**
     * Host context saved in onAttach, which runs before onCreateView uses it to read the current
     * user.
     */
    private Context context;

    public static PointsInfoFragment newInstance(UserScore userScore) {
        Bundle args = new Bundle();
        args.putSerializable("ARGS", userScore);
        PointsInfoFragment fragment = new PointsInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (UserScore) getArguments().getSerializable("ARGS");
        if (data == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.confirmation_card_points_info, null);
        UserProfile user = AppPreferences.getCurrentUser(context);
        // With no current user, the name and avatar views keep their layout defaults.
        if (user != null) {
            TextView userName = view.findViewById(R.id.confirmation_card_points_info_user_name);
            CircularPersonView userNameImageView =
                    (CircularPersonView) view.findViewById(R.id.confirmation_card_points_info_user_image);
            userName.setText(user.getDisplayName());
            userNameImageView.setPerson(user, 1, null);
            userNameImageView.setClickEnabled(false);
        }

        TextView totalPointsScore = view.findViewById(R.id.confirmation_card_points_info_total_points);
        totalPointsScore.setText(getResources().getString(R.string.total_points_, data.getScore()));

        TextView points_to_lead = view.findViewById(R.id.confirmation_card_points_info_until_lead);
        if (data.isLeader()) {
            points_to_lead.setText(getString(R.string.leader_point_info));
        } else {
            // Shows the gap to the leader: a leader score of 500 and a score of 320 give 180.
            points_to_lead.setText(String.format(getString(R.string.point_to_lead_point_info),
                    data.getLeaderScore() - data.getScore()));
        }

        progressBar = view.findViewById(R.id.confirmation_card_points_info_progress_bar);
        progressBar.setBackgroundColor(getButtonColor());
        // The score as a share of the leader's score, e.g. 320 / 500 = 0.64. With a width of 0,
        // the bar's width comes from this weight within its row.
        float weight = ((float) data.getScore()) / ((float) data.getLeaderScore());
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        if (data.getPointAwards() != null && !data.getPointAwards().isEmpty()) {
            LinearLayout list = ((LinearLayout) view.findViewById(R.id.confirmation_card_points_info_list));
            for (PointAward item : data.getPointAwards()) {
                // Each award row is inflated without a parent and added to the list. An award of
                // 25 points shows "+25" in the button colour beside its type label.
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.confirmation_card_points_earned_item, null);
                TextView pointAwarded = layout.findViewById(R.id.point_awarded);
                pointAwarded.setTextColor(getButtonColor());
                pointAwarded.setText("+" + item.getPoints());
                ((TextView) layout.findViewById(R.id.reason)).setText(item.getTypeLabel());
                list.addView(layout);
            }
        }

        Button button = view.findViewById(R.id.confirmation_card_points_button);
        button.setText(getButtonText());
        button.setOnClickListener(getClickListener());
        button.setBackgroundColor(getButtonColor());
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pivot sits at the left edge, so the bar grows rightward from nothing to its full
        // width.
        progressBar.setPivotX(0f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(progressBar, "scaleX", 0f, 1f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The growth takes 1200 ms, begins 500 ms after start() and slows toward the end.
        anim.setDuration(1200);
        anim.setStartDelay(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }
}
