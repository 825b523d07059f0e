/*
 * Names the checkpoints of the onboarding download. Each one pairs a progress percentage from 0 to
 * 100 with an indicator drawable.
 */
package me.welretor.ui.onboarding;

import me.welretor.kcwmh.walmartevents.R;

public enum OnboardingStep
{
    START(0, R.drawable.ic_refresh_indicator),
    OLD_CLEANUP_COMPLETE(10, R.drawable.ic_linking_indicator),
    /**
     * OnboardingDataLoader adds half the reported link progress to this 30.
     */
    LINK_USER_COMPLETE(30, R.drawable.ic_downloading_indicator),
    ASSET_DOWNLOAD_COMPLETE(80, R.drawable.ic_event_data_indicator),
    COMPLETE(100, R.drawable.ic_check_indicator_white);

    private float progress;
    private int   progressIcon;

    OnboardingStep(float progress, int icon)
    {
        this.progress = progress;
        this.progressIcon = icon;

    }

    public float getProgress()
    {
        return progress;
    }
    public int getProgressIcon(){
        return progressIcon;
    }

}
