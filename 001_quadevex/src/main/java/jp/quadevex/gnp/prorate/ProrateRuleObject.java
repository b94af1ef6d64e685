/*
 * Abstract base for values of the prorate rule language: subclasses supply eval, copy and dump,
 * and eval's outcome is stored in evaluatedObject, which the trace, dump and isEvaluated helpers
 * then follow. Static code tables and class strings are shared by every instance and must be
 * loaded through classInitialize before identifyFare runs. The error helpers report to the
 * runtime's audit, clear runtime.apply and store a ProrateRuleError as the evaluated value.
 * identifyFare sorts a fare basis string into one of the FBT constants by matching its
 * alphanumeric sections against those tables.
 */
package jp.quadevex.gnp.prorate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

public abstract class ProrateRuleObject implements ProrateRulebaseElement{
	/**
	 * The fare types are distinct powers of two; identifyFare returns exactly one of the first
	 * three.
	 */
	static final int FBT_NORMAL_FARE = 1;
	static final int FBT_DISCOUNT_FARE = 2;
	static final int FBT_PROMOTIONAL_FARE = 4;
	static final int FBT_ILLEGAL_FARE = 16;

	/**
	 * These stay null until classInitialize runs, and identifyFare reads them without checking.
	 */
	static Object[] normal_code = null;
	static Object[] special_code = null;
	static Object[] discount_code = null;
	static Object[] IDCHIN_code = null;

	static Map codeConversionMap = null;

	/**
	 * Replaces all four code tables and the three class strings for every instance at once.
	 */
	static void classInitialize(final ProrateDatabase database){
		normal_code = database.getNormalCodes();
		special_code = database.getSpecialCodes();
		discount_code = database.getDiscountCodes();
		IDCHIN_code = database.getIDCHINCodes();

		F_classes = database.getFClasses();
		C_classes = database.getCClasses();
		Y_classes = database.getYClasses();
	}
	/**
	 * Each single-letter code maps to the string at the same index, e.g. "A" to "FCY", "C" to "CY"
	 * and "B" to "Y"; each call builds a new map, replacing the old one.
	 */
	static void codeConversionInitialize(){
		String[] code1 = {"A","F","P","R","C","I","J","Z","D","B","E","G","H","K","L","M","N","Q","S","T","U","V","W","X","Y"};
		String[] code2 = {"FCY","FCY","FCY","FCY","CY","CY","CY","CY","CY","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y","Y"};
		codeConversionMap = new HashMap();
		for (int i=0;i<code1.length;i++)
			codeConversionMap.put(code1[i],code2[i]);
	}

	public static String F_classes = null;
	public static String C_classes = null;
	public static String Y_classes = null;

	public boolean isCopied;
	/**
	 * Null means not yet evaluated; it may point at this object itself, which dumpValue,
	 * traceValue and traceValueStr skip so they do not recurse on themselves.
	 */
	ProrateRuleObject evaluatedObject;

	public abstract ProrateRuleObject eval(ProrateRuntime runtime) throws Exception;
	public abstract ProrateRuleObject copy(ProrateRuntime runtime);

	public abstract void dump();

	ProrateRuleObject(){
	}

	public short getRegist(){
		return 0;
	}
	public String getName(){return "";}
	public void writeModel(ProrateRulebase rulebase){
	}

	void dumpValue(){
		if(evaluatedObject != null){
			if(evaluatedObject != this)
				evaluatedObject.dumpValue();
		}
	}
	/**
	 * Unevaluated objects write no trace line and report false.
	 */
	boolean trace(ProrateSector sector, ProrateTrace trace, int level){
		if(!isEvaluated()){
			return false;
		}
		return trace.trace(traceStr(),sector.getSequenceNo(),level);
	}
	boolean traceValue(ProrateSector sector, ProrateTrace trace, int level){
		if(evaluatedObject != null){
			if(evaluatedObject != this){
				trace.trace(
					evaluatedObject,
					sector,
					level
					);
			}
		}
		return true;
	}

	String traceStr(){return "";}
	String traceValueStr(){
		if(evaluatedObject != null){
			if(evaluatedObject != this)
				return "(" + evaluatedObject.traceStr() + ")";
		}
		return "";
	}

	boolean isEvaluated(){
		if (evaluatedObject != null)
			return true;
		else
			return false;
	}
	void setEvaluatedObject(ProrateRuleObject pobj){
		// A copied flag is passed on only when it is true; false leaves pobj's own flag as it was.
		if(isCopied)
			pobj.isCopied = isCopied;
		evaluatedObject = pobj;
	}
	void setErrorObject(int error_flag,String error_string){
		setEvaluatedObject(new ProrateRuleError(error_flag,error_string));
	}
	void setErrorObject(){
		setEvaluatedObject(new ProrateRuleError());
	}

