/*
 * Serializable fare component of an audit: a numeric value, an int kind, a fixed-fare discount and
 * the sectors it covers, with a link back to the owning ProrateAudit. The no-argument constructor
 * leaves audit and sectors null, and the two-argument one stores both references as given.
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

/**
 * イミグレ データ 運賃要素
 */
public class ProrateFareComponent implements Serializable{

	private static final long serialVersionUID = 1L;

	public ProrateFareComponent(){
	}

	public ProrateFareComponent(final ProrateAudit audit_in, final ProrateSector[] sectors_in){
		audit = audit_in;
		sectors = sectors_in;
	}
	
	/***
	 * イミグレ データ
	 */
	ProrateAudit audit;
	ProrateSector[] sectors;
	double value;
	int kind;
	double fixedFareDiscount;

	public ProrateAudit getAudit() {
		return audit;
	}

	public void setAudit(final ProrateAudit audit) {
		this.audit = audit;
	}

	public double getFixedFareDiscount() {
		return fixedFareDiscount;
	}

	public void setFixedFareDiscount(final double fixedFareDiscount) {
		this.fixedFareDiscount = fixedFareDiscount;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(final int kind) {
		this.kind = kind;
	}

	public ProrateSector[] getSectors() {
		return sectors;
	}

	public void setSectors(final ProrateSector[] sectors) {
		this.sectors = sectors;
	}

	public double getValue() {
		return value;
	}

	public void setValue(final double value) {
		this.value = value;
	}

	/**
	 * Formats the first departure, the last destination, the value and the kind, for example
	 * "X-Y/120.0/1"; sectors must be non-null and non-empty.
	 */
	@Override
	public String toString(){
		return getSectors()[0].getDepCode() + "-" +
		getSectors()[getSectors().length-1].getDestCode()
		+ "/" + getValue() + "/" + getKind();
	}
}
