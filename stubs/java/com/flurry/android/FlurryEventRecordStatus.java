// Stand-in for the Flurry analytics agent: what FlurryAgent.logEvent answers.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    RECORDED
}
