/*
 * Answers the proration engine's reference lookups (airlines, cities, countries, areas, rates,
 * fares, code-share and tax tables, fare codes and class groups) with parameterised SQL over one
 * JDBC connection. openDatabase must succeed before any lookup, because every query goes through
 * the connection it opens. Every lookup goes through select, which binds its arguments as strings
 * and records the outcome in result. selectRow, selectString and selectDouble reduce the rows to
 * the first row, its first column, or a number, and fall back to null, "" or -1.0 when nothing
 * matched or the query failed. Callers tell those two cases apart only through getResult, which
 * reflects the latest call alone.
 */
package jp.quadevex.gnp.prorate.database;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateDatabase;
import jp.quadevex.gnp.prorate.export.Prorate;

/**
 * ProrateDatabase over JDBC. The connection settings are the keys GNP_DB_URL, GNP_DB_USER and
 * GNP_DB_PASSWORD of prorate.properties. Every lookup sets the result: 0 found, 1 not found,
 * 2 database failure (then getErrCode and getErrMessage tell it).
 */
public class ProrateRdb implements ProrateDatabase {
    static final int RESULT_FOUND = 0;
    static final int RESULT_NOT_FOUND = 1;
    static final int RESULT_ERROR = 2;

    Connection connection = null;
    /**
     * Overwritten by each query and by openDatabase, so it describes only the most recent
     * operation.
     */
    int result = RESULT_FOUND;
    String errCode = "";
    String errMessage = "";

    public ProrateRdb() {
    }

    /**
     * The settings file is found as XmlRulebase finds its own: PRORATE_PROPERTY_FILE, else the
     * user's .prorate.properties (prorate.properties where the file separator is a backslash),
     * else the resource jp/quadevex/gnp/prorate.properties on Prorate's class loader.
     */
    static Properties loadProperties() throws IOException {
        // This is a JVM system property, so it is set with -D rather than in the environment.
        String propertyFileName = System.getProperty("PRORATE_PROPERTY_FILE");
        if (propertyFileName == null) {
            String separator = System.getProperty("file.separator");
            // With a home directory of /home/u and separator "/", this yields
            // /home/u/.prorate.properties; with separator "\" the name has no leading dot.
            propertyFileName = System.getProperty("user.home") + separator
                + (separator.equals("\\") ? "prorate.properties" : ".prorate.properties");
        }
        InputStream is = null;
        try {
            is = new FileInputStream(propertyFileName);
        } catch (FileNotFoundException e) {
            is = Prorate.class.getClassLoader().getResourceAsStream("jp/quadevex/gnp/prorate.properties");
        }
        Properties properties = new Properties();
        try {
            properties.load(is);
        } finally {
            // The stream is closed even when load fails, and the IOException then reaches
            // openDatabase.
            is.close();
        }
        return properties;
    }

    public boolean openDatabase() {
        try {
            Properties properties = loadProperties();
            // Missing keys are passed to DriverManager as empty strings rather than null.
            connection = DriverManager.getConnection(properties.getProperty("GNP_DB_URL", ""),
                properties.getProperty("GNP_DB_USER", ""), properties.getProperty("GNP_DB_PASSWORD", ""));
        } catch (IOException e) {
            result = RESULT_ERROR;
            // An IOException carries no SQL state, so the code is cleared and the message is
            // prefixed with the settings file name.
            errCode = "";
            errMessage = "prorate.properties: " + e.getMessage();
            return false;
        } catch (SQLException e) {
            error(e);
            return false;
        }
        // Success resets result, but errCode and errMessage keep whatever an earlier failure left.
        result = RESULT_FOUND;
        return true;
    }

    public void closeDatabase() {
        try {
            // A close failure is recorded through error rather than thrown.
            connection.close();
        } catch (SQLException e) {
            error(e);
        }
    }

    public int getResult() {
        return result;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }

    void error(SQLException e) {
        result = RESULT_ERROR;
        errCode = e.getSQLState();
        errMessage = e.getMessage();
    }

