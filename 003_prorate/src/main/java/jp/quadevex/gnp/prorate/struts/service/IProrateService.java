/*
 * Declares one operation that turns a ProrateAudit into a ProrateView.
 */
package jp.quadevex.gnp.prorate.struts.service;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.struts.view.ProrateView;

public interface IProrateService {
	public ProrateView prorate(ProrateAudit pa);
	
}
