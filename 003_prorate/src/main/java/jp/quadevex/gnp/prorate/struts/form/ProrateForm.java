package jp.quadevex.gnp.prorate.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * The ticket input items of a proration, as the page submits them: the items that a ticket file
 * gives ProrateTestFile, each as text.
 */
public class ProrateForm extends ActionForm {
    private static final long serialVersionUID = 1;

    /**
     * Ticket number; its first three characters are the airway number.
     */
    String ticketNumber = "";

    /**
     * Coupon, zero-based; empty or negative for an own ticketing audit.
     */
    String coupon = "";

    /**
     * Inward number; empty, "0" and "-1" mean none.
     */
    String inwardNumber = "";

    String endorsement = "";

    String issuePlace = "";

    /**
     * Date of issue, yyyymmdd.
     */
    String issueDate = "";

    String currency = "";

    String ticketFare = "";

    String totalNuc = "";

    String stopOverCharge = "";

    /**
     * Taxes separated by blanks, each type and amount: "US2000" or "XT:500".
     */
    String taxes = "";

    String fareCalculation = "";

    /**
     * One sector a line, tokens as in a ticket file: departure, one skipped token, destination,
     * fare basis, carrier, class, fare component, flight date, secure charge, class difference
     * amount, class difference indicator, side-trip index, flight number.
     */
    String sectors = "";

    String traceLevel = "10";

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber( String _ticketNumber ) {
        ticketNumber = _ticketNumber;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon( String _coupon ) {
        coupon = _coupon;
    }

    public String getInwardNumber() {
        return inwardNumber;
    }

    public void setInwardNumber( String _inwardNumber ) {
        inwardNumber = _inwardNumber;
    }

    public String getEndorsement() {
        return endorsement;
    }

    public void setEndorsement( String _endorsement ) {
        endorsement = _endorsement;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public void setIssuePlace( String _issuePlace ) {
        issuePlace = _issuePlace;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate( String _issueDate ) {
        issueDate = _issueDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency( String _currency ) {
        currency = _currency;
    }

    public String getTicketFare() {
        return ticketFare;
    }

    public void setTicketFare( String _ticketFare ) {
        ticketFare = _ticketFare;
    }

    public String getTotalNuc() {
        return totalNuc;
    }

    public void setTotalNuc( String _totalNuc ) {
        totalNuc = _totalNuc;
    }

    public String getStopOverCharge() {
        return stopOverCharge;
    }

    public void setStopOverCharge( String _stopOverCharge ) {
        stopOverCharge = _stopOverCharge;
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes( String _taxes ) {
        taxes = _taxes;
    }

    public String getFareCalculation() {
        return fareCalculation;
    }

    public void setFareCalculation( String _fareCalculation ) {
        fareCalculation = _fareCalculation;
    }

    public String getSectors() {
        return sectors;
    }

    public void setSectors( String _sectors ) {
        sectors = _sectors;
    }

    public String getTraceLevel() {
        return traceLevel;
    }

    public void setTraceLevel( String _traceLevel ) {
        traceLevel = _traceLevel;
    }
}