    /**
     * The rows of a query, each an Object[] of its columns; null after a database failure.
     */
    List select(String sql, String[] args) {
        List rows = new Vector();
        try {
            // The statement is closed in the finally block whether or not the query succeeds, and
            // closing it also closes its ResultSet.
            PreparedStatement stmt = connection.prepareStatement(sql);
            try {
                for (int i = 0; i < args.length; i++) {
                    // Placeholders are numbered from 1, so args[i] binds to placeholder i + 1 in
                    // order.
                    stmt.setString(i + 1, args[i]);
                }
                ResultSet rs = stmt.executeQuery();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            error(e);
            return null;
        }
        // An empty result gives RESULT_NOT_FOUND with an empty list, while a failure has already
        // returned null with RESULT_ERROR.
        result = rows.size() > 0 ? RESULT_FOUND : RESULT_NOT_FOUND;
        return rows;
    }

    Object[] selectRow(String sql, String[] args) {
        List rows = select(sql, args);
        // Failure and no match both collapse to null here, and when several rows match, only the
        // first is used.
        if (rows == null || rows.size() == 0) return null;
        return (Object[]) rows.get(0);
    }

    String selectString(String sql, String[] args) {
        Object[] row = selectRow(sql, args);
        if (row == null) return "";
        return (String) row[0];
    }

    double selectDouble(String sql, String[] args) {
        Object[] row = selectRow(sql, args);
        // -1.0 marks "no value" for every numeric lookup, whether nothing matched or the query
        // failed.
        if (row == null) return -1.0;
        return ((Number) row[0]).doubleValue();
    }

    Object[] selectCodes(String kind) {
        List rows = select("SELECT CODE FROM FARE_CODE WHERE KIND = ? ORDER BY SEQ", new String[] {kind});
        List codes = new Vector();
        // If the query failed, rows is null and the loop never runs, so an empty array comes back
        // while result stays RESULT_ERROR.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            codes.add(((Object[]) rows.get(i))[0]);
        }
        return codes.toArray();
    }

    public String getAirwayId(String airwayNumber, String date) {
        // The inward airline is looked up by the invoice month, which may be yyyyMM.
        if (date.length() == 6) date = date + "01";
        return selectString("SELECT AIRWAY_ID FROM AIRLINE WHERE AIRWAY_NO = ? AND ? BETWEEN VALID_FROM AND VALID_TO",
            new String[] {airwayNumber, date});
    }

    public String getCityName(String code) {
        return selectString("SELECT CITY_CODE FROM AIRPORT_CITY WHERE CODE = ?", new String[] {code});
    }

    public String getCountryName(String place, String date) {
        return selectString("SELECT C.COUNTRY_CODE FROM AIRPORT_CITY A JOIN CITY C ON C.CITY_CODE = A.CITY_CODE"
            + " WHERE A.CODE = ? AND ? BETWEEN C.VALID_FROM AND C.VALID_TO", new String[] {place, date});
    }

    public String getAreaName(String place, String date) {
        return selectString("SELECT N.AREA FROM AIRPORT_CITY A JOIN CITY C ON C.CITY_CODE = A.CITY_CODE"
            + " JOIN COUNTRY N ON N.COUNTRY_CODE = C.COUNTRY_CODE"
            + " WHERE A.CODE = ? AND ? BETWEEN C.VALID_FROM AND C.VALID_TO", new String[] {place, date});
    }

    public double getRoeRate(String currency, String issueDate) {
        return selectDouble("SELECT RATE FROM ROE WHERE CURRENCY = ? AND ? BETWEEN VALID_FROM AND VALID_TO",
            new String[] {currency, issueDate});
    }

    public double getMeanRate(String currency, String invoiceMonth) {
        // Only the first six characters are bound, so a yyyyMMdd value and its yyyyMM prefix
        // select the same row, and the argument needs at least six characters.
        return selectDouble("SELECT RATE FROM MEAN_RATE WHERE CURRENCY = ? AND INVOICE_MONTH = ?",
            new String[] {currency, invoiceMonth.substring(0, 6)});
    }

    public double get5dayRate(String currency, String invoiceMonth) {
        return selectDouble("SELECT RATE FROM FIVE_DAY_RATE WHERE CURRENCY = ? AND INVOICE_MONTH = ?",
            new String[] {currency, invoiceMonth.substring(0, 6)});
    }

    public double getFixedFare(String issueDate) {
        return selectDouble("SELECT FIXED_FARE FROM FIXED_FARE WHERE ? BETWEEN VALID_FROM AND VALID_TO",
            new String[] {issueDate});
    }

    public String getOpCarrier(String carrier, String flightNo, String flightDate) {
        return selectString("SELECT OP_CARRIER FROM CODESHARE_FLIGHT WHERE CARRIER = ? AND FLIGHT_NO = ?"
            + " AND ? BETWEEN VALID_FROM AND VALID_TO", new String[] {carrier, flightNo, flightDate});
    }

    public double getProrateFactor(String fromCity, String toCity, String issueDate) {
        // The pair is matched in either order, so (A, B) and (B, A) find the same factor; the five
        // arguments bind as from, to, to, from, date.
        return selectDouble("SELECT FACTOR FROM PRORATE_FACTOR WHERE ((CITY1 = ? AND CITY2 = ?) OR (CITY1 = ? AND CITY2 = ?))"
            + " AND ? BETWEEN VALID_FROM AND VALID_TO", new String[] {fromCity, toCity, toCity, fromCity, issueDate});
    }

