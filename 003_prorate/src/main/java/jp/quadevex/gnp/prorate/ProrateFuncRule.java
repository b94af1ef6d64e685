/*
 * Runs an SPA or APDP rule set, chosen by carrier (plus a ticketing carrier when given), as a
 * nested evaluation in the same runtime. eval rejects calls nested too deep or whose key is
 * already on runtime.appliedRules, and pushes the key. It then reads the rules for the audit's
 * issue date, installs a ProrateRuleTop copy through setSPA or setAPDP, runs runtime.eval and
 * writes the trace. Afterwards it restores runtime.rule, pops the key and closes the rulebase. The
 * boolean result mirrors runtime.apply after the nested run, and auto variables are kept in a list
 * owned by this rule.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;

/**
 RULE (SPA, APDP) 制御構造のクラス
 **/
class ProrateFuncRule extends ProrateFunc
                             implements ProrateRule{

  protected String carrier;
  protected String tkCarrier;
  /**
   * Selects SPA over APDP for the rulebase read, the runtime setter and every message and trace
   * label.
   */
  protected boolean isSPA;
  /**
   * Filled by eval from the rulebase; trace walks this list.
   */
  protected List rules; //ルール
  protected boolean skipToActions = true; //トレース表示の場合 ACTIONS部を飛ばす
  protected List autoVars; //自動変数 RuleのOwnerが保持する

  /**
   コンストラクタ（無名コード）
   **/
  ProrateFuncRule(boolean isSPA, String carrier, String tkCarrier) {
    super(new Vector<>());
    if (carrier != null) this.carrier = carrier;
    else this.carrier = null;
    if (tkCarrier != null) this.tkCarrier = tkCarrier;
    else this.tkCarrier = null;
    this.isSPA = isSPA;
    this.rules = null;
    this.setAutoVars(new Vector<>());
  }

  /**
   コンストラクタ(解析用)
   **/
  ProrateFuncRule(boolean in_isSPA, ProrateRulebaseElement in_carrier, ProrateRulebaseElement in_tkcarrier )
  {
    super( new Vector<>() );
    String carrier = null;
    // Both elements must be ProrateRuleString instances; any other type fails the cast.
    if ( in_carrier != null ) carrier = ( (ProrateRuleString)in_carrier ).getValue();
    String tkcarrier = null;
    if ( in_tkcarrier != null ) tkcarrier = ( (ProrateRuleString)in_tkcarrier ).getValue();
    this.carrier = carrier;
    this.tkCarrier = tkcarrier;
    this.isSPA = in_isSPA;
    this.rules = null;
    this.setAutoVars( new Vector<>() );
  }

  public ProrateRuleObject eval( ProrateRuntime runtime ) throws Exception{
    //前処理
	if (runtime.appliedRules.size() > 3) { //長過ぎるとスタックオーバーフロー
	  String str = null;
      if (isSPA) {
        str = "Apply_SPA(";
        str += carrier;
        str += ",";
        str += tkCarrier;
        str += ")";
      } else {
        str = "Apply_APDP(";
        str += carrier;
        str += ")";
      }
	  str += ": call stack overflow";
	  error(ProrateAudit.ERR_ERROR, str, runtime);
      return null;
	}
	
	// Key example: carrier "AA" with ticketing carrier "BB" gives "AABB", and an APDP call with no
	// ticketing carrier gives "AA".
	String key = carrier;
    if (tkCarrier != null) key += tkCarrier;
    
    //ループチェック
    for (int i = 0; i < runtime.appliedRules.size(); i++) {
      // Finding the same key anywhere on the list means the rule would call itself again, so an
      // error is raised instead of recursing.
      if (((String)runtime.appliedRules.get(i)).equals(key)) {
        String str = null;
        if (isSPA) {
          str = "Apply_SPA(";
          str += carrier;
          str += ",";
          str += tkCarrier;
          str += ")";
        } else {
          str = "Apply_APDP(";
          str += carrier;
          str += ")";
        }
        str += ": call loops";
        error(ProrateAudit.ERR_ERROR, str, runtime);
        return null;
      }
    }
    // The key is removed again when the rule returns, so the list holds only the nested calls.
    runtime.appliedRules.add(key);
    /*
    ルール読み込み
    */
    rules = runtime.getAuditImpl().rulebase.read(isSPA,
                                       carrier,
                                       tkCarrier,
                                       runtime.audit.getIssueDate(),
                                       skipToActions );
    // On an empty read the key is popped before returning, so the list stays balanced;
    // evaluatedObject then holds the error object.
    if ( rules == null || rules.size() == 0)
    {
      setErrorObject(ProrateAudit.ERR_ERROR,
                     "error in loading SPA rule " + carrier + "/" + tkCarrier + " for " + runtime.audit.getIssueDate() );
      runtime.appliedRules.remove(key);
      return evaluatedObject;
    }
    ProrateRule funcRule = new ProrateRuleTop(rules).copy(runtime);
    // The caller's rule is saved because installing the nested rule replaces it; it is restored
    // after the nested run so the caller resumes with its own rule.
    ProrateRule scope = runtime.rule;
    if (isSPA) runtime.setSPA(runtime.audit, runtime.fcomp, runtime.sector, funcRule);
    else runtime.setAPDP(runtime.audit, runtime.fcomp, runtime.sector, funcRule);
    
    // The nested rule runs on the same audit, fare component and sector, so its effects on the
    // sector are seen by the caller, and runtime.apply carries its outcome.
    runtime.eval();
    
    runtime.getAuditImpl().trace.trace(runtime,
                             isSPA ? "SPA" : "APDP",
                             carrier,
                             tkCarrier );	  
    runtime.getAuditImpl().trace.trace(funcRule, runtime.sector, 1);
    
    runtime.rule = scope;
    runtime.appliedRules.remove(key);
    
    runtime.getAuditImpl().rulebase.close();
	//SPA,APDPの制御判断
    if (!runtime.apply) setEvaluatedObject(new ProrateRuleBool(false));
    else setEvaluatedObject( new ProrateRuleBool(true));
    
    return evaluatedObject;
  }

  /**
   * The copy is rebuilt from the carrier fields only: rules start null, skipToActions returns to
   * true and the auto variable list is new and empty.
   */
  public ProrateRuleObject copy( ProrateRuntime runtime )
   {
  	if ( isCopied ) return this;
    ProrateRuleObject pobj = new ProrateFuncRule(isSPA, carrier,
          tkCarrier);
    pobj.isCopied = true;
    return pobj;
  }
  
  /**
   自動変数のアクセサ
   **/
   public List getAutoVars()
   {
     return autoVars;
   }
   public void setAutoVars(List vector) {
    autoVars = vector;
  }

    /**
     指定名AutoVarsの値の取り出し
     @param name 自動変数の名称
     @return AutoVarsが存在しない場合はnullが返る
     **/
    public ProrateRuleObject getAutoVar( String name )
    {
	// Linear search where the first name match wins. After the loop pobj is the last entry
	// checked, so its name is tested again to tell a match from running off the end; an empty list
	// returns null.
	ProrateRuleObject pobj = null;
	for (int i = 0; i < autoVars.size(); i++) {
	  pobj = (ProrateRuleObject)autoVars.get(i);
	  if (((ProrateVarAuto)pobj).getName().equals(name)) break;
	}
	if (pobj != null
	    && ((ProrateVarAuto)pobj).getName().equals(name))  
	  return pobj;
	else return null;
    }

    /**
     変数IDの追加処理
     @param pobj 変数IDのオブジェクト
     **/
    public void addAutoVar( ProrateRuleObject pobj )
    {
      autoVars.add(pobj);
    }
  
  public void dump()
  {
    System.out.print( "RULE[" + ( isSPA ? "SPA" : "APDP" ) + ":" + carrier + ":" + tkCarrier + " ](" );
    super.dump();
  }

  /**
   * Returns false if eval has not run. Otherwise it prints "value<-RULE[...]", then the loaded
   * rules one level deeper, stopping at the first that returns false, then the arguments.
   */
  public boolean trace( ProrateSector sector, ProrateTrace trace, int level )
  {
    if ( !isEvaluated() ) return false;

    //まず自分を表示する
    StringBuffer traceStr = new StringBuffer();
    if ( evaluatedObject != null && evaluatedObject != this )
    {
      traceStr.append( evaluatedObject.traceStr() );
      traceStr.append( "<-" );
    }
    traceStr.append( traceStr() );
    trace.trace( traceStr.toString(), sector.getSequenceNo(), level );

    //source rules
    for ( int i = 0; i < rules.size(); i++ )
    {
      if ( !trace.trace( (ProrateRuleObject)rules.get( i ), sector, level + 1 ) ) return false;
    }

    //引数
    return traceValue( sector, trace, level + 1 );
  }

  public String operatorString()
  {
    StringBuffer strbuf = new StringBuffer( "RULE[" );
    strbuf.append( isSPA ? "SPA" : "APDP" );
    strbuf.append( ":" );
    strbuf.append( carrier );
    strbuf.append( ":" );
    strbuf.append( tkCarrier );
    strbuf.append( "]" );
    return strbuf.toString();
  }

  /**
   * Passed to rulebase.read on each eval; true by default, and Sia sets it false.
   */
  public boolean isSkipToActions()
  {
    return skipToActions;
  }

  public void setSkipToActions( boolean skipToActions )
  {
    this.skipToActions = skipToActions;
  }
}
