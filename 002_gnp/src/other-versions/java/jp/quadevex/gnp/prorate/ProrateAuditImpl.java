/*
 * Spreads one audit's ticket fare over its flight sectors and then sets each sector's commission
 * and invoice value. prorate() stores the audit in a field that every helper reads and changes. It
 * runs, in order: preProcess (resolves ids, dates, exchange rates, city codes, fare bases and
 * factors), divideFareComponent (cuts the sectors into fare components when none are supplied),
 * one ProrateFareComponentImpl per component, prorateRest, and postProcess (discount, tax and
 * commission). The database, fcalc, trace and tax collaborators are used without null checks, so
 * the caller must set them first. Any failing step records an error number on the audit or on a
 * sector and makes prorate return false.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAskTable;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebase;

public class ProrateAuditImpl {


    /**
     * The audit being worked on. prorate or setAudit replaces it, so one instance handles one
     * audit at a time.
     */
    ProrateAudit audit;

    public ProrateRulebase rulebase;

    /**
     * Source of every lookup. A lookup that finds nothing returns an empty string or a negative
     * number. In that case getResult() above 1 means a database failure, reported through DBError;
     * any other result is treated as a plain miss.
     */
    public ProrateDatabase database;

    public ProrateFcalc fcalc;

    public ProrateTrace trace;

    public ProrateTax tax;



    /**
     * Leaves every collaborator null. The setters must supply them before prorate is called.
     */
    public ProrateAuditImpl() {

    }

    /**
     * Sets only the rulebase. The database, fcalc, trace and tax still have to be set through
     * their setters.
     */
    public ProrateAuditImpl(ProrateRulebase rulebase_in) {

        rulebase = rulebase_in;
    }



    /**
     * Stops at the first step that fails and returns false, leaving that step's error number on
     * the audit or on a sector. Exceptions thrown by collaborators propagate to the caller.
     */
    public boolean prorate(ProrateAudit audit_in) throws Exception {


        audit = audit_in;



        // Must run first, because later steps divide by the rates it loads and compare against the
        // airway ids it fills in.
        if (!preProcess())
            return false;



        // An own audit with a zero ticket fare clears every sector and builds no components.
        if (audit.isOwnAudit() && audit.getTicketFare() == 0)
            return prorateZero();



        // Fare components are derived from the sectors only when the caller supplied none. A
        // supplied array is prorated as given.
        if (audit.getComponents() == null || audit.getComponents().length == 0)
            if (!divideFareComponent())
                return false;



        // divideFareComponent may have set these totals from the sector amounts. If both are still
        // zero, the sectors are cleared instead of prorated.
        if (audit.getTotalNuc() == 0 && audit.getTicketFare() == 0)
            return prorateZero();

        for (int i = 0; i < audit.getComponents().length; i++) {

            // A new component prorater is made for each component. It receives this object along
            // with the audit and the rulebase.
            ProrateFareComponentImpl fcompImpl = new ProrateFareComponentImpl();

            ProrateFareComponent fcomp = audit.getComponents()[i];

            if (!fcompImpl.prorate(this, audit, fcomp, rulebase)) {

                fcompImpl = null;
                return false;
            }

            fcompImpl = null;
        }



        if (!prorateRest())
            return false;



        if (!postProcess())
            return false;



        return true;
    }



    /**
     * Fills in and normalises every audit and sector field the later steps rely on. It returns
     * false on the first database failure or missing lookup, except missing prorate factors: those
     * are flagged on each affected sector first, and then false is returned.
     */
    boolean preProcess() {


        // A missing airway id is looked up by airway number and issue date. An empty answer is a
        // database error (error 63) when getResult() is above 1, and error 65 otherwise.
        if (audit.getAirwayId() == null || audit.getAirwayId().equals("")) {

            audit.setAirwayId(database.getAirwayId(audit.getAirwayNumber(),
                                                   audit.getIssueDate()));

            if (audit.getAirwayId().equals("")) {

                if (database.getResult() > 1) {

                    DBError(null, "getAirwayId",
                            audit.getAirwayNumber(),
                            audit.getIssueDate());

                    return false;
                }

                error(65,
                      "Airway No [" + audit.getAirwayNumber() + "]");

                return false;
            }
        }

        // For inward audits the inward id is looked up the same way, but by invoice month instead
        // of issue date.
        if (audit.isInward() &&
            (audit.getInwardId() == null || audit.getInwardId().equals(""))) {

            audit.setInwardId(database.getAirwayId(audit.getInwardNumber(),
                                                   audit.getInvoiceMonth()));

            if (audit.getInwardId().equals("")) {

                if (database.getResult() > 1) {

                    DBError(null, "getAirwayId",
                            audit.getInwardNumber(),
                            audit.getInvoiceMonth());

                    return false;
                }

                error(65,
                      "Inward Airway No [" + audit.getInwardNumber() + "]");

                return false;
            }
        }


        // A six-character issue date gets "01" appended, giving the eight-character form that the
        // lookups and the sector dates below use.
        if (audit.getIssueDate().length() == 6)
            audit.setIssueDate(audit.getIssueDate() + "01");


        // An empty invoice month is taken from the first sector's flight date (padded the same
        // way) for non-own or inward audits that have one. Otherwise it is taken from the already
        // padded issue date.
        if (audit.getInvoiceMonth().equals("")) {

            if ((!audit.isOwnAudit() || audit.isInward()) &&
                 audit.getSectors().length > 0 &&
                 audit.getSectors()[0].getFlightDate().length() > 0) {

                audit.setInvoiceMonth(audit.getSectors()[0].getFlightDate());

                if (audit.getInvoiceMonth().length() == 6)
                    audit.setInvoiceMonth(audit.getInvoiceMonth() + "01");
            } else {

                audit.setInvoiceMonth(audit.getIssueDate());
            }
        }

        if (!setFixedFare())
            return false;


        // The rate of exchange is fetched only when the audit carries none above zero. Only a
        // negative answer counts as a failure.
        if (audit.getRoeRate() <= 0) {

            audit.setRoeRate(database.getRoeRate(audit.getCurrency(),
                                                 audit.getIssueDate()));

            if (audit.getRoeRate() < 0) {

                if (database.getResult() > 1) {

                    DBError(null, "getRoeRate",
                            audit.getCurrency(),
                            audit.getIssueDate());
                    return false;
                }

                error(67,
                      audit.getCurrency() + ":" + audit.getIssueDate());
                return false;
            }
        }


        // A missing day-5 rate is taken from the mean rate first, then from the 5-day rate when
        // the mean is not positive. Only a negative answer from that fallback fails, with error
        // 68.
        if (audit.getDay5Rate() <= 0) {

            audit.setDay5Rate(database.getMeanRate(audit.getCurrency(),
                                                   audit.getInvoiceMonth()));

            if (audit.getDay5Rate() <= 0) {

                audit.setDay5Rate(
                    database.get5dayRate(audit.getCurrency(),
                                         audit.getInvoiceMonth()));

                if (audit.getDay5Rate() < 0) {

                    if (database.getResult() > 1) {

                        DBError(null, "get5dayRate",
                                audit.getCurrency(),
                                audit.getInvoiceMonth());

                        return false;
                    }

                    error(68,
                          audit.getCurrency() + ":" + audit.getInvoiceMonth());
                    return false;
                }
            }
        }


        // Origin and destination default to the first departure and last arrival codes as given.
        // This happens before the loop below replaces sector codes with city names.
        if ((audit.getOrigin() == null || audit.getOrigin().equals(""))
            && audit.getSectors().length > 0) {

            audit.setOrigin(audit.getSectors()[0].getDepCode());
        }

        if ((audit.getDestination() == null || audit.getDestination().equals(""))
            && audit.getSectors().length > 0) {

            int index = audit.getSectors().length - 1;
            audit.setDestination(audit.getSectors()[index].getDestCode());
        }



          // Records missing prorate factors so that every sector gets flagged before preProcess
          // fails. Database errors inside the loop return at once instead.
          boolean isError = false;

          for (int i = 0; i < audit.getSectors().length; i++) {

              ProrateSector sector = audit.getSectors()[i];


              // Flight dates get the same six-to-eight padding. An empty flight date becomes the
              // issue date.
              if (sector.getFlightDate().length() == 6)
                  sector.setFlightDate(sector.getFlightDate() + "01");
              else if (sector.getFlightDate().length() == 0)
                  sector.setFlightDate(audit.getIssueDate());


              // The code as given is kept in DepAirport, and DepCode is replaced by the city name
              // from the database. An empty name is fatal only when getResult() signals a database
              // failure.
              sector.setDepAirport(sector.getDepCode());

              sector.setDepCode(database.getCityName(sector.getDepCode()));

              if (sector.getDepCode().equals("") &&
                  database.getResult() > 1) {

                  DBError(sector, "getCityName",
                          sector.getDepCode());
                  return false;
              }


              sector.setDestAirport(sector.getDestCode());

              sector.setDestCode(database.getCityName(sector.getDestCode()));

              if (sector.getDestCode().equals("") &&
                  database.getResult() > 1) {

                  DBError(sector, "getCityName",
                          sector.getDestCode());
                  return false;
              }


              // A blank or two-space carrier becomes "YY", so later carrier comparisons never see
              // an empty carrier.
              if (sector.getCarrier().equals("") ||
                  sector.getCarrier().equals("  ")) {

                  sector.setCarrier("YY");
              }


              // "XX" sectors skip fare basis cleanup, proration type masking, operating carrier
              // lookup and prorate factor lookup. divideFareComponent later gives them a zero
              // value.
              if (!sector.getCarrier().equals("XX")) {

                  // The untouched fare basis is kept before it is trimmed. For example, "YINTLOW"
                  // loses its marker and becomes "YOW".
                  sector.setFareBasisFullStr(sector.getFareBasis());

                    String f_basis = sector.getFareBasis();

                  int j;
                  String f_basis_tmp;

                    // drop an "INTL" marker after a one- to three-letter prefix
                    if (f_basis.length() > 4  && f_basis.substring(1, 5).equals("INTL")) {

                        f_basis_tmp = f_basis;
                      f_basis = f_basis.substring(0, 1);
                        f_basis = f_basis + f_basis_tmp.substring(5);
                  } else if (f_basis.length() > 5 && f_basis.substring(2, 6).equals("INTL")) {

                        f_basis_tmp = f_basis;
                        f_basis = f_basis.substring(0, 2);
                        f_basis = f_basis + f_basis_tmp.substring(6);
                  } else if (f_basis.length() > 6 && f_basis.substring(3, 7).equals("INTL")) {

                        f_basis_tmp = f_basis;
                        f_basis = f_basis.substring(0, 3);
                        f_basis = f_basis + f_basis_tmp.substring(7);
                  } else if (f_basis.length() > 1 && f_basis.charAt(0) == ' ') {

                        f_basis = f_basis.substring(1);
                  }

                  // Cuts at the last "/" and then at the first "//", each only when found after
                  // position 0. Example: "AB//CD/EF" becomes "AB//CD", then "AB".
                  j = f_basis.lastIndexOf("/");

                    if (j > 0) {

                        f_basis = f_basis.substring(0, j);
                  }

                  j = f_basis.indexOf("//");

                    if (j > 0) {

                        f_basis = f_basis.substring(0, j);
                  }

                  sector.setFareBasis(f_basis.toString());

                  f_basis = null;

                  // Keeps only the proration type bits inside the 0xF002 mask. If none of those
                  // bits are set, the type becomes 0.
                  if ((sector.getProrationType() & 0xF002) > 0)
                      sector.setProrationType(sector.getProrationType()
                                              & 0xF002);
                  else
                      sector.setProrationType(0);


                  // The operating carrier is cleared and then looked up by carrier, flight number
                  // and flight date. A missing flight number is sent as "-1", and an empty answer
                  // without a database failure leaves the operating carrier empty.
                  sector.setOpCarrier("");

                  if (sector.getFlightNo() == null || sector.getFlightNo().equals(""))
                      sector.setFlightNo("-1");

                    String op = database.getOpCarrier(sector.getCarrier(), sector.getFlightNo(), sector.getFlightDate());

                    if (op.equals("") && database.getResult() > 1) {

                      DBError(sector, "getOpCarrier",
                              sector.getCarrier(),
                              sector.getFlightNo());
                        return false;
                  }

                  if (!op.equals(""))
                      sector.setOpCarrier(op);


                  // A factor is looked up only when the sector has none above zero. The lookup
                  // uses the city names set above and the issue date. A negative answer is error
                  // 66 on that sector, and the loop carries on.
                  if (sector.getProrateFactor() <= 0) {

                    sector.setProrateFactor(
                          database.getProrateFactor(sector.getDepCode(),
                                                    sector.getDestCode(),
                                                    audit.getIssueDate()));

                        if (sector.getProrateFactor() < 0) {

                            if (database.getResult() > 1) {

                          DBError(sector, "getProrateFactor",
                                  sector.getDepCode(),
                                  sector.getDestCode());
                              return false;
                      }

                      isError = true;
                      error(sector, 66);
                  }
                }
            }
        }

        if (isError)
            return false;


        // The rule objects are initialised from this database after every sector has passed. This
        // happens again on each successful preProcess.
        ProrateRuleObject.classInitialize(database);
        ProrateRuleObject.codeConversionInitialize();

        return true;
    }



    /**
     * Groups the sectors into fare components, using the amount on the sector that closes each
     * component and the side-trip amounts. Any open trailing component takes the rest of the audit
     * total. The stop-over charge is shared out, the values are scaled to the ticket fare for own
     * audits, and each slot becomes a ProrateFareComponent stored on the audit.
     */
    boolean divideFareComponent() {

        // The fare calculation is analysed only when it has text, no sector already carries a
        // component amount (a value of 0 or more), and the audit does not ignore it.
        if (audit.getFareCalculation().length() > 0) {

            boolean isFareComponent = false;

            for (int i = 0; i < audit.getSectors().length; i++) {

                if (audit.getSectors()[i].getFareComponent() >= 0)
                    isFareComponent = true;
            }

            if (!isFareComponent && !audit.isIgnoreFareCalc())
                if (!fcalc.analyze(this, audit)) {

                    // When analysis fails, a single-sector or one-component audit marks its last
                    // sector as closing a component worth 1, records error 0 and carries on. Other
                    // audits carry on only when the own airway is the airway id and every sector
                    // is flown by that airway.
                    if (audit.getSectors().length == 1) {

                        audit.getSectors()[0].setFareComponent(1);
                        error(0);
                    } else if (audit.isOneComponent()) {

                        int index = audit.getSectors().length - 1;
                        audit.getSectors()[index].setFareComponent(1);
                        error(0);
                    } else {

                        for (int i = 0; i < audit.getSectors().length; i++) {

                            ProrateSector sector = audit.getSectors()[i];

                            if (!(audit.getOwnAirwayId().equals(audit.getAirwayId()) &&
                                  ((sector.getCarrier().equals(audit.getAirwayId()) &&
                                    sector.getOpCarrier().equals("")) ||
                                   sector.getOpCarrier().equals(audit.getAirwayId())))) {

                                return false;
                            }
                        }

                        error(0);
                    }
                }
        }

        // With no sectors there is nothing to group.
        if (audit.getSectors().length == 0)
            return false;

        // Component slots run from 0 to FC_MAX. Sectors needing a higher slot cause an
        // ArrayIndexOutOfBoundsException.
        int FC_MAX = 20;

        double componentValue[] = new double[FC_MAX + 1];

        for (int i = 0; i < FC_MAX + 1; i++)
            componentValue[i] = 0;

        int componentIndex = 0;

        int sectorsInComponent[] = new int[FC_MAX + 1];

        for (int i = 0; i < FC_MAX + 1; i++)
            sectorsInComponent[i] = 0;

        // fetched: some sector has closed a component. emptyfc: the current regular component has
        // no closing amount yet. sideIn and emptyst: inside a side-trip run, and whether that run
        // still lacks an amount.
        boolean fetched = false;
        boolean emptyfc = false;

        double totalNucValue = 0;
        double totalSideTripValue = 0;

        // sideIndex counts the side-trip slots already used after the current regular component.
        int sideIndex = 0;
        boolean sideIn = false;
        boolean emptyst = false;

        double totalClassDiffPlus = 0;
        int diffIndex = 1;

        double componentStopOverCharge[] = new double[FC_MAX + 1];
        int stopOverCnt = 0;

        double totalSecureCharge = 0;
        int secIndex = 1;


        for (int i = 0; i < audit.getSectors().length; i++) {

            ProrateSector sector = audit.getSectors()[i];


            // "XX" sectors belong to no component (index -1) and carry a zero value.
            if (sector.getCarrier().equals("XX")) {

                sector.setComponentIndex(-1);
                sector.setProrationType(1);
                sector.setProrateValue(0);
                continue;
            }


            // 'Q': sector carries a security charge
            if (sector.getSecureIndex() == 'Q') {

                // Marked sectors are renumbered from 1, and the number advances only after a
                // sector with a positive charge. Marks on sectors charging 0, 5 and 3 get 1, 1 and
                // 2, with a total of 8.
                sector.setSecureIndex(secIndex);

                if (sector.getSecureCharge() > 0) {

                    totalSecureCharge += sector.getSecureCharge();
                    secIndex++;
                }
            } else {

                sector.setSecureIndex(0);
            }

            // 'D': sector carries a class difference
            if (sector.getClassDiffIndex() == 'D') {

                // Numbered like the security charges, except that any nonzero difference,
                // including a negative one, advances the number and is added to the total.
                sector.setClassDiffIndex(diffIndex);

                if (sector.getClassDiffPlus() != 0) {

                    totalClassDiffPlus += sector.getClassDiffPlus();
                    diffIndex++;
                }
            } else {

                sector.setClassDiffIndex(0);
            }

            // 'S': side trip, placed in its own component after the current one
            if (sector.getSideTripIndex() == 'S') {


                // Slot for this side-trip sector. With componentIndex 0, the first side trip takes
                // slot 1; after it closes, sideIndex is 1 and the next side trip takes slot 2.
                int j = componentIndex + sideIndex + 1;

                emptyst = true;
                sideIn = true;

                sector.setComponentIndex(j);

                sectorsInComponent[j]++;

                // A side-trip amount of 0 or more closes its slot and is counted in both the
                // component total and the side-trip total.
                if (sector.getSideTripPlus() >= 0) {

                    emptyst = false;
                    componentValue[j] = sector.getSideTripPlus();
                    totalNucValue += componentValue[j];
                    componentStopOverCharge[j] = 0;
                    totalSideTripValue += sector.getSideTripPlus();
                    sideIndex++;
                }
            } else {


                emptyfc = true;

                // Leaving a side-trip run that never got an amount is error 33.
                if (sideIn) {

                    sideIn = false;

                    if (emptyst) {

                        error(33);
                        return false;
                    }
                }

                sector.setComponentIndex(componentIndex);
                sectorsInComponent[componentIndex]++;
            }

            {

                // Runs for side-trip sectors as well. If such a sector carries a component amount
                // while the regular slot holds no sectors, error 41 follows.
                if (sector.getFareComponent() >= 0) {

                    fetched = true;
                    emptyfc = false;

                    if (sideIn) {

                        sideIn = false;

                        if (emptyst) {

                            error(33);
                            return false;
                        }
                    }

                    if (sectorsInComponent[componentIndex] == 0) {

                        error(41);
                        return false;
                    }

                    // A closing sector with kind 0 defaults to kind 1, and that kind is later
                    // copied to the component.
                    if (sector.getComponentKind() == 0)
                        sector.setComponentKind(1);

                    componentValue[componentIndex] = sector.getFareComponent();
                    totalNucValue += componentValue[componentIndex];

                    componentStopOverCharge[componentIndex] = 0;

                    // Only components with more than one sector are flagged to share the stop-over
                    // charge. The share itself is worked out after all sectors are grouped.
                    if (audit.getStopOverCharge() > 0 && sectorsInComponent[componentIndex] > 1) {

                        stopOverCnt++;
                        componentStopOverCharge[componentIndex] = 1;
                    }

                    // The next regular component starts past the side-trip slots just used. With
                    // componentIndex 0 and one side trip, the next component is slot 2, and its
                    // sector count restarts at 0.
                    componentIndex = componentIndex + sideIndex;
                    sideIndex = 0;

                    componentIndex++;
                    sectorsInComponent[componentIndex] = 0;
                }
            }
        }

        // Trailing sectors without an amount are allowed only when no sector closed a component at
        // all and an audit total exists to fill that one component.
        if (fetched && emptyfc) {

            error(34);
            return false;
        }

        if (emptyfc && audit.getTotalNuc() == 0 && audit.getTicketFare() == 0) {

            error(34);
            return false;
        }


        // A side-trip run still open at the end must have an amount (otherwise error 35).
        if (sideIn) {

            if (emptyst) {

                error(35);
                return false;
            }

            int index = audit.getSectors().length - 1;

            // After a closed last regular component, the side-trip slots move down by one to close
            // the gap. Example: sector A closes slot 0 and componentIndex becomes 1; the side trip
            // went to slot 2 and moves to slot 1, so there are two components.
            if (!emptyfc && audit.getSectors()[index].getFareComponent() < 0) {

                int j = 0;

                for (int k = 0; k < sideIndex; k++) {

                    j = componentIndex + k + 1;


                    for (int i = 0; i < audit.getSectors().length; i++) {

                       if (audit.getSectors()[i].getComponentIndex() == j) {

                           audit.getSectors()[i].setComponentIndex(j - 1);
                        }
                    }

                    componentValue[j - 1] = componentValue[j];
                    componentValue[j] = 0;

                    sectorsInComponent[j - 1] = sectorsInComponent[j];
                    sectorsInComponent[j] = 0;

                    componentStopOverCharge[j - 1] = componentStopOverCharge[j];
                    componentStopOverCharge[j] = 0;
                }

                componentIndex = j;
            }
        }

        // The open component gets what is left of the audit total after the closed amounts, the
        // stop-over charge, and the security and class charges net of the less amount. A total
        // that is not positive is first taken as ticket fare divided by the exchange rate.
        if (emptyfc) {

            if (audit.getTotalNuc() > 0) {

                componentValue[componentIndex] = audit.getTotalNuc() - totalNucValue
                                                 - audit.getStopOverCharge()
                                                 - (totalSecureCharge + totalClassDiffPlus - audit.getLessAmt());
            } else {

                audit.setTotalNuc(audit.getTicketFare() / audit.getRoeRate());

                componentValue[componentIndex] = audit.getTotalNuc() - totalNucValue
                                                 - audit.getStopOverCharge()
                                                 - (totalSecureCharge + totalClassDiffPlus - audit.getLessAmt());
            }

            totalNucValue += componentValue[componentIndex];

            componentStopOverCharge[componentIndex] = 0;

            if (audit.getStopOverCharge() > 0 && sectorsInComponent[componentIndex] > 1) {

                stopOverCnt++;
                componentStopOverCharge[componentIndex] = 1;
            }

            componentIndex = componentIndex + sideIndex;
            componentIndex++;
        }


        // Adds the security and class charges to the summed value and subtracts the less amount.
        totalNucValue += totalSecureCharge + totalClassDiffPlus - audit.getLessAmt();

        // A positive less amount puts every sector, "XX" ones included, into slot 0. That slot
        // holds the summed component values minus the less amount, and more than one stop-over
        // flag collapses to a single flag on slot 0.
        if (audit.getLessAmt() > 0) {

            componentValue[0] = totalNucValue - totalSecureCharge - totalClassDiffPlus;

            for (int i = 0; i < audit.getSectors().length; i++)
                audit.getSectors()[i].setComponentIndex(0);

            componentIndex = 1;

            if (stopOverCnt > 1) {

                stopOverCnt = 1;
                componentStopOverCharge[0] = 1;
            }
        }

        // The charge is split evenly over the flagged slots below componentIndex. A charge of 30
        // over three slots adds 10 to each slot and to the total.
        if (audit.getStopOverCharge() > 0 && stopOverCnt > 0) {

            for (int i = 0; i < componentIndex; i++) {

                if (componentStopOverCharge[i] == 1) {

                    componentStopOverCharge[i] = audit.getStopOverCharge() / stopOverCnt;
                    componentValue[i] += componentStopOverCharge[i];
                    totalNucValue += componentStopOverCharge[i];
                }
            }
        }

        if (totalNucValue == 0 && audit.getTicketFare() != 0) {

            error(36);
            return false;
        }

        // For other carriers' audits the ticket fare is rebuilt from the summed value. Own audits
        // keep their fare and scale every component by the total over the sum: a total of 900
        // against a sum of 1000 turns a 400 component into 360.
        if (!audit.isOwnAudit()) {

            audit.setTicketFare(totalNucValue * audit.getRoeRate());
            audit.setTotalNuc(totalNucValue);
            audit.setAmountRatio(1);
        } else {

            if (audit.getTicketFare() > 0)
                audit.setTotalNuc(audit.getTicketFare() / audit.getRoeRate());

            audit.setAmountRatio(audit.getTotalNuc() / totalNucValue);

            for (int i = 0; i < componentIndex; i++)
                componentValue[i] *= audit.getAmountRatio();
        }

        // Each slot from 0 to componentIndex becomes a component holding the sectors with that
        // index, in sector order, with the kind of its last such sector. This relies on every slot
        // holding at least one sector.
        List<ProrateFareComponent> components = new Vector<>();

        for (int i = 0; i < componentIndex; i++) {

            List<ProrateSector> fSectors = new Vector<>();
            int componentKind = 0;

            for (int j = 0; j < audit.getSectors().length; j++) {

                ProrateSector sector = audit.getSectors()[j];

                if (sector.getComponentIndex() == i) {

                    fSectors.add(sector);
                    componentKind = sector.getComponentKind();
                }
            }

            ProrateSector sectorsArray[] = new ProrateSector[fSectors.size()];

            for (int j = 0; j < fSectors.size(); j++)
                sectorsArray[j] = fSectors.get(j);

            ProrateFareComponent component = new ProrateFareComponent(audit, sectorsArray);

            // Converted with the exchange rate and then divided by the day-5 rate. For example,
            // 100 at rate 1.5 and day-5 rate 1.2 gives 125.
            component.setValue(componentValue[i]
                               * audit.getRoeRate() / audit.getDay5Rate());

            component.setKind(componentKind);

            components.add(component);

            // The component's last sector gets the converted component value as its fare component
            // amount.
            fSectors.get(fSectors.size() - 1).setFareComponent(component.getValue());

            trace.trace(component, i, componentValue[i],
                        audit.getRoeRate(), audit.getDay5Rate());
        }

        ProrateFareComponent componentArray[] = new ProrateFareComponent[components.size()];

        for (int i = 0; i < components.size(); i++)
            componentArray[i] = components.get(i);

        audit.setComponents(componentArray);

        return true;
    }



    /**
     * Spreads the gap between the converted audit total and the sum of sector prorate values over
     * the airway's own sectors, in proportion to their prorate factors. If the audit is marked
     * non-prorate-rest, or no sector is flown by the airway, the gap stays where it is.
     */
    boolean prorateRest() {

        double sumProrateValue = 0;

        if (audit.isNonProrateRest())
            return true;

        for (int i = 0; i < audit.getSectors().length; i++)
            sumProrateValue += audit.getSectors()[i].getProrateValue();

        double rest = audit.getTotalNuc() * audit.getRoeRate() / audit.getDay5Rate() - sumProrateValue;

        if (rest != 0) {

            boolean found = false;

            double sumProrationFactor = 0;

            for (int i = 0; i < audit.getSectors().length; i++) {

                ProrateSector sector = audit.getSectors()[i];

                // A sector belongs to the airway when it is the marketing carrier with no
                // operating carrier, or when it is the operating carrier.
                if ((sector.getCarrier().equals(audit.getAirwayId()) &&
                     sector.getOpCarrier().equals("")) || sector.getOpCarrier().equals(audit.getAirwayId())) {

                    sumProrationFactor += sector.getProrateFactor();
                    found = true;
                }
            }

            if (!found)
                return true;

            for (int i = 0; i < audit.getSectors().length; i++) {

                ProrateSector sector = audit.getSectors()[i];

                if ((sector.getCarrier().equals(audit.getAirwayId()) &&
                     sector.getOpCarrier().equals("")) || sector.getOpCarrier().equals(audit.getAirwayId())) {

                    // A gap of 30 over factors 100 and 200 adds 10 and 20.
                    sector.setProrateValue(sector.getProrateValue()
                                           + rest * sector.getProrateFactor() / sumProrationFactor);

                    trace.traceRest(audit, rest, sumProrationFactor, i);
                }
            }
        }

        return true;
    }



    /**
     * Discount and tax apply only to own ticketing audits, with the discount also skipping inward
     * ones. Commission always runs. The discount step converts the sales fare that
     * prorateCommission then divides by, so it must come first.
     */
    boolean postProcess() {




        if (audit.isOwnAudit() && audit.isTicketing() && !audit.isInward()) {

            if (!prorateDiscount())
                return false;
        }



        if (audit.isOwnAudit() && audit.isTicketing())
            tax.divide(audit);



        if (!prorateCommission())
            return false;


        return true;
    }




    /**
     * Brings the sector prorate values onto the sales fare after converting that fare with the
     * day-5 rate. The conversion is written back to the audit, so each call divides the sales fare
     * again. Non-prorate-rest audits are left untouched.
     */
    boolean prorateDiscount() {

        double sumProrateValue = 0;

        if (audit.isNonProrateRest())
            return true;

        for (int i = 0; i < audit.getSectors().length; i++)
            sumProrateValue += audit.getSectors()[i].getProrateValue();

        // A separate sales currency uses its own mean rate, or its 5-day rate when the mean is not
        // positive. Only a negative 5-day rate fails.
        if (!audit.getSalesCurrency().equals("") &&
             !audit.getSalesCurrency().equals(audit.getCurrency())) {

            double day5Rate;

            if ((day5Rate = database.getMeanRate(audit.getSalesCurrency(),
                                                 audit.getInvoiceMonth())) <= 0) {

                if ((day5Rate = database.get5dayRate(audit.getSalesCurrency(),
                                                     audit.getInvoiceMonth())) < 0) {

                    if (database.getResult() > 1) {

                        DBError(null, "get5dayRate",
                                audit.getSalesCurrency(),
                                audit.getInvoiceMonth());

                        return false;
                    }

                    error(68,
                          audit.getSalesCurrency() + ":" + audit.getInvoiceMonth());
                    return false;
                }
            }

            audit.setSalesFare(audit.getSalesFare() / day5Rate);
        } else {

            audit.setSalesFare(audit.getSalesFare() / audit.getDay5Rate());
        }

        // Gaps up to 0.01 are ignored. Otherwise the airway's sectors share the sales fare minus
        // the other sectors' values: a fare of 500, 200 elsewhere and factors 1 and 3 give 75 and
        // 225.
        if (Math.abs(sumProrateValue - audit.getSalesFare()) > 0.01) {

            boolean found = false;
            double sumProrationFactor = 0;
            double rest = audit.getSalesFare();

            for (int i = 0; i < audit.getSectors().length; i++) {

                ProrateSector sector = audit.getSectors()[i];

                if ((sector.getCarrier().equals(audit.getAirwayId()) &&
                     sector.getOpCarrier().equals("")) || sector.getOpCarrier().equals(audit.getAirwayId())) {

                    sumProrationFactor += sector.getProrateFactor();
                    found = true;
                } else {

                    rest -= sector.getProrateValue();
                }
            }

            if (found) {

                for (int i = 0; i < audit.getSectors().length; i++) {

                    ProrateSector sector = audit.getSectors()[i];

                    if ((sector.getCarrier().equals(audit.getAirwayId()) &&
                         sector.getOpCarrier().equals("")) || sector.getOpCarrier().equals(audit.getAirwayId())) {

                        sector.setProrateValue(rest * sector.getProrateFactor() / sumProrationFactor);
                        trace.traceDiscount(audit, rest, false, sumProrationFactor, i);
                    }
                }
            } else {

                // With no sector flown by the airway, the first sector absorbs the whole gap.
                audit.getSectors()[0].setProrateValue(audit.getSectors()[0].getProrateValue()
                                                      + audit.getSalesFare() - sumProrateValue);

                trace.traceDiscount(audit, audit.getSalesFare() - sumProrateValue, true, 0, 0);
            }

            sumProrateValue = 0;

            for (int i = 0; i < audit.getSectors().length; i++){

                sumProrateValue += audit.getSectors()[i].getProrateValue();
            }

            // Any remainder from the division goes to the first sector with a positive value.
            if (sumProrateValue != audit.getSalesFare()) {

                for (int i = 0; i < audit.getSectors().length; i++) {

                    ProrateSector sector = audit.getSectors()[i];

                    if (sector.getProrateValue() > 0) {

                        sector.setProrateValue(sector.getProrateValue() + audit.getSalesFare() - sumProrateValue);
                        trace.traceDiscount(audit, audit.getSalesFare() - sumProrateValue, true, 0, i);
                        break;
                    }
                }
            }
        }

        // This check also runs when no redistribution happened. Any negative sector value causes
        // all sectors to be re-prorated from the sales fare by factor, with the first sector
        // taking the remainder.
        double sumProrationFactor = 0;
        boolean found = false;

        for (int i = 0; i < audit.getSectors().length; i++) {

            ProrateSector sector = audit.getSectors()[i];

            if (sector.getProrateValue() < 0) {

                found = true;
            }

            sumProrationFactor += sector.getProrateFactor();
        }

        if (found) {

            sumProrateValue = 0;

            for (int i = 0; i < audit.getSectors().length; i++){

                ProrateSector sector = audit.getSectors()[i];

                sector.setProrateValue(audit.getSalesFare() * sector.getProrateFactor() / sumProrationFactor);

                sumProrateValue += sector.getProrateValue();

                trace.traceDiscount(audit, audit.getSalesFare(), false, sumProrationFactor, i);
            }

            if (sumProrateValue != audit.getSalesFare()) {

                audit.getSectors()[0].setProrateValue(audit.getSectors()[0].getProrateValue()
                                                      + audit.getSalesFare() - sumProrateValue);

                trace.traceDiscount(audit, audit.getSalesFare() - sumProrateValue, true, 0, 0);
            }
        }

        return true;
    }



    /**
     * Clears value, SRP and proration type on every sector, "XX" ones included, and always
     * succeeds.
     */
    boolean prorateZero() {

        for (int i = 0; i < audit.getSectors().length; i++) {

            ProrateSector sector = audit.getSectors()[i];

            sector.setSrpNuc(0);
            sector.setProrateValue(0);
            sector.setProrationType(0);
        }

        return true;
    }



    /**
     * For own ticketing audits, turns the commission amount into the units of the converted sales
     * fare, shares it by prorate value, and puts the remainder on one sector. Other audits apply
     * the commission rate per sector: a value of 200 at rate 7 gives 14. In every case the invoice
     * value is prorate value plus tax minus commission.
     */
    public boolean prorateCommission() {

        if (audit.isOwnAudit() && audit.isTicketing()) {

            double commissionTotal = 0;
            int restIndex = -1;
            boolean noAmt = false;

            // With no stated amount, the commission is the rate applied to the already converted
            // sales fare, so it needs no conversion. noAmt reports this to the trace.
            if (audit.getCommissionAmt() == 0) {

                audit.setCommissionAmt(audit.getSalesFare() * audit.getCommissionRate() / 100);
                noAmt = true;
            } else if (!audit.getCommissionCurrency().equals("") &&
                        !audit.getCommissionCurrency().equals(audit.getCurrency())) {

                double day5Rate = 0;

                if ((day5Rate = database.getMeanRate(audit.getCommissionCurrency(),
                                                     audit.getInvoiceMonth())) <= 0) {

                    if ((day5Rate = database.get5dayRate(audit.getCommissionCurrency(),
                                                         audit.getInvoiceMonth())) < 0) {

                        if (database.getResult() > 1) {

                            DBError(null, "get5dayRate",
                                    audit.getCommissionCurrency(),
                                    audit.getInvoiceMonth());

                            return false;
                        }

                        error(68,
                              audit.getCommissionCurrency() + ":" + audit.getInvoiceMonth());
                        return false;
                    }
                }

                // A commission in another currency is converted with that currency's day-5 rate,
                // looked up like the sales currency's.
                audit.setCommissionAmt(audit.getCommissionAmt() / day5Rate);
            } else {

                // The audit's own day-5 rate is fetched again only if it is not positive.
                if (audit.getDay5Rate() <= 0) {

                    audit.setDay5Rate(database.getMeanRate(audit.getCurrency(),
                                                           audit.getInvoiceMonth()));

                    if (audit.getDay5Rate() <= 0) {

                        audit.setDay5Rate(
                            database.get5dayRate(audit.getCurrency(),
                                                 audit.getInvoiceMonth()));

                        if (audit.getDay5Rate() < 0) {

                            if (database.getResult() > 1) {

                                DBError(null, "get5dayRate",
                                        audit.getCurrency(),
                                        audit.getInvoiceMonth());

                                return false;
                            }

                            error(68,
                                  audit.getCurrency() + ":" + audit.getInvoiceMonth());
                            return false;
                        }
                    }
                }

                audit.setCommissionAmt(audit.getCommissionAmt() / audit.getDay5Rate());
            }

            for (int i = 0; i < audit.getSectors().length; i++) {

                ProrateSector sector = audit.getSectors()[i];

                // Each sector's commission is proportional to its share of the sales fare: an
                // amount of 50, a fare of 1000 and a value of 300 give 15. A zero sales fare gives
                // zero commission.
                if (audit.getSalesFare() != 0)
                    sector.setCommission(sector.getProrateValue() * audit.getCommissionAmt() / audit.getSalesFare());
                else
                    sector.setCommission(0);

                commissionTotal += sector.getCommission();

                sector.setInvoiceValue(sector.getProrateValue() + sector.getTax()
                                       - sector.getCommission());
            }


            // The stated commission less the summed one is added to the first sector of airwayId
            // when the sum is larger, otherwise to the first sector of another carrier, and that
            // sector's invoice value follows.
            if (commissionTotal > audit.getCommissionAmt()) {

                for (int i = 0; i < audit.getSectors().length; i++) {

                    ProrateSector sector = audit.getSectors()[i];

                    if (sector.getCarrier().equals(audit.getAirwayId())) {

                        sector.setCommission(sector.getCommission()
                                             + audit.getCommissionAmt() - commissionTotal);
                        sector.setInvoiceValue(sector.getProrateValue() + sector.getTax()
                                               - sector.getCommission());
                        restIndex = i;
                        break;
                    }
                }
            } else {

                for (int i = 0; i < audit.getSectors().length; i++) {

                    ProrateSector sector = audit.getSectors()[i];

                    if (!sector.getCarrier().equals(audit.getAirwayId())) {

                        sector.setCommission(sector.getCommission()
                                             + audit.getCommissionAmt() - commissionTotal);
                        sector.setInvoiceValue(sector.getProrateValue() + sector.getTax()
                                               - sector.getCommission());
                        restIndex = i;
                        break;
                    }
                }
            }

            // restIndex stays -1 when no sector matched the carrier test and the remainder was not
            // placed.
            trace.traceCommission(audit, noAmt, restIndex, audit.getCommissionAmt() - commissionTotal);
        } else {

            for (int i = 0; i < audit.getSectors().length; i++) {

                ProrateSector sector = audit.getSectors()[i];

                sector.setCommission(sector.getProrateValue() * audit.getCommissionRate() / 100);
                sector.setInvoiceValue(sector.getProrateValue() + sector.getTax()
                                       - sector.getCommission());
            }

            trace.traceCommission(audit, false, -1, 0);
        }

        return true;
    }


    /**
     * Uses the database answer for the issue date. When that answer is empty, it falls back to the
     * first non-area ask table entry with the same place, and returns an empty string when none
     * matches.
     */
    public String getCountryName(String place) {

        String country = database.getCountryName(place, audit.getIssueDate());

        if (country.equals("")) {

            for (int i = 0; i < audit.getAskTable().length; i++) {

                ProrateAskTable tbl = audit.getAskTable()[i];

                if (!tbl.isArea) {

                    if (tbl.place.equals(place)) {

                        country = tbl.answer;
                        return country;
                    }
                }
            }

            return country;
        }

        return country;
    }


    /**
     * Same as getCountryName, but the fallback looks at ask table entries marked as areas.
     */
    String getAreaName(String place) {

        String area = database.getAreaName(place, audit.getIssueDate());

        if (area.equals("")) {

            for (int i = 0; i < audit.getAskTable().length; i++) {

                ProrateAskTable tbl = audit.getAskTable()[i];

                if (tbl.isArea) {

                    if (tbl.place.equals(place)) {

                        area = tbl.answer;
                        return area;
                    }
                }
            }

            return area;
        }

        return area;
    }


    /**
     * Loads the fixed fare for the issue date. Only a negative answer fails: error 63 on a
     * database failure, error 73 otherwise.
     */
    boolean setFixedFare() {

        audit.setFixedFare(database.getFixedFare(audit.getIssueDate()));

        if (audit.getFixedFare() < 0) {

            if (database.getResult() > 1) {

                DBError(null, "getFixedFare",
                        audit.getIssueDate());
                return false;
            }

            error(73, audit.getIssueDate());
            return false;
        }

        return true;
    }

    /**
     * Builds "point:errCode:errMessage" from the database's last error. For example, DBError(null,
     * "getRoeRate", "a", "b") yields "getRoeRate(a,b):code:message". The message is stored as
     * error 31 on the sector, or as error 63 on the audit when there is no sector.
     */
    void DBError(ProrateSector sector, String pointStr) {

        StringBuffer errorStr = new StringBuffer(pointStr);

        errorStr.append(":");
        errorStr.append(database.getErrCode());
        errorStr.append(":");
        errorStr.append(database.getErrMessage());

        if (sector != null)
            error(sector, 31,
                  errorStr.toString());
        else
            error(63,
                  errorStr.toString());
    }

    void DBError(String pointStr) {

        DBError(null, pointStr);
    }

    public void DBError(ProrateSector sector, String pointStr, String arg) {

        StringBuffer errorStr = new StringBuffer(pointStr);

        errorStr.append("(");
        errorStr.append(arg);
        errorStr.append(")");

        DBError(sector, errorStr.toString());
    }

    public void DBError(ProrateSector sector, String pointStr, String arg, String arg2) {

        StringBuffer errorStr = new StringBuffer(pointStr);

        errorStr.append("(");
        errorStr.append(arg);
        errorStr.append(",");
        errorStr.append(arg2);
        errorStr.append(")");

        DBError(sector, errorStr.toString());
    }


    public void error(int errorNo) {

        error(errorNo, "");
    }

    /**
     * Overwrites any earlier flag and text, so the audit keeps only the most recent error.
     */
    public void error(int errorNo, String errorStr) {

        audit.setErrorFlag(errorNo);
        audit.setErrorString(errorStr);
    }

    public void error(ProrateSector sector, int errorNo) {

        error(sector, errorNo, "");
    }

    /**
     * Same as the audit version, but the error is kept on the sector, again only the latest one.
     */
    public void error(ProrateSector sector, int errorNo, String errorStr) {

        sector.setErrorFlag(errorNo);
        sector.setErrorString(errorStr);
    }

    public ProrateAudit getAudit() {
        return audit;
    }

    public void setAudit(ProrateAudit audit) {
        this.audit = audit;
    }

    /**
     * The database, fcalc, tax and trace set here are used by prorate without null checks.
     */
    public ProrateDatabase getDatabase() {
        return database;
    }

    public void setDatabase(ProrateDatabase database) {
        this.database = database;
    }

    public ProrateFcalc getFcalc() {
        return fcalc;
    }

    public void setFcalc(ProrateFcalc fcalc) {
        this.fcalc = fcalc;
    }

    public ProrateRulebase getRulebase() {
        return rulebase;
    }

    public void setRulebase(ProrateRulebase rulebase) {
        this.rulebase = rulebase;
    }

    public ProrateTax getTax() {
        return tax;
    }

    public void setTax(ProrateTax tax) {
        this.tax = tax;
    }

    public ProrateTrace getTrace() {
        return trace;
    }

    public void setTrace(ProrateTrace trace) {
        this.trace = trace;
    }


}
