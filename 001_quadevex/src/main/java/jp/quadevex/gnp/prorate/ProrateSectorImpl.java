package jp.quadevex.gnp.prorate;

import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Applies the rules of one sector: its SPA rule (sector carrier, ticketing airline), then its APDP
 * rule (sector carrier). The APDP rule sees what the SPA rule set.
 */
class ProrateSectorImpl {

	ProrateSectorImpl() {
	}

	boolean prorate(ProrateAuditImpl auditImpl, ProrateSector sector, ProrateAudit audit,
			ProrateFareComponent fcomp, int sectorIndex) throws Exception {
		// the discounts are multiplied by the rules, starting from 1.0
		sector.setSpaDiscountRate(1.0);
		sector.setApdpDiscountRate(1.0);
		sector.setFixedFareDiscount(1.0);

		ProrateRuntime runtime = new ProrateRuntime(auditImpl);
		runtime.audit = audit;
		runtime.fcomp = fcomp;
		runtime.sector = sector;
		runtime.sectorIndex = sectorIndex;
		runtime.unifiedSector = sector;

		// SPA
		ProrateFuncRule spa = new ProrateFuncRule(true, sector.getCarrier(), audit.getAirwayId());
		spa.eval(runtime);

		// APDP, with a fresh call stack
		runtime.apply = true;
		runtime.appliedRules = new Vector();
		ProrateFuncRule apdp = new ProrateFuncRule(false, sector.getCarrier(), null);
		apdp.eval(runtime);
		return true;
	}
}
