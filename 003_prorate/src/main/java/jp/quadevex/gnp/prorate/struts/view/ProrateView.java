/*
 * Holds prorate results as plain properties: several strings, a row count, a fatal flag and a
 * list, on top of everything inherited from ProrateForm. Each value is stored and returned by its
 * getter and setter as given, with no checks or conversion.
 */
package jp.quadevex.gnp.prorate.struts.view;

import java.io.Serializable;
import java.util.List;

import jp.quadevex.gnp.prorate.struts.form.ProrateForm;

public class ProrateView extends ProrateForm implements Serializable {
    /**
     * Changing this number stops instances serialized under the old value from deserializing.
     */
    private static final long serialVersionUID = 1;

    /**
     * The identifier and rate strings start empty rather than null, so their getters return a
     * non-null value before any setter runs.
     */
    String airwayId = "";

    String inwardId = "";

    String roeRate = "";

    String day5Rate = "";

    String meanRate = "";

    String fixedFare = "";

    int traceRows = 0;

    /**
     * Unlike the strings above, this has no initializer and stays null until set.
     */
    String traceString;

    boolean fatalError;

    List sectorsList;

    public String getAirwayId() {
        return airwayId;
    }

    public void setAirwayId( String _airwayId ) {
        airwayId = _airwayId;
    }

    public String getDay5Rate() {
        return day5Rate;
    }

    public void setDay5Rate( String rate ) {
        day5Rate = rate;
    }

    public String getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare( String _fixedFare ) {
        fixedFare = _fixedFare;
    }

    public String getInwardId() {
        return inwardId;
    }

    public void setInwardId( String _inwardId ) {
        inwardId = _inwardId;
    }

    public String getMeanRate() {
        return meanRate;
    }

    public void setMeanRate( String rate ) {
        meanRate = rate;
    }

    public String getRoeRate() {
        return roeRate;
    }

    public void setRoeRate( String rate ) {
        roeRate = rate;
    }

    public int getTraceRows() {
        return traceRows;
    }

    public void setTraceRows( int rows ) {
        traceRows = rows;
    }

    public String getTraceString() {
        return traceString;
    }

    public void setTraceString( String string ) {
        traceString = string;
    }

    public boolean isFatalError() {
        return fatalError;
    }

    public void setFatalError( boolean _fatalError ) {
        fatalError = _fatalError;
    }

    public List getSectorsList() {
        return sectorsList;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getSectorsList.
     */
    public void setSectorsList( List list ) {
        sectorsList = list;
    }

}
