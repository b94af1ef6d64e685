package jp.quadevex.gnp.audit.struts.service;

import jp.quadevex.gnp.prorate.struts.service.IProrateService;

/**
 * The audit actions' service: prorate(ProrateAudit) giving a ProrateView, as IProrateService.
 */
public interface IAuditService extends IProrateService {
}
