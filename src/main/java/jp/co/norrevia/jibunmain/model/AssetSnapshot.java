package jp.co.norrevia.jibunmain.model;

/**
 * One asset breakdown (IF 801-805): the share of each asset class and the percentage of total.
 */
public class AssetSnapshot {
    /**
     * Values are kept as the text received, not parsed, and each stays null until set.
     */
    private String jpyDeposit;
    private String jpyFixedDeposit;
    private String foreignDeposit;
    private String foreignFixedDeposit;
    private String investmentTrust;
    private String other;
    private String percentageOfTotal;

    public String getJpyDeposit() {
        return jpyDeposit;
    }

    public void setJpyDeposit(String value) {
        this.jpyDeposit = value;
    }

    public String getJpyFixedDeposit() {
        return jpyFixedDeposit;
    }

    public void setJpyFixedDeposit(String value) {
        this.jpyFixedDeposit = value;
    }

    public String getForeignDeposit() {
        return foreignDeposit;
    }

    public void setForeignDeposit(String value) {
        this.foreignDeposit = value;
    }

    public String getForeignFixedDeposit() {
        return foreignFixedDeposit;
    }

    public void setForeignFixedDeposit(String value) {
        this.foreignFixedDeposit = value;
    }

    public String getInvestmentTrust() {
        return investmentTrust;
    }

    /**
     * Fills investmentTrust, the field getInvestmentTrust reads.
     */
    public void setInvestmentTrustStockBonds(String value) {
        this.investmentTrust = value;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String value) {
        this.other = value;
    }

    public String getPercentageOfTotal() {
        return percentageOfTotal;
    }

    public void setPercentageOfTotal(String value) {
        this.percentageOfTotal = value;
    }
}