    public String codeShareSpa(String carrier, String flightNo, String flightDate) {
        return selectString("SELECT SPA_ID FROM CODESHARE_SPA WHERE CARRIER = ? AND FLIGHT_NO = ?"
            + " AND ? BETWEEN VALID_FROM AND VALID_TO", new String[] {carrier, flightNo, flightDate});
    }

    public boolean checkSia(String carrier, String flightNo, String flightDate) {
        // True when any row exists; a failed query also gives false, and only getResult shows the
        // difference.
        return selectRow("SELECT CARRIER FROM SIA_FLIGHT WHERE CARRIER = ? AND FLIGHT_NO = ?"
            + " AND ? BETWEEN VALID_FROM AND VALID_TO", new String[] {carrier, flightNo, flightDate}) != null;
    }

    public String getAgentCountry(String agentCode, String issueDate) {
        return selectString("SELECT COUNTRY_CODE FROM AGENT WHERE AGENT_CODE = ? AND ? BETWEEN VALID_FROM AND VALID_TO",
            new String[] {agentCode, issueDate});
    }

    public String getAgentArea(String agentCode, String issueDate) {
        return selectString("SELECT N.AREA FROM AGENT A JOIN COUNTRY N ON N.COUNTRY_CODE = A.COUNTRY_CODE"
            + " WHERE A.AGENT_CODE = ? AND ? BETWEEN A.VALID_FROM AND A.VALID_TO", new String[] {agentCode, issueDate});
    }

    public Amount getBaseAmount(String fromCity, String toCity, String carrier, String cls, String issueDate) {
        Object[] row = selectRow("SELECT CURRENCY, AMOUNT FROM BASE_FARE WHERE FROM_CITY = ? AND TO_CITY = ?"
            + " AND CARRIER = ? AND CLS = ? AND ? BETWEEN VALID_FROM AND VALID_TO",
            new String[] {fromCity, toCity, carrier, cls, issueDate});
        // null both when no fare matches and when the query failed.
        if (row == null) return null;
        Amount amount = new Amount();
        amount.currency = (String) row[0];
        amount.value = ((Number) row[1]).doubleValue();
        return amount;
    }

    public ProrateTaxTable getTaxTable(String taxCode, String issueDate) {
        Object[] row = selectRow("SELECT COUNTRY_CODE, ID1, ID2, ID3 FROM TAX_TABLE WHERE TAX_CODE = ?"
            + " AND ? BETWEEN VALID_FROM AND VALID_TO", new String[] {taxCode, issueDate});
        if (row == null) return null;
        ProrateTaxTable taxTable = new ProrateTaxTable();
        taxTable.country = (String) row[0];
        // The three identification columns become the id array in column order.
        taxTable.id = new int[] {((Number) row[1]).intValue(), ((Number) row[2]).intValue(), ((Number) row[3]).intValue()};
        // The cities are read by tax code alone, without the issue date that filtered the header
        // row.
        List rows = select("SELECT CITY FROM TAX_TABLE_CITY WHERE TAX_CODE = ?", new String[] {taxCode});
        // A failure here discards the header row already found and leaves result at RESULT_ERROR.
        if (rows == null) return null;
        for (int i = 0; i < rows.size(); i++) {
            taxTable.city.add(((Object[]) rows.get(i))[0]);
        }
        // Forced to RESULT_FOUND because a tax code with no city rows left select's
        // RESULT_NOT_FOUND behind, while an empty city list is a valid table.
        result = RESULT_FOUND;
        return taxTable;
    }

    public Object[] getNormalCodes() {
        return selectCodes("normal");
    }

    public Object[] getSpecialCodes() {
        return selectCodes("special");
    }

    public Object[] getDiscountCodes() {
        return selectCodes("discount");
    }

    public Object[] getIDCHINCodes() {
        return selectCodes("idchin");
    }

    public String getFClasses() {
        // The three class-group lookups differ only in the group key, F, C or Y, and return the
        // stored CLASSES text unchanged, or "" when missing.
        return selectString("SELECT CLASSES FROM CLASS_GROUP WHERE GRP = ?", new String[] {"F"});
    }

    public String getCClasses() {
        return selectString("SELECT CLASSES FROM CLASS_GROUP WHERE GRP = ?", new String[] {"C"});
    }

    public String getYClasses() {
        return selectString("SELECT CLASSES FROM CLASS_GROUP WHERE GRP = ?", new String[] {"Y"});
    }
}
