/*
 * Turns the fields of a submitted form into a proration audit and has it prorated. The result is
 * stored for the next view. execute first builds the audit with inputAudit, which calls
 * inputSector for each non-empty sector line, and only then asks the subclass for a service. The
 * service either returns the view, which goes into the session, or throws, and then its message
 * reaches the request. errorString carries the message set by createAuditService or by a failed
 * proration into the request attribute read by the failure page.
 */
package jp.quadevex.gnp.audit.struts.action;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.quadevex.gnp.audit.struts.service.IAuditService;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.prorate.export.ProrateTaxData;
import jp.quadevex.gnp.prorate.struts.IConstants;
import jp.quadevex.gnp.prorate.struts.form.ProrateForm;
import jp.quadevex.gnp.prorate.struts.view.ProrateView;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that builds a ProrateAudit from the submitted ProrateForm, prorates it through
 * the audit service that the subclass creates and puts the resulting ProrateView into the session
 * under PRORATE_VIEW_KEY. Without a service, or when proration fails, it forwards to the failure
 * mapping with the error string in the request.
 */
public abstract class AuditAction extends Action {

    /**
     * Held by the action, which struts shares between requests.
     */
    String errorString = "";

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        // The audit is built before any service is created, so a malformed number in a form field
        // makes parseInt or parseDouble throw out of execute before a service is asked for.
        ProrateAudit audit = inputAudit((ProrateForm) form);
        IAuditService service = createAuditService();
        // A null service means createAuditService has already put its reason in errorString, so
        // that stored text is what the failure page receives.
        if (service == null) {
            request.setAttribute(IConstants.ERROR_STRING_KEY, errorString);
            return (mapping.findForward(IConstants.FAILURE_KEY));
        }
        ProrateView prorateView = null;
        try {
            prorateView = service.prorate(audit);
        } catch (Exception e) {
            e.printStackTrace();
            // The prefix tells a proration failure apart from a service failure, and the message
            // replaces whatever errorString held before it is copied into the request.
            setErrorString("failed in proration " + e.getMessage());
            request.setAttribute(IConstants.ERROR_STRING_KEY, errorString);
            return (mapping.findForward(IConstants.FAILURE_KEY));
        }
        // The view is stored in the session rather than the request, so it is still there for
        // later requests of the same session after the success forward.
        request.getSession().setAttribute(IConstants.PRORATE_VIEW_KEY, prorateView);
        return (mapping.findForward(IConstants.SUCCESS_KEY));
    }

    /**
     * Gives null, with the error string set, when the service cannot be created.
     */
    abstract IAuditService createAuditService();

    public void setErrorString(String string) {
        errorString = string;
    }

    /**
     * Builds the audit as ProrateTestFile.inputAudit does from a ticket file, reading each item
     * from its own form field; an empty field is a missing token. The sector count is the number
     * of non-empty sector lines.
     */
    ProrateAudit inputAudit(ProrateForm form) {
        ProrateAudit audit = new ProrateAudit();
        // -1 stands for no coupon and stays unless the coupon field holds a number; inputSector
        // compares it with each sector's index to pick the invoiced sector.
        int ticketCoupon = -1;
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
        if (form.getTicketNumber().trim().length() > 0) {
            // Only the first three characters of the trimmed ticket number become the airway
            // number, so a non-empty ticket number needs at least three characters.
            audit.setAirwayNumber(form.getTicketNumber().trim().substring(0, 3));
        }
        if (form.getCoupon().trim().length() > 0) {
            ticketCoupon = Integer.parseInt(form.getCoupon().trim());
        }
        // A missing or negative coupon makes this an own ticketing audit, while a coupon of 0 or
        // more leaves both flags false.
        if (ticketCoupon < 0) {
            audit.setOwnAudit(true);
            audit.setTicketing(true);
        }
        audit.setInwardNumber(form.getInwardNumber().trim());
        // Any inward number other than empty, "0" or "-1" makes this an own inward audit; "12"
        // sets both flags, while "0" sets neither.
        if (audit.getInwardNumber().equals("") == false &&
            audit.getInwardNumber().equals("0") == false &&
            audit.getInwardNumber().equals("-1") == false) {
            audit.setOwnAudit(true);
            audit.setInward(true);
        }
        // endorsement
        audit.setEndorsement(form.getEndorsement());
        // place_issue, date_of_issue
        if (form.getIssuePlace().trim().length() > 0) {
            audit.setIssuePlace(form.getIssuePlace().trim());
        }
        if (form.getIssueDate().trim().length() > 0) {
            audit.setIssueDate(form.getIssueDate().trim());
        }
        // The invoice month is the first six characters of the issue date, so a yyyyMMdd date
        // gives its yyyyMM part, and a shorter date is used whole.
        if (audit.getIssueDate().length() >= 6) {
            audit.setInvoiceMonth(audit.getIssueDate().substring(0, 6));
        } else {
            audit.setInvoiceMonth(audit.getIssueDate());
        }
        // fare, total nuc
        audit.setCurrency(form.getCurrency().trim());
        audit.setTicketFare(0.0);
        audit.setTotalNuc(0.0);
        audit.setStopOverCharge(0.0);
        audit.setSalesCurrency("");
        audit.setSalesFare(0.0);
        if (form.getTicketFare().trim().length() > 0) {
            audit.setTicketFare(Double.parseDouble(form.getTicketFare().trim()));
        }
        if (form.getTotalNuc().trim().length() > 0) {
            audit.setTotalNuc(Double.parseDouble(form.getTotalNuc().trim()));
        }
        if (form.getStopOverCharge().trim().length() > 0) {
            audit.setStopOverCharge(Double.parseDouble(form.getStopOverCharge().trim()));
        }
        // Sales currency and fare were just reset to "" and 0.0, so for an own ticketing audit
        // they always take the ticket's currency and fare.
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
        audit.setCommissionRate(9);
        audit.setCommissionAmt(0);
        // roeRate day5Rate lessAmt plusAdjustment lessAdjustment
        audit.setRoeRate(0.0);
        audit.setDay5Rate(0.0);
        audit.setLessAmt(0.0);
        audit.setPlusAdjustment(0.0);
        audit.setLessAdjustment(0.0);
        // tax type amt
        StringTokenizer getTok = new StringTokenizer(form.getTaxes());
        // Tax data is only set when the field holds at least one whitespace-separated token; with
        // none, notDivideTax, tax and taxMisc keep the values a new ProrateAudit holds.
        if (getTok.hasMoreTokens()) {
            audit.setNotDivideTax(false);
            List taxMiscs = new Vector();
            List tax3 = new Vector();
            while (getTok.hasMoreTokens()) {
                String taxStr = getTok.nextToken();
                // A token is TYPE:AMOUNT or a two-character type followed directly by the amount:
                // "XT:12.5" gives type XT and 12.5, the padding skipping the colon, and "US30"
                // gives type US and 30.
                int index = taxStr.indexOf(':');
                int padding = 1;
                if (index < 0) {
                    index = 2;
                    padding = 0;
                }
                ProrateTaxData tax = new ProrateTaxData();
                tax.setType(taxStr.substring(0, index));
                tax.setAmount(Double.parseDouble(taxStr.substring(index + padding)));
                taxMiscs.add(tax);
                // Every tax goes into taxMisc, but only the first three are copied as new objects
                // into tax, so the two arrays never share a ProrateTaxData instance.
                if (tax3.size() < 3) {
                    ProrateTaxData tax3Data = new ProrateTaxData();
                    tax3Data.setType(tax.getType());
                    tax3Data.setAmount(tax.getAmount());
                    tax3.add(tax3Data);
                }
            }
            audit.setTaxMisc((ProrateTaxData[]) taxMiscs.toArray(new ProrateTaxData[0]));
            audit.setTax((ProrateTaxData[]) tax3.toArray(new ProrateTaxData[0]));
        }
        // fare_calculation
        audit.setFareCalculation(form.getFareCalculation());
        // fixed_fare plus_flg
        audit.setFixedFare(0.0);
        audit.setPlusFlg(false);
        // own_airway_id
        audit.setOwnAirwayId("");
        audit.setComponents(null);
        audit.setAskTable(null);
        // sectors, one a line
        List sectors = new Vector();
        // Splitting on both CR and LF handles either line ending, and a line holding only blanks
        // is skipped; each sector's index is the number of sectors read before it, not its line
        // number.
        StringTokenizer lines = new StringTokenizer(form.getSectors(), "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            if (line.trim().length() > 0) {
                sectors.add(inputSector(audit, line, sectors.size(), ticketCoupon));
            }
        }
        audit.setSectors((ProrateSector[]) sectors.toArray(new ProrateSector[0]));
        // Unlike the other fields, the trace level is not defaulted when empty, so it must hold an
        // integer or parseInt throws.
        audit.setTraceLevel(Integer.parseInt(form.getTraceLevel().trim()));
        return audit;
    }

    /**
     * One sector line, read and defaulted as ProrateTestFile.inputAudit reads it; the values that a
     * new ProrateSector already holds are not set again.
     */
    ProrateSector inputSector(ProrateAudit audit, String line, int i, int ticketCoupon) {
        ProrateSector sector = new ProrateSector();
        // The sector whose zero-based index equals the coupon is the invoiced one, and with the
        // default coupon of -1 no sector is.
        sector.setInvoiceFlg(i == ticketCoupon);
        sector.setSequenceNo(i);
        // Tokens are read by position: departure, one skipped token, destination, fare basis,
        // carrier, class, fare component, flight date, secure charge, class difference, a class
        // difference flag, side trip index and flight number; a short line leaves the later values
        // unset.
        StringTokenizer getTok = new StringTokenizer(line);
        if (getTok.hasMoreTokens()) {
            String from = getTok.nextToken();
            // A leading "X/" marks a stopover and is cut from the city code, and substring(0, 2)
            // needs a token of at least two characters.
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
            sector.setFareComponent(Double.parseDouble(getTok.nextToken()));
            // -2 stands for a fare component of 0.0 and 0 stands for -1.0.
            if (sector.getFareComponent() == -2) {
                sector.setFareComponent(0.0);
            } else if (sector.getFareComponent() == 0.0) {
                sector.setFareComponent(-1.0);
            }
        }
        if (getTok.hasMoreTokens()) {
            String flight_date = getTok.nextToken();
            int slash = flight_date.indexOf('/');
            // With a slash the token is month/day in the issue year, so "3/7" gives the issue
            // date's four-character year followed by 0307, and a slash with nothing after it gives
            // day 00.
            if (slash >= 0) {
                int month = (Integer.parseInt(flight_date.substring(0, slash)));
                int day = 0;
                if (flight_date.length() > slash + 1) {
                    day = (Integer.parseInt(flight_date.substring(slash + 1)));
                }
                sector.setFlightDate(audit.getIssueDate().substring(0, 4) +
                                     ((month < 10) ? "0" : "") + month +
                                     ((day < 10) ? "0" : "") + day);
            } else if (flight_date.length() >= 6) {
                // A token of six or more characters is taken as the flight date as it stands.
                sector.setFlightDate(flight_date);
            } else if (flight_date.length() >= 5) {
                // Five characters are read as month, one separator and day, so "03-07" gives the
                // issue year followed by 0307.
                sector.setFlightDate(audit.getIssueDate().substring(0, 4) +
                                     flight_date.substring(0, 2) + flight_date.substring(3, 5));
            } else {
                // Fewer than five characters give the month from the first two and day 01, so the
                // token needs at least two characters.
                sector.setFlightDate(audit.getIssueDate().substring(0, 4) +
                                     flight_date.substring(0, 2) + "01");
            }
        }
        if (getTok.hasMoreTokens()) {
            sector.setSecureCharge(Double.parseDouble(getTok.nextToken()));
            // A positive secure charge sets the secure index to 'Q', while zero or a negative
            // charge sets it to 0.
            if (sector.getSecureCharge() > 0) {
                sector.setSecureIndex('Q');
            } else {
                sector.setSecureIndex(0);
            }
        }
        if (getTok.hasMoreTokens()) {
            sector.setClassDiffPlus(Double.parseDouble(getTok.nextToken()));
        }
        if (getTok.hasMoreTokens()) {
            if (Integer.parseInt(getTok.nextToken()) > 1) {
                sector.setClassDiffIndex('D');
            }
        }
        if (getTok.hasMoreTokens()) {
            sector.setSideTripIndex(Integer.parseInt(getTok.nextToken()));
            // A positive side trip index moves the fare component into the side trip plus and sets
            // the component to -1, so a component of 250.0 with index 1 gives plus 250.0 and
            // component -1.
            if (sector.getSideTripIndex() > 0) {
                sector.setSideTripPlus(sector.getFareComponent());
                sector.setFareComponent(-1);
            }
        }
        if (getTok.hasMoreTokens()) {
            sector.setFlightNo(getTok.nextToken());
        }
        sector.setClassDiffIndex(0);
        // Certainty 1.0 and an empty fixed currency are set on every sector, whatever the line
        // holds.
        sector.setCertainty(1.0);
        sector.setFixCurrency("");
        return sector;
    }
}
