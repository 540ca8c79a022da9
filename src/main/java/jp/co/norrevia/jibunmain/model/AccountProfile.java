package jp.co.norrevia.jibunmain.model;

/**
 * The contents the start-up contents call (IF 1811) returns: suggestions, campaigns, columns,
 * how-to categories, the labels of contents types 2 and 3, and the screen the flow belongs to.
 */
public class AccountProfile {
    private Section section;
    private CampList campData;
    private FormData formData;
    private HowtoCategories howtoCategories;
    private LabelTable typeTwoLabels;
    private LabelTable typeThreeLabels;
    private String screenId;

    public AccountProfile() {
        DebugLog.logEnter();
        this.typeTwoLabels = new LabelTable();
        this.typeThreeLabels = new LabelTable();
        this.screenId = "";
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Section getSuggestData() {
        return getSection();
    }

    public void setSuggestData(Section section) {
        setSection(section);
    }

    public CampList getCampData() {
        return campData;
    }

    public void setCampData(CampList campData) {
        this.campData = campData;
    }

    public FormData getFormData() {
        return formData;
    }

    public void setFormData(FormData formData) {
        this.formData = formData;
    }

    public FormData getColumnData() {
        return getFormData();
    }

    public void setColumnData(FormData formData) {
        setFormData(formData);
    }

    public HowtoCategories getHowtoCategories() {
        return howtoCategories;
    }

    public void setHowtoCategories(HowtoCategories howtoCategories) {
        this.howtoCategories = howtoCategories;
    }

    public HowtoCategories getHowtoData() {
        return getHowtoCategories();
    }

    public void setHowtoData(HowtoCategories howtoCategories) {
        setHowtoCategories(howtoCategories);
    }

    public LabelTable getTypeTwoLabels() {
        return typeTwoLabels;
    }

    public LabelTable getTypeThreeLabels() {
        return typeThreeLabels;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    /**
     * Product name -> label text.
     */
    public static class LabelTable {
        private final java.util.HashMap<String, String> labels = new java.util.HashMap<>();

        public void put(String key, String label) {
            labels.put(key, label);
        }

        public String lookup(String key) {
            return labels.get(key);
        }
    }
}
