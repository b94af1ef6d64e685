/*
 * Builds a proration audit record from a line-oriented text description of a ticket, runs it
 * through a ProrateImpl and prints the record before and after. main opens the input file, and
 * inputAudit reads lines in a fixed order through readLine: ticket numbers, endorsement, issue
 * place and date, origin and destination, fare amounts, taxes, fare calculation, sector count,
 * then one line per sector. From these it fills a ProrateAudit with ProrateTaxData and
 * ProrateSector arrays. main then wires a rulebase, fare calculator, database and tax component
 * into the ProrateImpl, opens the database, prorates the audit and prints the result. Every parsed
 * value lives in the shared audit field, which printAudit reads.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateImpl;
import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;
import jp.quadevex.gnp.prorate.ProrateTaxImpl;
import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.prorate.export.ProrateTaxData;
import jp.quadevex.gnp.prorate.fcalc.ProrateFCalcImpl;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElementFactory;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;

class ProrateTestFile {
    /**
     * Source of the input lines; the no-argument constructor leaves it null, so inputAudit and
     * readLine depend on the filename constructor.
     */
    BufferedReader stream = null;
    ProrateAudit audit = null;
    String ticketNumber;
    /**
     * Zero-based sector index of the coupon being invoiced; it stays -1 when the first input line
     * gives no coupon, which marks the audit as own ticketing.
     */
    int ticketCoupon = -1;

    ProrateTestFile() {
        stream = null;
        audit = new ProrateAudit();
    }

    /**
     * A missing file ends the process with exit status 100 instead of throwing; the reader decodes
     * with the platform default charset.
     */
    ProrateTestFile(String filename) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            System.out.print(filename);
            System.out.println(" not found");
            System.exit(100);
        }
        stream = new BufferedReader(new InputStreamReader(in));
        audit = new ProrateAudit();
    }

    void inputAudit() {
        String line = "";
        audit.setOwnAudit(false);
        audit.setInward(false);
        audit.setTicketing(false);
        audit.setNotRuleApply(false);
        audit.setNonProrateRest(false);
        audit.setOneComponent(false);
        audit.setIgnoreFareCalc(false);
        audit.setTourCode("");
        audit.setAgentCode("");
        // ticket_number etc
        line = readLine("ticket_number etc :");
        // Tokens are ticket number, coupon index and inward number. The first three characters of
        // the ticket number become the airway number, so a shorter token throws
        // StringIndexOutOfBoundsException.
        StringTokenizer getTok = new StringTokenizer(line);
        if (getTok.hasMoreTokens()) {
            ticketNumber = getTok.nextToken();
            audit.setAirwayNumber(ticketNumber.substring(0, 3));
        }
        if (getTok.hasMoreTokens()) {
            ticketCoupon = (Integer.parseInt(getTok.nextToken()));
        }
        // A missing or negative coupon means the ticket is audited as own ticketing, as when the
        // line holds only the ticket number.
        if (ticketCoupon < 0) {
            audit.setOwnAudit(true);
            audit.setTicketing(true);
        }
        if (getTok.hasMoreTokens()) {
            audit.setInwardNumber(getTok.nextToken());
        } else {
            audit.setInwardNumber("");
        }
        // Any inward number other than empty, "0" or "-1" turns on both own and inward audit; a
        // third token of 0 leaves the flags as set above.
        if (audit.getInwardNumber().equals("") == false &&
            audit.getInwardNumber().equals("0") == false &&
            audit.getInwardNumber().equals("-1") == false) {
            audit.setOwnAudit(true);
            audit.setInward(true);
        }

        // endorsement
        line = readLine("endorsement :");
        audit.setEndorsement(line);

        // place_issue, date_of_issue
        line = readLine("place_issue, date of issue :");
        getTok = new StringTokenizer(line);
        if (getTok.hasMoreTokens()) {
            audit.setIssuePlace(getTok.nextToken());
        }
        if (getTok.hasMoreTokens()) {
            audit.setIssueDate(getTok.nextToken());
        }
        // The invoice month is the first six characters of the issue date, so an eight-digit issue
        // date yields its first six digits; a shorter value is used whole.
        if (audit.getIssueDate().length() >= 6) {
            audit.setInvoiceMonth(audit.getIssueDate().substring(0, 6));
        } else {
            audit.setInvoiceMonth(audit.getIssueDate());
        }
        // origin, destination
        line = readLine("origin, destination :");
        // fare, total nuc
        audit.setCurrency("");
        // Amounts are reset first so missing trailing tokens leave zeros. Tokens are currency,
        // ticket fare, total and stop-over charge, and a non-numeric amount throws
        // NumberFormatException.
        audit.setTicketFare(0.0);
        audit.setTotalNuc(0.0);
        audit.setStopOverCharge(0.0);
        audit.setSalesCurrency("");
        audit.setSalesFare(0.0);
        line = readLine("fare, total nuc :");
        getTok = new StringTokenizer(line);
        if (getTok.hasMoreTokens()) {
            audit.setCurrency(getTok.nextToken());
        }
        if (getTok.hasMoreTokens()) {
            audit.setTicketFare(Double.parseDouble(getTok.nextToken()));
        }
        if (getTok.hasMoreTokens()) {
            audit.setTotalNuc(Double.parseDouble(getTok.nextToken()));
        }
        if (getTok.hasMoreTokens()) {
            audit.setStopOverCharge(Double.parseDouble(getTok.nextToken()));
        }
        // Sales currency and fare were just cleared, so for own ticketing they always take the
        // ticket currency and fare; other audits keep them empty and zero.
        if (audit.isOwnAudit() && audit.isTicketing()) {
            if (audit.getSalesCurrency().equals("")) {
                audit.setSalesCurrency(audit.getCurrency());
            }
            if (audit.getSalesFare() == 0.0) {
                audit.setSalesFare(audit.getTicketFare());
            }
        }
        // commission_currency, commission_amt, commission_rate,
        audit.setCommissionCurrency(audit.getCurrency());
        // Commission uses the ticket currency with a fixed rate of 9 and no amount, and the rate
        // and adjustment fields below are zeroed.
        audit.setCommissionRate(9);
        audit.setCommissionAmt(0);
        // roeRate day5Rate lessAmt plusAdjustment lessAdjustment
        audit.setRoeRate(0.0);
        audit.setDay5Rate(0.0);
        audit.setLessAmt(0.0);
        audit.setPlusAdjustment(0.0);
        audit.setLessAdjustment(0.0);
        // tax type amt
        line = readLine("tax :");
        getTok = new StringTokenizer(line);
        // A blank tax line sets neither tax array nor the divide flag, leaving whatever values
        // ProrateAudit starts with.
        if (getTok.hasMoreTokens()) {
            audit.setNotDivideTax(false);
            int taxes = 0;
            String taxStr;
            List taxMiscs = new Vector();
            List tax3 = new Vector();
            while (getTok.hasMoreTokens()) {
                taxStr = getTok.nextToken();
                // Each token is TYPE:AMOUNT or, without a colon, a two-character type followed by
                // the amount, so "XY:12.5" and "XY12.5" both give type XY and amount 12.5.
                int index = taxStr.indexOf(':');
                int padding = 1;
                if (index < 0) {
                    index = 2;
                    padding = 0;
                }
                String taxType = taxStr.substring(0, index);
                String taxAmountStr = taxStr.substring(index + padding);
                double taxAmount = Double.parseDouble(taxAmountStr);
                ProrateTaxData tax = new ProrateTaxData();
                tax.setType(taxType);
                tax.setAmount(taxAmount);
                taxMiscs.add(tax);
                // Every tax goes to the misc list, but only the first three also go to the tax
                // list. These are built as separate objects, so a change to an entry in one array
                // does not show in the other.
                if (taxes < 3) {
                    ProrateTaxData tax3Data = new ProrateTaxData();
                    tax3Data.setType(taxType);
                    tax3Data.setAmount(taxAmount);
                    tax3.add(tax3Data);
                }
                taxes++;
            }
            ProrateTaxData[] taxMiscsArray = new ProrateTaxData[taxMiscs.size()];
            ProrateTaxData[] tax3Array = new ProrateTaxData[tax3.size()];

            for (int i = 0; i < taxMiscs.size(); i++) {
                taxMiscsArray[i] = (ProrateTaxData) taxMiscs.get(i);
            }
            for (int i = 0; i < tax3.size(); i++) {
                tax3Array[i] = (ProrateTaxData) tax3.get(i);
            }
            audit.setTaxMisc(taxMiscsArray);
            audit.setTax(tax3Array);
        }
        // fare_calculation
        line = readLine("fare calculation :");
        audit.setFareCalculation(line);

        // fixed_fare plus_flg
        audit.setFixedFare(0.0);
        audit.setPlusFlg(false);
        // own_airway_id
        audit.setOwnAirwayId("");
        // sectors
        List sectors = new Vector();
        // components
        audit.setComponents(null);
        // ask_table
        audit.setAskTable(null);
        // number of sectors
        line = readLine(" number of sectors :");
        // The count must be an integer. A blank or missing line comes back from readLine as "",
        // and Integer.parseInt then throws NumberFormatException, which main does not catch.
        int noSectors = Integer.parseInt(line);

        for (int i = 0; i < noSectors; i++) {
            ProrateSector sector = new ProrateSector();
            // Only the sector whose zero-based position equals the coupon number is flagged for
            // invoicing; with coupon -1 none is.
            if (i == ticketCoupon) {
                sector.setInvoiceFlg(true);
            } else {
                sector.setInvoiceFlg(false);
            }
            sector.setSequenceNo(i);
            sector.setProrateValue(0.0);
            sector.setInvoiceValue(0.0);
            sector.setComponentIndex(0);
            sector.setComponentKind(0);
            sector.setFareComponent(0.0);
            sector.setSecureCharge(0.0);
            sector.setSecureIndex(0);
            sector.setClassDiffPlus(0.0);
            sector.setClassDiffIndex(0);
            // Sector tokens in order: departure, an ignored second token, destination, fare basis,
            // carrier, class, fare component, flight date, secure charge, class difference amount,
            // class difference flag, side-trip index and flight number. Any trailing tokens may be
            // missing.
            line = readLine("sector info :");
            getTok = new StringTokenizer(line);
            if (getTok.hasMoreTokens()) {
                String from = getTok.nextToken();
                // An X/ prefix on either end marks the sector with stop-over byte 'X' and is
                // stripped from the code. A one-character token throws, because substring(0, 2)
                // needs two characters.
                if (from.substring(0, 2).equals("X/")) {
                    sector.setStopOver((byte) 'X');
                    sector.setDepCode(from.substring(2));
                } else {
                    sector.setDepCode(from);
                }
            }
            if (getTok.hasMoreTokens()) {
                getTok.nextToken();
            }
            if (getTok.hasMoreTokens()) {
                String to = getTok.nextToken();
                if (to.substring(0, 2).equals("X/")) {
                    sector.setStopOver((byte) 'X');
                    sector.setDestCode(to.substring(2));
                } else {
                    sector.setDestCode(to);
                }
            }
            if (getTok.hasMoreTokens()) {
                sector.setFareBasis(getTok.nextToken());
            }
            if (getTok.hasMoreTokens()) {
                sector.setCarrier(getTok.nextToken());
            }
            if (getTok.hasMoreTokens()) {
                sector.setClassOfService(getTok.nextToken());
            }
            if (getTok.hasMoreTokens()) {
                String fareComponent = getTok.nextToken();
                sector.setFareComponent(Double.parseDouble(fareComponent));
                // Input values are remapped: -2 becomes 0.0 and 0 becomes -1.0, so a real zero can
                // only be entered as -2.
                if (sector.getFareComponent() == -2) {
                    sector.setFareComponent(0.0);
                } else if (sector.getFareComponent() == 0.0) {
                    sector.setFareComponent(-1.0);
                }

            }
            if (getTok.hasMoreTokens()) {
                String flight_date = getTok.nextToken();
                // Three date forms are each completed to eight characters. M/D takes the year from
                // the first four characters of the issue date and zero-pads, so "3/5" gives
                // year+"0305" and "3/" gives year+"0300". Six or more characters are used as they
                // are. Otherwise characters 0-1 are the month; with five characters, 3-4 are the
                // day ("03-05" gives year+"0305"), and with fewer the day is "01".
                int slash = flight_date.indexOf('/');
                if (slash >= 0) {
                    int month = (Integer.parseInt(flight_date.substring(0, slash)));
                    int day = 0;
                    if (flight_date.length() > slash + 1) {
                        day = (Integer.parseInt(flight_date.substring(slash +
                                                                      1)));
                    }
                    String date =
                        (audit.getIssueDate().substring(0, 4) +
                         ((month < 10) ? "0" : "") + month +
                         ((day < 10) ? "0" : "") + day);
                    sector.setFlightDate(date);
                } else {
                    if (flight_date.length() >= 6) {
                        sector.setFlightDate(flight_date);
                    } else {
                        if (flight_date.length() >= 5) {
                            sector.setFlightDate(audit.getIssueDate().
                                                 substring(0, 4) +
                                                 flight_date.substring(0, 2) +
                                                 flight_date.substring(3, 5));
                        } else {
                            sector.setFlightDate(audit.getIssueDate().
                                                 substring(0, 4) +
                                                 flight_date.substring(0, 2) +
                                                 "01");
                        }
                    }
                }
            }
            if (getTok.hasMoreTokens()) {
                String secureCharge = getTok.nextToken();
                sector.setSecureCharge(Double.parseDouble(secureCharge));
                // A positive charge sets the secure index to the character code of 'Q'; a zero or
                // negative charge sets it to 0.
                if (sector.getSecureCharge() > 0) {
                    sector.setSecureIndex('Q');
                } else {
                    sector.setSecureIndex(0);
                }
            }
            if (getTok.hasMoreTokens()) {
                String classDiffPlus = getTok.nextToken();
                sector.setClassDiffPlus(Double.parseDouble(classDiffPlus));
            }
            if (getTok.hasMoreTokens()) {
                String isClassDiff = getTok.nextToken();
                // A flag above 1 sets the class-difference index to the character code of 'D'; 0
                // or 1 keeps the 0 set earlier.
                if (Integer.parseInt(isClassDiff) > 1) {
                    sector.setClassDiffIndex('D');
                }
            }
            if (getTok.hasMoreTokens()) {
                String sideTripIndex = getTok.nextToken();
                sector.setSideTripIndex(Integer.parseInt(sideTripIndex));
                // A positive side-trip index moves the already remapped fare component into the
                // side-trip amount and sets the fare component to -1. This depends on the
                // fare-component token having been read earlier on the line.
                if (sector.getSideTripIndex() > 0) {
                    sector.setSideTripPlus(sector.getFareComponent());
                    sector.setFareComponent(-1);
                }
            }
            if (getTok.hasMoreTokens()) {
                sector.setFlightNo(getTok.nextToken());
            }
            // All result fields are reset so proration starts from known values, with certainty
            // starting at 1.0.
            sector.setStopOverPlus(0.0);
            sector.setProrateFactor(0.0);
            sector.setCommission(0.0);
            sector.setAmountInLocal(0.0);
            sector.setViaRouting("");
            sector.setProrationType(0);
            sector.setCertainty(1.0);
            sector.setSpaBaseAmtType("");
            sector.setSpaBaseAmt(0.0);
            sector.setSpaDay5Rate(0.0);
            sector.setSpaDiscountRate(0.0);
            sector.setSpaClassDiff(0.0);
            sector.setNpPvalues(0.0);
            sector.setApdpBaseAmtType("");
            sector.setApdpBaseAmt(0.0);
            sector.setApdpDay5Rate(0.0);
            sector.setApdpDiscountRate(0.0);
            sector.setApdpClassDiff(0.0);
            sector.setProratedClassDiff(0.0);
            sector.setExstPlus(0.0);
            sector.setProratedExstPlus(0.0);
            sector.setSpaNuc(0.0);
            sector.setApdpNuc(0.0);
            sector.setSrpNuc(0.0);
            sector.setFixedFareCheck(0.0);
            sector.setFixedFareDiscount(0.0);
            sector.setFixCurrency("");
            sector.setFixValue(0.0);
            sector.setOpCarrier("");
            sector.setErrorFlag(0);
            sector.setErrorString("");
            sectors.add(sector);
        }
        // Sectors keep input order, so each array index equals the sector's sequence number.
        ProrateSector[] sectorsArray = new ProrateSector[sectors.size()];
        for (int j = 0; j < sectors.size(); j++) {
            sectorsArray[j] = (ProrateSector) sectors.get(j);
        }
        audit.setSectors(sectorsArray);
    }

    /**
     * The prompt and the line read both go to standard error, giving an echo of the input next to
     * the output. End of input returns an empty string, and an IOException exits with status 100.
     */
    private String readLine(String message) {
        String line = "";
        System.err.println(message);
        try {
            line = stream.readLine();
        } catch (IOException e) {
            System.out.println("IO Error");
            System.exit(100);
        }
        if (line == null) {
            return "";
        }
        System.err.println(line);
        return line;
    }

    void printAudit() {
        PrintStream out = System.out;
        // The audit kind label is Inw when inward, else Own for an own audit, else Out.
        out.println("<" + (audit.isInward() ? "Inw" :
                           (audit.isOwnAudit() ? "Own" : "Out")) +
                    ">TICKET# " + ticketNumber);
        out.println("ISSUED BY " + audit.getAirwayNumber() + ":" +
                    audit.getAirwayId());
        out.println("ENDORSE: " + audit.getEndorsement() + "\tDATE OF ISSUE: " +
                    audit.getIssueDate() + "\tPLACE: " + audit.getIssuePlace());
        out.println("FARE: " + audit.getCurrency() + " " + audit.getTicketFare() +
                    " SALES: " + audit.getSalesCurrency() + " " +
                    audit.getSalesFare() + " TOTAL-NUC: " + audit.getTotalNuc());
        out.println("COMMISSION: " + audit.getCommissionCurrency() + " " +
                    audit.getCommissionAmt() + " rate " + audit.getCommissionRate());
        out.println("");
        out.println("ERROR: " + audit.getErrorFlag() + " " +
                    audit.getErrorString());
        out.println(
            "from - to car rou  fl# cl date     f-basis  secure differ sidetr fcomp");
        // Needs the sectors array, which inputAudit always sets; each sector prints five lines.
        for (int i = 0; i < audit.getSectors().length; i++) {
            ProrateSector sector = audit.getSectors()[i];
            out.println("(" + sector.getSequenceNo() + ")" + sector.getDepCode() +
                        "-" + sector.getDestCode() + " " + sector.getCarrier() +
                        "()" + " " + sector.getFlightNo() + " " +
                        sector.getClassOfService() + " " +
                        sector.getFlightDate() + " " + sector.getFareBasis() +
                        " " +
                        sector.getSecureIndex() + ":" + sector.getSecureCharge() +
                        " " +
                        sector.getClassDiffIndex() + ":" +
                        sector.getClassDiffPlus() +
                        " " +
                        sector.getSideTripIndex() + ":" +
                        sector.getSideTripPlus() +
                        " " +
                        sector.getFareComponent() + " " + sector.getTax() + " " +
                        sector.getTaxInLocal());
            out.println("(" + sector.getComponentKind() + ")" + "\tSPA(" +
                        sector.getSpaDiscountRate() * 100 + "%of" +
                        sector.getSpaBaseAmtType() +
                        sector.getSpaBaseAmt() + ")" +
                        sector.getSpaNuc() + ":\tAPDP(" +
                        sector.getApdpDiscountRate() * 100 + "%of" +
                        sector.getApdpBaseAmtType() +
                        sector.getApdpBaseAmt() + ")" + sector.getApdpNuc() +
                        "FIX" + sector.getFixedFareCheck() + "/" +
                        sector.getFixedFareDiscount() +
                        ":\tSRP" + sector.getSrpNuc());
            out.println("\tPRO-TYPE " + sector.getProrationType() +
                        " PRO_FACTOR " +
                        sector.getProrateFactor() + " PRO-VAL " +
                        sector.getProrateValue() + " NP " +
                        sector.getNpPvalues());
            out.println("\tDIFF " +
                        sector.getClassDiffIndex() + ":" +
                        sector.getProratedClassDiff() + " SEC " +
                        sector.getSecureIndex() + ":" +
                        sector.getProratedSecureCharge() + "/" +
                        sector.getSecureChargeSaved());
            out.println("\tERROR: " + sector.getErrorFlag() + " " +
                        sector.getErrorString());
        }
        out.println("FARE_CAL: " + audit.getFareCalculation());
        // Trace lines are printed only when the audit holds a non-null trace array.
        if (audit.getTraceStrings() != null) {
            out.println("TRACE: (level:" + audit.getTraceLevel() + ")");
            for (int i = 0; i < audit.getTraceStrings().length; i++) {
                out.println(audit.getTraceStrings()[i]);
            }
        }
    }

    /**
     * Both arguments are optional: the input file (default test_ticket) and the trace level
     * (default 10).
     */
    public static void main(String[] args) throws ProrateRulebaseException {
        ProrateTestFile test = null;
        if (args.length > 0) {
            test = new ProrateTestFile(args[0]);
        } else {
            test = new ProrateTestFile("test_ticket");
        }
        int traceLevel = 10;
        if (args.length > 1) {
            traceLevel = Integer.parseInt(args[1]);
        }
        if (test == null)
            return;

        test.inputAudit();
        test.printAudit();
        // The trace level is set after the first print, so it applies only to the prorate call.
        test.audit.setTraceLevel(traceLevel);
        System.err.println("traceLevel = " + test.audit.getTraceLevel());
        ProrateImpl prorate = new ProrateImpl();
        ProrateRulebase rulebase = null;
        try {
            // The rulebase instance is created before the static initialize call; a failure in
            // either prints the error and exits with status 1.
            rulebase = new XmlRulebaseLru();
            XmlRulebaseLru.initialize();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(1);
        }
        ProrateRulebaseElementFactory factory = new ProrateRuleObjectFactory();
        rulebase.setElementFactory(factory);

        // set rulebase to prorate instance
        prorate.setRulebase(rulebase);
        // set fcalc
        prorate.setFcalc(new ProrateFCalcImpl());
        // database
        prorate.setDatabase(new ProrateRdb());
        // The database must be open before prorate runs; a failed open prints its message and
        // exits with status 1.
        if (prorate.getDatabase().openDatabase() == false) {
            System.err.println("proration service database initialization failed:" +
                               prorate.getDatabase().getErrMessage());
            System.exit(1);
        }
        //tax
        prorate.setTax(new ProrateTaxImpl());
        try {
            // If prorate throws, the stack trace is printed and test.audit keeps the input record,
            // so the final print shows the values before proration.
            test.audit = prorate.prorate(test.audit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is closed and each collaborator is cleared before the last print.
        prorate.getDatabase().closeDatabase();
        prorate.setDatabase(null);
        prorate.setTrace(null);
        prorate.setFcalc(null);
        prorate.setRulebase(null);
        prorate = null;
        test.printAudit();

        return;
    }
}