	/**
	 * These type tests and comparisons all answer false here; subclasses override the ones that
	 * apply.
	 */
	boolean isTrue(){
	   return false;
	}
	boolean isFalse(){
		return false;
	}
	boolean isMultival(){
		 return false;
	}
	boolean isInterval(){
		return false;
	}
	boolean isNumber(){
		return false;
	}
	boolean isDate(){
		return false;
	}
	boolean isString(){
		return false;
	}
	boolean isAmount(){
		return false;
	}
	boolean isPath(){
		return false;
	}
	boolean isMultiPath(){
		return false;
	}
	boolean unification(){
		return false;
	}
	boolean isError(){
		return false;
	}
	boolean equal(ProrateRuleObject other){
		return false;
	}
	boolean gtEq(ProrateRuleObject other){
		return false;
	}
	boolean ltEq(ProrateRuleObject other){
		return false;
	}
	boolean include(ProrateRuleObject other){
		return false;
	}
	boolean isIncluded(ProrateRuleObject other){
		return false;
	}
	ProrateRuleObject set(ProrateRuleObject value,ProrateRuntime runtime){
		// Assignment is rejected by default: ERR_ILLARG is reported and the value is handed back
		// unchanged.
		error(ProrateAudit.ERR_ILLARG,"SET:1",runtime);
		return value;
	}
	int identifyFare(String fareBasis){
		// Text from a "//" onward is dropped first, so "Y//X" is judged as "Y"; a "//" at index 0
		// is kept because index must be positive.
		String f_basis = fareBasis;
		int index = fareBasis.indexOf("//");
		if(index > 0){ f_basis = fareBasis.substring(0,index);}
		if (f_basis.length() == 1) return FBT_NORMAL_FARE;
		// The stripped copy is used only to match the leading normal code; later steps read the
		// unstripped string.
		StringBuffer f_strip = new StringBuffer();
		for(int i=0;i<f_basis.length();i++) {
			char c = f_basis.charAt(i);
			if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
				f_strip.append(c);
			}
		}
		String f_basis_strip = f_strip.toString();
		boolean special_p = false;
		boolean section_special_p = false;
		int skip = 0;
		// skip past the leading normal fare code, ignoring non-alphanumeric characters
		for (int i = 0; i<normal_code.length; i++){
			String code = (String)normal_code[i];
			if ((f_basis_strip.length() >= code.length()) &&
				f_basis_strip.substring(0,code.length()).equals(code)) {
				for(int j=0;j<code.length();j++){
					// skip counts raw characters of f_basis, so the inner loop steps over
					// separators before each matched code character.
					char c = f_basis.charAt(skip);
					for(;;){
						if(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)){
							break;
						}
						skip++;
						c = f_basis.charAt(skip);
					}
					skip++;
                }
				break;
			}
		}
		// When no normal code matched, skip is 0 and one leading character is still dropped.
		f_basis = skip>0?f_basis.substring(skip):f_basis.substring(1);
		if(f_basis.equals("")){
			return FBT_NORMAL_FARE;
		}
		boolean normal_p = false;
		// examine each alphanumeric section of the remaining fare basis
        for(;;){
			int i = 0;
			char c = f_basis.charAt(i);
			for(;;){
				if(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)){
					break;
				}
				i++;
				if(i>=f_basis.length()){
				   if(special_p)return FBT_DISCOUNT_FARE;
				   else return FBT_NORMAL_FARE;
				}
				c = f_basis.charAt(i);
            }
			f_basis = f_basis.substring(i);
			// normal_p is not reset between sections, so once any section starts with a discount
			// or IDCHIN code, later sections are not checked against special_code.
			for(i=0;i<discount_code.length;i++){
				String code = (String)discount_code[i];
				if(f_basis.length()>=code.length()){
					 if(f_basis.substring(0,code.length()).equals(code)){
						 normal_p = true;
						 break;
                     }
				}
            }
			for(i=0;i<IDCHIN_code.length;i++){
				String code = (String)IDCHIN_code[i];
				if(f_basis.length()>=code.length()){
					if(f_basis.substring(0,code.length()).equals(code)){
						normal_p = true;
						break;
					}
				}
            }
			// A section that matches no discount, IDCHIN or special code makes the whole fare
			// promotional at once.
			if(!normal_p){
				section_special_p = false;
				for(i=0;i<special_code.length;i++){
					String code = (String)special_code[i];
					if(f_basis.length()>=code.length()){
						if(f_basis.substring(0,code.length()).equals(code)){
							section_special_p = true;
							special_p = true;
							break;
						}
					}
				}
				if(!section_special_p) {
					return FBT_PROMOTIONAL_FARE;
				}
            }
			// Jumps to the first non-alphanumeric character ending this section; a section running
			// to the end of the string ends the scan as running out of characters does above.
			skip = -1;
            for(i=0;i<f_basis.length();i++){
				char c2 = f_basis.charAt(i);
				if(!(Character.isDigit(c2) || Character.isLowerCase(c2) || Character.isUpperCase(c2))){
					skip = i;
					break;
				}
			}
			f_basis = skip>=0?f_basis.substring(skip):"";
			// The result is FBT_DISCOUNT_FARE if any section matched a special code, otherwise
			// FBT_NORMAL_FARE.
			if(!(f_basis.length()>0)) return special_p?FBT_DISCOUNT_FARE:FBT_NORMAL_FARE;
		}
	}
	String getCountryName(ProrateRuntime runtime,String place){
		String country = runtime.getAuditImpl().getCountryName(place);
		// An empty name with a database result above 1 counts as a database failure; otherwise it
		// is reported as an ASK_COUNTRY question. The empty string is returned in both cases.
		if(country.equals(""))
			if(runtime.getAuditImpl().database.getResult()>1)
				DBError(runtime,"getCountryName",place);
			else
				errorCat(ProrateAudit.ASK_COUNTRY,place,runtime);
		return country;
	}
	String getAreaName(ProrateRuntime runtime,String place){
		String area = runtime.getAuditImpl().getAreaName(place);
		// Same split as getCountryName, with ASK_AREA for the not-found case.
		if(area.equals(""))
			if(runtime.getAuditImpl().database.getResult()>1)
				DBError(runtime,"getAreaName",place);
			else
				errorCat(ProrateAudit.ASK_AREA,place,runtime);
		return area;
	}
	ProrateRuleObject makeMulti(String multiStr){
		final char MULTI_DELIMITOR = ',';
		int ei,bi;
		ProrateRuleObject pobj = null;
		// Without a comma the text stays a single string value; with commas, "A,,B" gives three
		// values, the middle one empty, and "A," gives "A" and "".
		if (multiStr.indexOf(MULTI_DELIMITOR) < 0)
			return new ProrateRuleString(multiStr);
		List values = new Vector();
		for(ei=multiStr.indexOf(MULTI_DELIMITOR),bi=0;
			ei>=0;ei=multiStr.indexOf(MULTI_DELIMITOR,ei+1)){
			pobj = new ProrateRuleString(multiStr.substring(bi,ei));
			values.add(pobj);
			bi=ei+1;
 		}
 		pobj = new ProrateRuleString(multiStr.substring(bi));
		values.add(pobj);
 		return new ProrateRuleMultival(values);
	}

	boolean multiEq(String str1,String str2){
		ProrateRuleObject pobj1 = makeMulti(str1);
		ProrateRuleObject pobj2 = makeMulti(str2);
		// Whether two comma lists match is decided entirely by the equal method of the first built
		// object.
		return pobj1.equal(pobj2);
	}

	void error(int errorNo,ProrateRuntime runtime){
		runtime.getAuditImpl().error(runtime.sector,errorNo);
		// Clearing apply stops the runtime from applying the current rule; the error object then
		// becomes this object's evaluated value.
		runtime.apply = false;
		setErrorObject(errorNo,"");
	}
	void error(int errorNo,String errorStr,ProrateRuntime runtime){
		runtime.getAuditImpl().error(runtime.sector,errorNo,errorStr);
		runtime.apply = false;
		setErrorObject(errorNo,errorStr);
	}
	void errorCat(int errorNo,String errorStr,ProrateRuntime runtime){
		// If the sector already holds the same error, the new text is joined to the existing text
		// with ":" (e.g. "X" then "Y" gives "X:Y"), without storing an error object here. A
		// different non-zero error is left alone, and only a clean sector goes through error.
		if(runtime.sector.getErrorFlag() == errorNo) {
			if(runtime.sector.getErrorString().equals("")) runtime.getAuditImpl().error(runtime.sector,errorNo,errorStr);
			else {
				runtime.getAuditImpl().error(runtime.sector,errorNo,runtime.sector.getErrorString()+":"+errorStr);
			}
			runtime.apply = false;
		} else if (runtime.sector.getErrorFlag() == 0){
			error(errorNo,errorStr,runtime);
		}
	}
	void DBError(ProrateRuntime runtime,String pointStr){
		runtime.getAuditImpl().DBError(runtime.sector,pointStr);
		runtime.apply = false;
		setErrorObject(ProrateAudit.ERR_DATABASE,pointStr);
	}
	void DBError(ProrateRuntime runtime,String pointStr,String arg){
		// Arguments are folded into the point text, e.g. ("getAreaName","X") becomes
		// "getAreaName(X)", and ("p","a","b") becomes "p(a,b)".
		DBError(runtime,pointStr+"("+arg+")");
	}
	void DBError(ProrateRuntime runtime,String pointStr,String arg,String arg2){
		DBError(runtime,pointStr+"("+arg+","+arg2+")");
	}

	public String getComment(){
		return "";
	}
	public void setComment(String comment){
	}
	public String getStringValue(){
		// Falls back to Object's toString, which gives the class name and hash code, unless a
		// subclass overrides this method.
		return super.toString();
	}
}
