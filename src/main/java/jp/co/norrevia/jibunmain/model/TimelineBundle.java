package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

/**
 * The timeline entries of IF 5002 that the timeline's action dialog shows.
 */
public class TimelineBundle {
    private ArrayList<DateInfo> dateInfos;

    public TimelineBundle() {
        DebugLog.logEnter();
        this.dateInfos = new ArrayList<>();
    }

    public ArrayList<DateInfo> getDateInfos() {
        return dateInfos;
    }

    public void setTimelines(ArrayList<DateInfo> dateInfos) {
        this.dateInfos = dateInfos;
    }
}
