package uk.co.dalsanor.onboardingvideos.ui;

/**
 * Basic requirements for a help video fragment
 */

public interface IHelpVideoFragment {

    /** Start the video playing */
    void startVideo();

}
