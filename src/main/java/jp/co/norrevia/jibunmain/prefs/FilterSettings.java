/*
 * Holds one set of nine filter choices as small integers. Each integer is the position of a string
 * resource in the matching *LabelIds array. The set converts to and from a nine-digit string that
 * has one digit per field. parse builds an instance from such a string, and encode writes it back
 * in the same field order. loadCurrent and createDefault build starting instances, taking gender
 * and age group from AppState.getBridge() when it has a stage name. The label methods map each
 * field to text through labelAt, and describe joins those texts.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.StageInfo;
import jp.co.norrevia.jibunmain.session.AppState;

public class FilterSettings {
  /**
   * Slot 0 holds -1, so a gender or age group of 0 has no label and labelAt returns null for it.
   * The defaults, gender 1 and ageGroup 2, both fall on real labels.
   */
  public static final int[] genderLabelIds =
    {-1, R.string.PLY_FILTER_GENDER1, R.string.PLY_FILTER_GENDER2};
  public static final int[] ageGroupLabelIds = {
      -1, R.string.PLY_FILTER_AGE_GROUP1, R.string.PLY_FILTER_AGE_GROUP2,
      R.string.PLY_FILTER_AGE_GROUP3, R.string.PLY_FILTER_AGE_GROUP4,
      R.string.PLY_FILTER_AGE_GROUP5};
  /**
   * These arrays start with a real label, so 0 is a valid value with text. A field's valid values
   * run from 0 to the array length minus one, for example 0 to 6 for area.
   */
  public static final int[] areaLabelIds = {
      R.string.PLY_FILTER_AREA0, R.string.PLY_FILTER_AREA1,
      R.string.PLY_FILTER_AREA2, R.string.PLY_FILTER_AREA3,
      R.string.PLY_FILTER_AREA4, R.string.PLY_FILTER_AREA5,
      R.string.PLY_FILTER_AREA6};
  public static final int[] jobLabelIds = {
      R.string.PLY_FILTER_JOB0, R.string.PLY_FILTER_JOB1,
      R.string.PLY_FILTER_JOB2, R.string.PLY_FILTER_JOB3,
      R.string.PLY_FILTER_JOB4, R.string.PLY_FILTER_JOB5};
  public static final int[] yearlyIncomeLabelIds = {
      R.string.PLY_FILTER_YEARLY_INCOME0, R.string.PLY_FILTER_YEARLY_INCOME1,
      R.string.PLY_FILTER_YEARLY_INCOME2, R.string.PLY_FILTER_YEARLY_INCOME3,
      R.string.PLY_FILTER_YEARLY_INCOME4};
  public static final int[] homeAndLoanLabelIds = {
      R.string.PLY_FILTER_HOME_AND_LOAN0, R.string.PLY_FILTER_HOME_AND_LOAN1,
      R.string.PLY_FILTER_HOME_AND_LOAN2, R.string.PLY_FILTER_HOME_AND_LOAN3,
      R.string.PLY_FILTER_HOME_AND_LOAN4, R.string.PLY_FILTER_HOME_AND_LOAN5};
  public static final int[] lifeStageLabelIds = {
      R.string.PLY_FILTER_LIFE_STAGE0, R.string.PLY_FILTER_LIFE_STAGE1,
      R.string.PLY_FILTER_LIFE_STAGE2, R.string.PLY_FILTER_LIFE_STAGE3,
      R.string.PLY_FILTER_LIFE_STAGE4};
  public static final int[] publicGamblingLabelIds = {
      R.string.PLY_FILTER_PUBLIC_GAMBLING0,
      R.string.PLY_FILTER_PUBLIC_GAMBLING1,
      R.string.PLY_FILTER_PUBLIC_GAMBLING2,
      R.string.PLY_FILTER_PUBLIC_GAMBLING3};
  public static final int[] riskToleranceLabelIds = {
      R.string.PLY_FILTER_RISK_TOLERANCE0,
      R.string.PLY_FILTER_RISK_TOLERANCE1,
      R.string.PLY_FILTER_RISK_TOLERANCE2,
      R.string.PLY_FILTER_RISK_TOLERANCE3};

  /**
   * These hold the same resource ids as the *LabelIds arrays, without the -1 slots and in a
   * different order. A position here is therefore not a stored field value: AREA2 is at 1 in
   * areaIds but at 2 in areaLabelIds. The fields, labelAt and the *IndexOf methods all use the
   * *LabelIds arrays.
   */
  public static final int[] genderIds = {
      R.string.PLY_FILTER_GENDER1, R.string.PLY_FILTER_GENDER2};
  public static final int[] ageGroupIds = {
      R.string.PLY_FILTER_AGE_GROUP1, R.string.PLY_FILTER_AGE_GROUP2,
      R.string.PLY_FILTER_AGE_GROUP3, R.string.PLY_FILTER_AGE_GROUP4,
      R.string.PLY_FILTER_AGE_GROUP5};
  public static final int[] areaIds = {
      R.string.PLY_FILTER_AREA1, R.string.PLY_FILTER_AREA2,
      R.string.PLY_FILTER_AREA3, R.string.PLY_FILTER_AREA4,
      R.string.PLY_FILTER_AREA5, R.string.PLY_FILTER_AREA6,
      R.string.PLY_FILTER_AREA0};
  public static final int[] jobIds = {
      R.string.PLY_FILTER_JOB4, R.string.PLY_FILTER_JOB2,
      R.string.PLY_FILTER_JOB1, R.string.PLY_FILTER_JOB3,
      R.string.PLY_FILTER_JOB5, R.string.PLY_FILTER_JOB0};
  public static final int[] yearlyIncomeIds = {
      R.string.PLY_FILTER_YEARLY_INCOME1, R.string.PLY_FILTER_YEARLY_INCOME2,
      R.string.PLY_FILTER_YEARLY_INCOME3, R.string.PLY_FILTER_YEARLY_INCOME4,
      R.string.PLY_FILTER_YEARLY_INCOME0};
  public static final int[] homeAndLoanIds = {
      R.string.PLY_FILTER_HOME_AND_LOAN5, R.string.PLY_FILTER_HOME_AND_LOAN3,
      R.string.PLY_FILTER_HOME_AND_LOAN1, R.string.PLY_FILTER_HOME_AND_LOAN4,
      R.string.PLY_FILTER_HOME_AND_LOAN2, R.string.PLY_FILTER_HOME_AND_LOAN0};
  public static final int[] lifeStageIds = {
      R.string.PLY_FILTER_LIFE_STAGE1, R.string.PLY_FILTER_LIFE_STAGE2,
      R.string.PLY_FILTER_LIFE_STAGE3, R.string.PLY_FILTER_LIFE_STAGE4,
      R.string.PLY_FILTER_LIFE_STAGE0};
  public static final int[] publicGamblingIds = {
      R.string.PLY_FILTER_PUBLIC_GAMBLING3,
      R.string.PLY_FILTER_PUBLIC_GAMBLING1,
      R.string.PLY_FILTER_PUBLIC_GAMBLING2,
      R.string.PLY_FILTER_PUBLIC_GAMBLING0};
  public static final int[] riskToleranceIds = {
      R.string.PLY_FILTER_RISK_TOLERANCE1,
      R.string.PLY_FILTER_RISK_TOLERANCE2,
      R.string.PLY_FILTER_RISK_TOLERANCE3,
      R.string.PLY_FILTER_RISK_TOLERANCE0};

  /**
   * Returns null when index is out of range or has no label id (-1), so describe() can append the
   * text "null" for such a field.
   */
  private static String labelAt(
    Context context, int[] ids, int index) {
    // index comes straight from a field, so a parsed digit past the end of the array also ends
    // here as null. Area has seven entries, so an area digit of 8 is such a case.
    return (index >= 0 && ids.length > index && ids[index] != -1)
      ? context.getString(ids[index]) : null;
  }

  /**
   * Linear search that returns the position of the first entry equal to key, or -1 when none
   * matches. The *IndexOf methods pass a *LabelIds array, so their result can be stored directly
   * in a field.
   */
  public static int indexOf(int[] ids, int key) {
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == key) {
        return i;
      }
    }

    return -1;
  }
  /**
   * Used with matches(), so the whole string must be exactly nine ASCII digits. A tenth character,
   * a space or a sign makes parse return null.
   */
  private static final Pattern nineDigitPattern = Pattern.compile("[0-9]{9}");

  /**
   * フィルタ設定の作成
   * @param filterString ９桁の数字表記
   * @return フィルタ設定オブジェクト
   */
  public static FilterSettings parse(String filterString) {
    // A null input returns null without logging, unlike a malformed string.
    if (filterString == null) {
      return null;
    }

    Matcher m = nineDigitPattern.matcher(filterString);
    if (!m.matches()) {
      DebugLog.logError("filterString must be 9 length digits.");
      return null;
    }

    FilterSettings filter = new FilterSettings();
    // Every character was checked to be 0-9, so subtracting '0' gives its digit value. For
    // example, "120000000" gives gender 1, ageGroup 2 and 0 for the other seven fields.
    filter.gender = filterString.charAt(0) - '0';
    filter.ageGroup = filterString.charAt(1) - '0';
    filter.area = filterString.charAt(2) - '0';
    filter.job = filterString.charAt(3) - '0';
    filter.yearlyIncome = filterString.charAt(4) - '0';
    filter.homeAndLoan = filterString.charAt(5) - '0';
    filter.lifeStage = filterString.charAt(6) - '0';
    filter.publicGambling = filterString.charAt(7) - '0';
    filter.riskTolerance = filterString.charAt(8) - '0';

    return filter;
  }

  /**
   * Starts from the field initial values and replaces only gender and ageGroup, and only when
   * hasStageName() is true. savedFilter must be non-null.
   */
  public static FilterSettings fromSavedFilter(StageInfo savedFilter) {
    FilterSettings filter = new FilterSettings();

    if (savedFilter.hasStageName()) {
      filter.gender = savedFilter.getPlanType();
      filter.ageGroup = savedFilter.getAgeGroup();
    }
    return filter;
  }

  /**
   * Both branches return a newly created instance. fromSavedFilter repeats the hasStageName check,
   * so both paths give the plain initial values when it is false. getBridge() must return
   * non-null.
   */
  public static FilterSettings loadCurrent() {
    StageInfo savedFilter = AppState.getBridge();
    return savedFilter.hasStageName() ? fromSavedFilter(savedFilter)
                                      : new FilterSettings();
  }

  /**
   * Each *IndexOf call finds its id in the *LabelIds array. This gives area 2, job 1, yearlyIncome
   * 2, lifeStage 2, riskTolerance 2, homeAndLoan 5 and publicGambling 1. With the initial gender
   * and age group, this instance encodes as "122125212".
   */
  public static FilterSettings createDefault() {
    FilterSettings filter = loadCurrent();

    filter.area = filter.areaIndexOf(R.string.PLY_FILTER_AREA2);
    filter.job = filter.jobIndexOf(R.string.PLY_FILTER_JOB1);
    filter.yearlyIncome =
      filter.yearlyIncomeIndexOf(R.string.PLY_FILTER_YEARLY_INCOME2);
    filter.lifeStage = filter.lifeStageIndexOf(R.string.PLY_FILTER_LIFE_STAGE2);
    filter.riskTolerance = filter.riskToleranceIndexOf(
      R.string.PLY_FILTER_RISK_TOLERANCE2);
    filter.homeAndLoan =
      filter.homeAndLoanIndexOf(R.string.PLY_FILTER_HOME_AND_LOAN5);
    filter.publicGambling = filter.publicGamblingIndexOf(
      R.string.PLY_FILTER_PUBLIC_GAMBLING1);
    return filter;
  }
  /**
   * Each field is a position in its *LabelIds array. encode and parse store it as a single digit,
   * so values must stay within 0 to 9 to round-trip.
   */
  public int riskTolerance;
  public int publicGambling;
  public int homeAndLoan;
  public int lifeStage;
  public int yearlyIncome;
  public int job;
  public int area;
  /**
   * A new instance, and loadCurrent without a saved stage name, keep these two values; every other
   * field starts at 0, so such an instance encodes as "120000000".
   */
  public int ageGroup = 2;
  public int gender = 1;

  /**
   * フィルタ設定の表記
   * @return ９桁の数字表記
   */
  public String encode() {
    // The leading "" makes + concatenate rather than add the ints. The digits come out in the same
    // order that parse reads them.
    return "" + gender + ageGroup + area + job + yearlyIncome + homeAndLoan +
      lifeStage + publicGambling + riskTolerance;
  }

  public String ageGroupLabel(Context context) {
    return labelAt(context, ageGroupLabelIds, this.ageGroup);
  }
  /**
   * Turns a resource id back into an area field value, or -1 when the id is not in areaLabelIds;
   * the other *IndexOf methods do the same for their fields.
   */
  public int areaIndexOf(int id) { return indexOf(areaLabelIds, id); }
  public String areaLabel(Context context) {
    return labelAt(context, areaLabelIds, this.area);
  }
  public int jobIndexOf(int id) { return indexOf(jobLabelIds, id); }
  public String jobLabel(Context context) {
    return labelAt(context, jobLabelIds, this.job);
  }
  public int yearlyIncomeIndexOf(int id) {
    return indexOf(yearlyIncomeLabelIds, id);
  }
  public String yearlyIncomeLabel(Context context) {
    return labelAt(context, yearlyIncomeLabelIds, this.yearlyIncome);
  }
  public int lifeStageIndexOf(int id) { return indexOf(lifeStageLabelIds, id); }
  public String lifeStageLabel(Context context) {
    return labelAt(context, lifeStageLabelIds, this.lifeStage);
  }
  public int riskToleranceIndexOf(int id) {
    return indexOf(riskToleranceLabelIds, id);
  }
  public String riskToleranceLabel(Context context) {
    return labelAt(context, riskToleranceLabelIds, this.riskTolerance);
  }
  public int homeAndLoanIndexOf(int id) {
    return indexOf(homeAndLoanLabelIds, id);
  }
  public String homeAndLoanLabel(Context context) {
    return labelAt(context, homeAndLoanLabelIds, this.homeAndLoan);
  }
  public int publicGamblingIndexOf(int id) {
    return indexOf(publicGamblingLabelIds, id);
  }
  public String publicGamblingLabel(Context context) {
    return labelAt(context, publicGamblingLabelIds, this.publicGambling);
  }
  public String genderLabel(Context context) {
    return labelAt(context, genderLabelIds, this.gender);
  }

  /**
   * Joins the nine labels with sep in a different order from encode: age group comes first, then
   * gender, and life stage comes before risk tolerance, home and loan, and public gambling. The
   * result always has eight separators, whatever the labels are.
   */
  public String describe(Context context, String sep) {
    StringBuilder description = new StringBuilder();
    description.append(ageGroupLabel(context));
    description.append(sep).append(genderLabel(context));
    description.append(sep).append(areaLabel(context));
    description.append(sep).append(jobLabel(context));
    description.append(sep).append(yearlyIncomeLabel(context));
    description.append(sep).append(lifeStageLabel(context));
    description.append(sep).append(riskToleranceLabel(context));
    description.append(sep).append(homeAndLoanLabel(context));
    description.append(sep).append(publicGamblingLabel(context));
    return description.toString();
  }
}
