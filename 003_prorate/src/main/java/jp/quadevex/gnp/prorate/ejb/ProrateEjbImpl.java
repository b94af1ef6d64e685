/*
 * Stateless bean that runs one proration per call: it builds a new ProrateImpl, attaches an XML
 * rule base, a fare calculator, a database and a tax component, opens the database, prorates the
 * audit and closes the database again.
 */
package jp.quadevex.gnp.prorate.ejb;

import javax.ejb.Stateless;

import jp.quadevex.gnp.prorate.ProrateImpl;
import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;
import jp.quadevex.gnp.prorate.ProrateTaxImpl;
import jp.quadevex.gnp.prorate.database.ProrateRdb;
import jp.quadevex.gnp.prorate.ejb.interfaces.ProrateEjb;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateException;
import jp.quadevex.gnp.prorate.fcalc.ProrateFCalcImpl;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.xml.XmlRulebaseLru;

/**
 * ProrateEjbの実装. Each call wires the engine as ProrateTestFile does; a rule base or database
 * that cannot be opened fails the call with a ProrateException.
 */
@Stateless
public class ProrateEjbImpl implements ProrateEjb {

	public ProrateAudit prorate(ProrateAudit _audit) throws ProrateException {
		ProrateImpl prorate = new ProrateImpl();
		ProrateRulebase rulebase = null;
		try {
			rulebase = new XmlRulebaseLru();
			// Construction and the static initialize both sit inside the try, so an exception from
			// either becomes a ProrateException that carries its message and its cause.
			XmlRulebaseLru.initialize();
		} catch (Exception e) {
			throw new ProrateException("proration service rulebase initialization failed:" +
			                           e.getMessage(), e);
		}
		rulebase.setElementFactory(new ProrateRuleObjectFactory());
		prorate.setRulebase(rulebase);
		prorate.setFcalc(new ProrateFCalcImpl());
		prorate.setDatabase(new ProrateRdb());
		// The database must open before prorating starts; if it fails, its error message goes into
		// the exception, which has no cause.
		if (prorate.getDatabase().openDatabase() == false) {
			throw new ProrateException("proration service database initialization failed:" +
			                           prorate.getDatabase().getErrMessage(), null);
		}
		prorate.setTax(new ProrateTaxImpl());
		try {
			return prorate.prorate(_audit);
		} finally {
			prorate.getDatabase().closeDatabase();
		}
	}
}
