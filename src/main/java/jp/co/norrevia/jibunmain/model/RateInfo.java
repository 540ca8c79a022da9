package jp.co.norrevia.jibunmain.model;

/**
 * The rate the timeline top shows (Tl0100) and the date it was updated; empty until set.
 */
public class RateInfo {
    /**
     * Both parts are made with the object and never replaced, so the getters never return null.
     */
    private final RateDetail rateDetail = new RateDetail();
    private final UpdateInfo updateInfo = new UpdateInfo();

    public RateDetail getRateDetail() {
        return rateDetail;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public static class RateDetail {
        private Rate rate = new Rate();

        /**
         * Package-private, so only classes in this package create a RateDetail.
         */
        RateDetail() {
            // The rate text starts empty, not null.
            rate.setRateText("");
        }

        public Rate getRate() {
            return rate;
        }
    }

    public static class UpdateInfo {
        private String dateText = "";

        public String getDateText() {
            return dateText;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }
    }
}
