/*
 * Represents a quoted string literal in a prorate rule and compares it with other rule values. It
 * compares by plain equality, by '*' wildcard matching, by substring inclusion, or through one of
 * six special class tokens. The -SP tokens also depend on the fare basis that eval copies from the
 * current sector. Comparisons against multi-value, interval or number objects are handed to those
 * objects.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateSector;

class ProrateRuleString extends ProrateRuleObject {
	
	
	protected String value;
	protected String fareBasis;
	
	static final char WILD_CHAR = '*';
	
	ProrateRuleString(String str) {
		value = str;
	}

	public ProrateRuleObject eval(ProrateRuntime runtime) {
		// Kept for the -SP tokens, which reject normal fares.
		fareBasis = runtime.sector.getFareBasis();
		evaluatedObject = this;

		return this;
	}

	
	public ProrateRuleObject copy(ProrateRuntime runtime) {
		if(isCopied==true) {
			return this;
		}
		else {
			ProrateRuleObject pobj = new ProrateRuleString(value);
		
			pobj.isCopied = true;
			
			return pobj;
		}
	}
	
	public void dump() {
		System.out.print("\"" + value + "\"");
	}
	
	
	
	// check data kind:string/number
	boolean isString() {
		return true;
	}
	
	
	// get string value of this instance
	String getValue() {
		return value;
	}
	
	
	// multi value and interval objects do the comparison themselves
	boolean equal(ProrateRuleObject other) {
		
		if(other.isMultival()||other.isInterval())
			return other.equal(this);
		
		else if(other.isNumber())
			return other.equal(this);
		
		else if(!other.isString())
			return false;
		
		else {
			String cdr = ((ProrateRuleString)other).getValue();
			String car = value;
			
			// Special tokens are checked before wildcards, so a special token on either side never
			// reaches match.
			if(isSpecialString(car))
				return specialStringEqual(car, cdr);
			
			else if(isSpecialString(cdr))
				return specialStringEqual(cdr, car);
			
			else if(isWildString(car))
				return match(car, cdr);
			
			else if(isWildString(cdr))
				return match(cdr, car);
			
			else
				return car.equals(cdr);
		}
	}
	
	
	/**
	 * Strings have no order, so both bounds of a range test reduce to equality.
	 */
	boolean gtEq(ProrateRuleObject other) {
		return equal(other);
	}
	
	
	boolean ltEq(ProrateRuleObject other) {
		return equal(other);
	}
	
	// because of inclusion relation, this method is re-defined
	boolean include(ProrateRuleObject other) {
		
		if(other.isMultival()||other.isInterval())
			return other.isIncluded(this);
		
		else if(!other.isString())
			return false;
		
		else {
			String cdr = ((ProrateRuleString)other).getValue();
			
			// Either side may carry the wildcard; without one, inclusion means value contains the
			// other string, e.g. "YLX7" includes "LX".
			if(isWildString(value))
				return match(value, cdr);
			else if(isWildString(cdr)) {
				StringBuffer expr = new StringBuffer();
				// The other side's pattern is made unanchored: "L*" becomes "*L*", which matches
				// "YLX7".
				if(cdr.charAt(0)!=WILD_CHAR) expr.append("*");
				expr.append(cdr);
				if(cdr.charAt(cdr.length()-1)!=WILD_CHAR) expr.append("*");
				return match(expr.toString(), value);
			}
			else {
				if(value.indexOf(((ProrateRuleString)other).getValue())>=0)
					return true;
				else
					return false;
			}
		}
	}
	
	
	boolean isSpecialString(String str) {
		
		if(!str.equals("Y-SP")&&!str.equals("C-SP")
		   &&!str.equals("F-SP")&&!str.equals("F#")
		   &&!str.equals("C#")&&!str.equals("Y#")) 
			return false;
		else return true;
	}

	boolean specialStringEqual(String car, String cdr) {
		
		if(car.equals("Y-SP"))
			return yspEqual(car, cdr);
		else if(car.equals("C-SP"))
			return cspEqual(car, cdr);
		else if(car.equals("F-SP"))
			return fspEqual(car, cdr);
		else if(car.equals("F#"))
			return fEqual(car, cdr);
		else if(car.equals("C#"))
			return cEqual(car, cdr);
		else if(car.equals("Y#"))
			return yEqual(car, cdr);
		else // never reaches here
			return false; 
	}
	
	
	boolean yspEqual(String car, String cdr) {
		
		int fareType = identifyFare(fareBasis);
		
		// A fare identified as normal never matches Y-SP; any other fare falls back to the Y#
		// first-letter test.
		if(fareType==FBT_NORMAL_FARE)
			return false;
		else
			return yEqual(car, cdr);
	}

	// C-SP 
	boolean cspEqual(String car, String cdr) {
		
		int fareType = identifyFare(fareBasis);
		
		if(fareType==FBT_NORMAL_FARE)
			return false;
		else
			return cEqual(car, cdr);
	}

	
	// F-SP
	boolean fspEqual(String car, String cdr) {
		
		int fareType = identifyFare(fareBasis);
		
		if(fareType==FBT_NORMAL_FARE)
			return false;
		else
			return fEqual(car, cdr);
	}
	
	// F# = first character is an F class
	boolean fEqual(String car, String cdr) {
		
		// Only the first character of cdr is tested, so cdr must be non-empty; car only served to
		// pick this method.
		if(F_classes.indexOf(cdr.charAt(0))>=0)
			return true;
		else
			return false;
	}
	
	// C# = first character is a C class
	boolean cEqual(String car, String cdr) {
		
		if(C_classes.indexOf(cdr.charAt(0))>=0)
			return true;
		else
			return false;
	}

	// Y# = first character is a Y class
	boolean yEqual(String car, String cdr) {
		
		if(Y_classes.indexOf(cdr.charAt(0))>=0)
			return true;
		else
			return false;
	}

	boolean isWildString(String str) {
		
		if(str.indexOf(WILD_CHAR)>=0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Matches str against a pattern in which '*' stands for any run of characters, including none.
	 * It works by recursion: a fixed prefix must match exactly, and after each star every
	 * occurrence of the next pattern character in str is tried as a restart point.
	 */
	boolean match(String expr, String str) {
		
		int strptr = -1;
		int nextexpr = -1;
		
		if(expr.charAt(0)==WILD_CHAR) {
			// 「*」以降をstr中の各出現位置から照合する
			if(expr.length()==1)
				return true;
			else {
				expr = expr.substring(1);
				// Example: "*X7" against "YLX7" drops the star, finds 'X' at 2 and succeeds on
				// match("X7", "X7"). After a failed try str is cut past that point, so the next
				// indexOf searches only what remains.
				for(strptr=str.indexOf(expr.charAt(0));
				    strptr>=0;
				    strptr = str.indexOf(expr.charAt(0))) {
					
					if(match(expr, str.substring(strptr)) == true) 
						return true;
					else {
						str = str.substring(strptr+1);
					}
				}
					
				return false;
			}
		}
		else {
			// マッチするまでstrをsubstr()
			//「*」かnullでstrptrが止まればmatch
			nextexpr = expr.indexOf(WILD_CHAR);
			
			if(nextexpr >=0) {
				// Guards the substring below when str is shorter than the fixed prefix.
				if(str.length() < nextexpr)
					return false;
				
				else if(!str.substring(0,nextexpr)
					.equals(expr.substring(0,nextexpr)))
					return false;
				
				else {
					str = str.substring(nextexpr);
					expr = expr.substring(nextexpr + 1);
					
					// A pattern ending in '*' accepts whatever remains.
					if(expr.length()==0)
						return true;
					
					// Example: "Y*7" against "YLX7": prefix "Y" matches, leaving str "LX7" and
					// expr "7"; position 0 fails, then '7' is found and match("7", "7") succeeds.
					for(strptr = 0;
					    strptr>=0;
					    strptr = str.indexOf(expr.charAt(0))) {
						
						if(match(expr, str.substring(strptr)) == true) 
							return true;
						else {
							str = str.substring(strptr+1);
						}
					}
					
					return false;
				}
			}
			else {
				// No wildcard is left, so the rest must match exactly.
				return str.equals(expr);
			}
		}
	}
	
	
	
	// 評価ができないので常にtrue
	boolean trace(ProrateSector sector, ProrateTrace trace, int level) {
		return true;
	}
	
	
	public String toString() {
		return "\"" + value + "\"";
	}
	
	
	String traceStr() {
		return toString();
	}
	
	
	
	public String getStringValue() {
		return value;
	}
}
