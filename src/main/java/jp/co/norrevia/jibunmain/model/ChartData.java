/*
 * Collects chart series as index-aligned lists, each filled one row at a time through its add
 * method and read back through its getter or through the alias getters at the end, which give a
 * storage list a chart meaning. Two passes turn text columns into numbers: computeBands reads
 * averages and deviations at the same index and fills four band lists, and computeDifferences does
 * the same with values and references. Both clear their outputs first, so they can be rerun after
 * more rows arrive, and both write null where an input is empty so every output stays aligned with
 * its inputs.
 */
package jp.co.norrevia.jibunmain.model;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartData {

	private String title;
	private String subtitle;

	/**
	 * Parsed timestamps, one per addDate call; a string that fails to parse leaves a null here so
	 * later indexes still line up with the other per-row lists.
	 */
	private List<Calendar> dates;
	private List<String> labels;
	private List<String> tags;
	private List<String> codes;

	private List<String> notes;
	private List<String> units;
	private List<String> sources;
	private List<String> remarks;

	/**
	 * Text kept exactly as added; averages, deviations, values and references feed the compute
	 * methods, where an empty string marks a missing value.
	 */
	private List<String> averages;
	private List<String> deviations;
	private List<String> categories;
	private List<String> comments;
	private List<String> footnotes;
	private List<String> values;
	private List<String> references;

	/**
	 * Outputs only, written by computeBands and computeDifferences and never by the add methods,
	 * so they are current only after the matching compute call.
	 */
	private List<Double> upperBand;
	private List<Double> lowerBand;
	private List<Double> upperBand2;
	private List<Double> lowerBand2;
	private List<Double> differences;

	/**
	 * Every list starts empty and both titles start as empty strings, so no getter returns null on
	 * a fresh instance.
	 */
	public ChartData() {
		DebugLog.logEnter();
		title = "";
		subtitle = "";
		dates = new ArrayList<Calendar>();
		labels = new ArrayList<String>();
		tags = new ArrayList<String>();
		codes = new ArrayList<String>();
		notes = new ArrayList<String>();
		units = new ArrayList<String>();
		sources = new ArrayList<String>();
		remarks = new ArrayList<String>();
		averages = new ArrayList<String>();
		deviations = new ArrayList<String>();
		categories = new ArrayList<String>();
		comments = new ArrayList<String>();
		footnotes = new ArrayList<String>();
		values = new ArrayList<String>();
		references = new ArrayList<String>();
		upperBand = new ArrayList<Double>();
		lowerBand = new ArrayList<Double>();
		upperBand2 = new ArrayList<Double>();
		lowerBand2 = new ArrayList<Double>();
		differences = new ArrayList<Double>();
	}
	
	/**
	 * Getters hand out the live list rather than a copy, so a caller that changes it changes this
	 * object.
	 */
	public List<Double> getLowerBand2() {
		return lowerBand2;
	}

	public void addAverage(String item) {
		averages.add(item);
	}
	
	public List<Double> getLowerBand() {
		return lowerBand;
	}

	public void addDeviation(String item) {
		deviations.add(item);
	}
	
	public List<Double> getUpperBand2() {
		return upperBand2;
	}

	public void addNote(String item) {
		notes.add(item);
	}

	public List<Double> getUpperBand() {
		return upperBand;
	}

	public void setTitle(String val) {
		title = val;
	}

	public List<String> getAverages() {
		return averages;
	}

	public void addTag(String item) {
		tags.add(item);
	}

	public List<String> getNotes() {
		return notes;
	}

	public void addCode(String item) {
		codes.add(item);
	}

	public String getTitle() {
		return title;
	}
	
	public void addValue(String item) {
		values.add(item);
	}

	public List<String> getTags() {
		return tags;
	}

	public void addReference(String item) {
		references.add(item);
	}

	public List<String> getCodes() {
		return codes;
	}

	public void addLabel(String item) {
		labels.add(item);
	}

	public List<String> getValues() {
		return values;
	}

	public void addCategory(String item) {
		categories.add(item);
	}

	public List<Double> getDifferences() {
		return differences;
	}

	public void addUnit(String item) {
		units.add(item);
	}

	public List<String> getReferences() {
		return references;
	}

	public void addSource(String item) {
		sources.add(item);
	}

	public List<String> getLabels() {
		return labels;
	}

	public void addRemark(String item) {
		remarks.add(item);
	}

	public List<String> getCategories() {
		return categories;
	}

	public void addFootnote(String item) {
		footnotes.add(item);
	}

	public List<String> getUnits() {
		return units;
	}

	public void addComment(String item) {
		comments.add(item);
	}

	public List<String> getSources() {
		return sources;
	}

	/**
	 * Each call creates its own Calendar, so entries never share one instance; the pattern is
	 * yyyy/MM/dd HH:mm:ss, read in the default time zone.
	 */
	public void addDate(String item) {
		//日付
		Calendar calc = Calendar.getInstance();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			calc.setTime(sdf.parse(item));
			dates.add(calc);
		} catch (Exception e) {
			// A parse failure or a null string is logged and stored as null, which keeps dates the
			// same length as the other per-row lists.
			DebugLog.logError(e.getMessage());
			dates.add(null);
		}
	}

	public List<String> getRemarks() {
		return remarks;
	}

	public void setSubtitle(String val) {
		subtitle = val;
	}

	public List<String> getFootnotes() {
		return footnotes;
	}

	public List<String> getComments() {
		return comments;
	}

	public List<Calendar> getDates() {
		return dates;
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	public void computeBands() {
		upperBand.clear();
		lowerBand.clear();
		upperBand2.clear();
		lowerBand2.clear();
		// The loop is driven by averages, so deviations must hold at least as many entries or get
		// throws IndexOutOfBoundsException; a non-numeric string throws NumberFormatException
		// after the outputs were already cleared.
		for (int i = 0; i < averages.size(); i++) {
			String tmpAverage = averages.get(i);
			String tmpDeviation = deviations.get(i);
			if (!tmpAverage.isEmpty() && !tmpDeviation.isEmpty()) {
				BigDecimal average = new BigDecimal(tmpAverage);
				BigDecimal deviation = new BigDecimal(tmpDeviation);
				BigDecimal multiplier = new BigDecimal("2.00");
				// Bands sit one and two deviations either side of the average: average "100" with
				// deviation "5" gives 105 and 95, then 110 and 90. BigDecimal keeps the sums exact
				// until the single conversion to double.
				BigDecimal unitUpper = deviation;
				BigDecimal unitUpper2 = multiplier.multiply(deviation);
				BigDecimal unitLower = deviation;
				BigDecimal unitLower2 = multiplier.multiply(deviation);
				upperBand.add(average.add(unitUpper).doubleValue());
				lowerBand.add(average.subtract(unitLower).doubleValue());
				upperBand2.add(average.add(unitUpper2).doubleValue());
				lowerBand2.add(average.subtract(unitLower2).doubleValue());
			} else {
				// One null goes into each band list, so all four stay aligned with averages.
				upperBand.add(null);
				lowerBand.add(null);
				upperBand2.add(null);
				lowerBand2.add(null);
			}
		}
	}
	
	public void computeDifferences() {
		differences.clear();
		// Same index rule as computeBands: references must be at least as long as values. A value
		// of "1.5" and a reference of "1.2" subtract exactly to 0.3 before the conversion to
		// double.
		for (int i = 0; i < values.size(); i++) {
			String tmpValue = values.get(i);
			String tmpReference = references.get(i);
			if (!tmpValue.isEmpty() && !tmpReference.isEmpty()) {
				BigDecimal value = new BigDecimal(tmpValue);
				BigDecimal reference = new BigDecimal(tmpReference);
				differences.add(value.subtract(reference).doubleValue());
			} else {
				differences.add(null);
			}
		}
	}

	// The CSV columns under the chart names: date, open, high, low, close, short/medium/long moving
	// averages, Bollinger average and deviation, RSI, stochastic K and D, MACD and its signal.
	public List<String> getHighList() {
		// The aliases return the same list objects as the named getters, so a row added through
		// addTag shows up in getHighList.
		return getTags();
	}

	public List<String> getLowList() {
		return getCodes();
	}

	public List<String> getShortLineList() {
		return getUnits();
	}

	public List<String> getMediumLineList() {
		return getSources();
	}

	public List<String> getLongLineList() {
		return getRemarks();
	}

	public List<String> getSmaList() {
		return getAverages();
	}

	public List<String> getMacdList() {
		return getValues();
	}

	public List<String> getSignalList() {
		return getReferences();
	}

	public List<String> getRsiList() {
		return getCategories();
	}

	public List<String> getStochasticKList() {
		return getComments();
	}

	public List<String> getStochasticDList() {
		return getFootnotes();
	}

}
