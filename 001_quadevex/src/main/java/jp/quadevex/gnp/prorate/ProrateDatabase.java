package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.database.ProrateTaxTable;

/**
 * Reference data of the engine. A string that is not found is "", a number that is not found is
 * negative and an object that is not found is null; getResult then tells "no data" (1) from a
 * database failure (2). Dates are yyyyMMdd, invoice months yyyyMM.
 */
public interface ProrateDatabase {
    /**
     * A base fare in its currency.
     */
    public static class Amount {
        public String currency;
        public double value;
    }

    public boolean openDatabase();
    public void closeDatabase();
    public int getResult();
    public String getErrCode();
    public String getErrMessage();

    public String getAirwayId(String airwayNumber, String date);
    public String getCityName(String code);
    public String getCountryName(String place, String date);
    public String getAreaName(String place, String date);
    public double getRoeRate(String currency, String issueDate);
    public double getMeanRate(String currency, String invoiceMonth);
    public double get5dayRate(String currency, String invoiceMonth);
    public double getFixedFare(String issueDate);
    public String getOpCarrier(String carrier, String flightNo, String flightDate);
    public double getProrateFactor(String fromCity, String toCity, String issueDate);
    public String codeShareSpa(String carrier, String flightNo, String flightDate);
    public boolean checkSia(String carrier, String flightNo, String flightDate);
    public String getAgentCountry(String agentCode, String issueDate);
    public String getAgentArea(String agentCode, String issueDate);
    public Amount getBaseAmount(String fromCity, String toCity, String carrier, String cls, String issueDate);
    public ProrateTaxTable getTaxTable(String taxCode, String issueDate);
    public Object[] getNormalCodes();
    public Object[] getSpecialCodes();
    public Object[] getDiscountCodes();
    public Object[] getIDCHINCodes();
    public String getFClasses();
    public String getCClasses();
    public String getYClasses();
}
