package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF Policy: accepted combinations of match criteria and disallowed criteria.
 */
public class Policy {
    /**
     * Each inner list is one combination whose criteria must all match together, and the outer
     * list holds the alternatives.
     */
    @SerializedName("accepted")
    private List<List<MatchCriteria>> accepted;
    @SerializedName("disallowed")
    private List<MatchCriteria> disallowed;

    public List<List<MatchCriteria>> getAccepted() {
        return accepted;
    }

    public void setAccepted(List<List<MatchCriteria>> accepted) {
        this.accepted = accepted;
    }

    public List<MatchCriteria> getDisallowed() {
        return disallowed;
    }
}
