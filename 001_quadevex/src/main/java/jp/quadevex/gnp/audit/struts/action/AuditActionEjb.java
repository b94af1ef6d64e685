/*
 * Provides the EJB-backed audit service to AuditAction, returning null with an error string when
 * creation throws.
 */
package jp.quadevex.gnp.audit.struts.action;

import jp.quadevex.gnp.audit.struts.service.AuditServiceEjb;
import jp.quadevex.gnp.audit.struts.service.IAuditService;

public class AuditActionEjb extends AuditAction
{
    @Override
    IAuditService createAuditService()
    {
        try {
            return new AuditServiceEjb();
        } catch(Exception e) {
            e.printStackTrace();
            setErrorString("failed in creating audit service " + e.getMessage());
            return null;
        }
    }
}
