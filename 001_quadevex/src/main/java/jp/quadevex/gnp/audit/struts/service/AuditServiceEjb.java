package jp.quadevex.gnp.audit.struts.service;

import java.util.Arrays;

import javax.naming.NamingException;

import jp.quadevex.gnp.prorate.ejb.client.ProrateEjbClient;
import jp.quadevex.gnp.prorate.ejb.interfaces.ProrateEjb;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateException;
import jp.quadevex.gnp.prorate.struts.view.ProrateView;

/**
 * Audit service that prorates through the proration EJB and fills the view from the prorated
 * audit.
 */
public class AuditServiceEjb implements IAuditService {

    ProrateEjb prorateEjb;

    /**
     * Looks the EJB up; a naming failure is thrown to the caller.
     */
    public AuditServiceEjb() throws NamingException {
        prorateEjb = ProrateEjbClient.makeInstance();
    }

    /**
     * A ProrateException from the EJB is thrown on unchecked, with its message, and so is an audit
     * that comes back with an error flag: the engine stops the proration at such an error.
     */
    public ProrateView prorate(ProrateAudit pa) {
        ProrateAudit audit = null;
        try {
            audit = prorateEjb.prorate(pa);
        } catch (ProrateException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (audit.getErrorFlag() != 0) {
            throw new IllegalStateException("error " + audit.getErrorFlag() + " " + audit.getErrorString());
        }
        ProrateView view = new ProrateView();
        view.setAirwayId(audit.getAirwayId());
        view.setInwardId(audit.getInwardId());
        view.setRoeRate(String.valueOf(audit.getRoeRate()));
        view.setDay5Rate(String.valueOf(audit.getDay5Rate()));
        view.setMeanRate(String.valueOf(audit.getMeanRate()));
        view.setFixedFare(String.valueOf(audit.getFixedFare()));
        view.setSectorsList(Arrays.asList(audit.getSectors()));
        if (audit.getTraceStrings() != null) {
            StringBuffer trace = new StringBuffer();
            for (int i = 0; i < audit.getTraceStrings().length; i++) {
                trace.append(audit.getTraceStrings()[i]).append("\n");
            }
            view.setTraceString(trace.toString());
            view.setTraceRows(audit.getTraceStrings().length);
        }
        return view;
    }
}
