/*
 * Turns data received from a rulebase reader into prorate rule objects, one make method per
 * construct, each wrapping its arguments in a matching ProrateRule, ProrateVar or ProrateFunc
 * object. Nested constructs are built bottom-up, because parent methods such as makeTestObject,
 * makeSwitchObject or makePercentObject take lists or elements made by earlier calls. The factory
 * holds no fields, so every instance builds the same result for the same arguments. makeVarObject
 * and makeFuncObject pick a class by a numeric code and return null for a code they do not list;
 * makeNopObject and makeJudgeObject always return null.
 */
package jp.quadevex.gnp.prorate;

import java.io.Serializable;
import java.util.List;

import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElementFactory;

/**
 * rulebaseObject$B$G<u$1<h$C$?%G!<%?$r(BProrate$B;;=P%k!<%k%*%V%8%'%/%H$K(B
 * $BJQ49$9$k(BFactory Class
 */
public class ProrateRuleObjectFactory
        implements ProrateRulebaseElementFactory, Serializable
{
    /**
     * Fixed at 1, so serialized instances of this field-less factory keep reading back while this
     * value stays the same.
     */
    private static final long serialVersionUID = 1;

    /**
     * $B%@%_!<(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeNopObject(short regist, // $B%@%_!<(BObject$B$O2?$b$7$J$$(B
            String first, String second, String from, String until,
            String type, String comment)
    {
        // No element is built for this construct, so whoever collects results gets null here and
        // must allow for it.
        return null;
    }

    /**
     * Part Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makePartObject(String name,
            List statements, String comment)
    {
        // The named part keeps its statement list, which the builder fills with elements made
        // before this call.
        return new ProrateRulePart(name, statements);
    }

    /**
     * End Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeEndObject(String comment) {
        // Only a marker element is built; it carries no data.
        return new ProrateRuleEnd();
    }

    /**
     * Test Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeTestObject(List test, List thenbody,
            List elsebody, String comment)
    {
        // The condition list and both branch lists are passed as given; either branch list may
        // hold elements built by any other make method here.
        return new ProrateRuleTest(test, thenbody, elsebody);
    }

    /**
     * And Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeAndObject(List test, String comment) {
        // ProrateRuleAnd receives the same clause list an OR would, so the two differ only in
        // their class.
        return new ProrateRuleAnd(test);
    }

    /**
     * Or Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeOrObject(List clauses, String comment) {
        // The clause list is kept as given, and the OR element evaluates these clauses together as
        // one logical OR.
        return new ProrateRuleOr(clauses);
    }

    /**
     * Judge Object: no object is created.
     */
    public ProrateRulebaseElement makeJudgeObject(List clauses, String comment)
    {
        // Returns null every time, so no judge element ever reaches the caller.
        return null;
    }

    /**
     * Switch Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeSwitchObject(List args, List branches,
            String comment)
    {
        // args holds the values to switch on, and branches would normally hold results of
        // makeBranchObject.
        return new ProrateRuleCase(args, branches);
    }

    /**
     * Branch Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeBranchObject(List caseobj, List actobj,
            String comment)
    {
        // Pairs the case list with the action list that applies when one of those cases matches.
        return new ProrateRuleCaseAct(caseobj, actobj);
    }

    /**
     * Case Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeCaseObject(List caseobj, String comment) {
        // Wraps only the list of case values, without any actions.
        return new ProrateRuleCaseBranch(caseobj);
    }

    /**
     * Bool Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeBoolObject(boolean value, String comment) {
        // Constant true or false element, usable as a test result or a return value.
        return new ProrateRuleBool(value);
    }

    /**
     * Return Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeReturnObject(ProrateRulebaseElement obj,
            String comment)
    {
        // The wrapped element may be any element built here, including null from makeNopObject.
        return new ProrateRuleReturn(obj);
    }

    /**
     * Multival Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeMultivalObject(List values, String comment)
    {
        // A single element holding a list of alternative values.
        return new ProrateRuleMultival(values);
    }

    /**
     * interval Object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeIntervalObject(
            ProrateRulebaseElement low, ProrateRulebaseElement high,
            String comment)
    {
        // Both bounds are elements, so each may be a number, date, amount or another value
        // element.
        return new ProrateRuleInterval(low, high);
    }

    /**
     * AmountObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeAmountObject(String currency,
            double amount, String comment)
    {
        // Currency code and amount are stored together, so one element carries the money value
        // with its unit.
        return new ProrateRuleAmount(currency, amount);
    }

    /**
     * PercentObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makePercentObject(double per,
            ProrateRulebaseElement elem, String comment)
    {
        // The percentage is stored with the element it applies to rather than computed here.
        return new ProrateRulePercent(per, elem);
    }

    /**
     * $BJQ?tBP1~(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeVarObject(short regist, String comment) {
        // Maps each listed code to its own variable class: 1025 to 1039, 1153 to 1163, 1217 to
        // 1227 and 1281, 38 codes in all. Codes 1217 to 1227 are 1153 to 1163 plus 64 and give the
        // Any variants in the same order, for example 1153 gives ProrateVarFrom and 1217 gives
        // ProrateVarFromAny.
        switch (regist) {
        case 1025:
            return new ProrateVarEndorse();
        case 1026:
            return new ProrateVarRestrict();
        case 1027:
            return new ProrateVarOrigin();
        case 1028:
            return new ProrateVarDest();
        case 1029:
            return new ProrateVarIssueDate();
        case 1030:
            return new ProrateVarIssueBy();
        case 1031:
            return new ProrateVarIssuePlace();
        case 1032:
            return new ProrateVarMultiPath();
        case 1033:
            return new ProrateVarFcFrom();
        case 1034:
            return new ProrateVarFcTo();
        case 1035:
            return new ProrateVarFcPath();
        case 1036:
            return new ProrateVarIssueCountry();
        case 1037:
            return new ProrateVarIssueArea();
        case 1038:
            return new ProrateVarIssueAgent();
        case 1039:
            return new ProrateVarTourcode();
        case 1153:
            return new ProrateVarFrom();
        case 1154:
            return new ProrateVarTo();
        case 1155:
            return new ProrateVarFBasis();
        case 1156:
            return new ProrateVarTkdesign();
        case 1157:
            return new ProrateVarFBasisAll();
        case 1158:
            return new ProrateVarCarrier();
        case 1159:
            return new ProrateVarFlight();
        case 1160:
            return new ProrateVarClass();
        case 1161:
            return new ProrateVarDate();
        case 1162:
            return new ProrateVarPath();
        case 1163:
            return new ProrateVarRoute();
        case 1217:
            return new ProrateVarFromAny();
        case 1218:
            return new ProrateVarToAny();
        case 1219:
            return new ProrateVarFBasisAny();
        case 1220:
            return new ProrateVarTkdesignAny();
        case 1221:
            return new ProrateVarFBasisAllAny();
        case 1222:
            return new ProrateVarCarrierAny();
        case 1223:
            return new ProrateVarFlightAny();
        case 1224:
            return new ProrateVarClassAny();
        case 1225:
            return new ProrateVarDateAny();
        case 1226:
            return new ProrateVarPathAny();
        case 1227:
            return new ProrateVarRouteAny();
        case 1281:
            return new ProrateVarDiscount();
        }
        // Any code not listed, such as 1040 or 1164, ends here with null instead of an exception.
        return null;
    }

    /**
     * $BFbIt4X?t(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeExternObject(String extfName,
            String parentName, List args, String comment)
    {
        // Only the function name and argument list go into the element.
        return new ProrateRuleExtern(extfName, args);
    }

    /**
     * Part Call$B$NJQ49(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makePartcallObject(String name, String comment) {
        // Refers to a part by name only, so that part is presumably found at run time by name
        // rather than linked here.
        return new ProrateRulePartcall(name);
    }

    /**
     * $B%S%k%H%$%s4X?t(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeFuncObject(short regist, List value,
            String comment)
    {
        // Picks one of 55 function classes by code: 291, 305 to 307, and 2049 to 2099 without
        // gaps; every class receives the same value list unchanged. For example, code 2049 gives
        // ProrateFuncPfm and 2099 gives ProrateFuncSia.
        switch (regist) {
        case 291:
            return new ProrateFuncSet(value);
        case 305:
            return new ProrateFuncEq(value);
        case 306:
            return new ProrateFuncNeq(value);
        case 307:
            return new ProrateFuncSinc(value);
        case 2049:
            return new ProrateFuncPfm(value);
        case 2050:
            return new ProrateFuncPfmMax(value);
        case 2051:
            return new ProrateFuncSrp(value);
        case 2052:
            return new ProrateFuncNp(value);
        case 2053:
            return new ProrateFuncApplyDiscount(value);
        case 2054:
            return new ProrateFuncCountry(value);
        case 2055:
            return new ProrateFuncArea(value);
        case 2056:
            return new ProrateFuncRoute(value);
        case 2057:
            return new ProrateFuncVia(value);
        case 2058:
            return new ProrateFuncViaCountry(value);
        case 2059:
            return new ProrateFuncGateway(value);
        case 2060:
            return new ProrateFuncGatewayCountry(value);
        case 2061:
            return new ProrateFuncRoundTheWorldP(value);
        case 2062:
            return new ProrateFuncMileageP(value);
        case 2063:
            return new ProrateFuncRouteP(value);
        case 2064:
            return new ProrateFuncSidetripP(value);
        case 2065:
            return new ProrateFuncNoAmountP(value);
        case 2066:
            return new ProrateFuncSpecialFareP(value);
        case 2067:
            return new ProrateFuncPromotionalFareP(value);
        case 2068:
            return new ProrateFuncNormalFareP(value);
        case 2069:
            return new ProrateFuncTaxDivid(value);
        case 2070:
            return new ProrateFuncViaArea(value);
        case 2071:
            return new ProrateFuncDiscount(value);
        case 2072:
            return new ProrateFuncBiProviso(value);
        case 2073:
            return new ProrateFuncMultipathAmt(value);
        case 2074:
            return new ProrateFuncUncertain(value);
        case 2075:
            return new ProrateFuncNumberP(value);
        case 2076:
            return new ProrateFuncDateP(value);
        case 2077:
            return new ProrateFuncStringP(value);
        case 2078:
            return new ProrateFuncAmountP(value);
        case 2079:
            return new ProrateFuncPathP(value);
        case 2080:
            return new ProrateFuncError(value);
        case 2081:
            return new ProrateWithinFunc(value);
        case 2082:
            return new ProrateFuncWithinCountry(value);
        case 2083:
            return new ProrateFuncWithinArea(value);
        case 2084:
            return new ProrateFuncIntlSectorP(value);
        case 2085:
            return new ProrateBetweenFunc(value);
        case 2086:
            return new ProrateFuncBetweenCountry(value);
        case 2087:
            return new ProrateFuncBetweenArea(value);
        case 2088:
            return new ProrateFuncBetweenPC(value);
        case 2089:
            return new ProrateFuncBetweenPA(value);
        case 2090:
            return new ProrateFuncBetweenCA(value);
        case 2091:
            return new ProrateFuncExclusive(value);
        case 2092:
            return new ProrateFuncAnother(value);
        case 2093:
            return new ProrateFuncHighSpa(value);
        case 2094:
            return new ProrateFuncLowSpa(value);
        case 2095:
            return new ProrateFuncHighSpaFix(value);
        case 2096:
            return new ProrateFuncLowSpaFix(value);
        case 2097:
            return new ProrateFuncNet(value);
        case 2098:
            return new ProrateFuncSrpFix(value);
        case 2099:
            return new ProrateFuncSia(value);
            
        }
        // A code outside those listed, such as 300 or 2100, yields null, which the caller has to
        // handle.
        return null;
    }

    /**
     * $B@\@~5,B'(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeApplyObject(boolean inisp, String carrier,
            String secCarrier, String comment)
    {
        // Stores the flag with both carrier strings; either string may be null when the element
        // overload below got a null element.
        return new ProrateFuncRule(inisp, carrier, secCarrier);
    }

    /**
     * $B@\@~5,B'(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeApplyObject(boolean inisp,
            ProrateRulebaseElement robj, ProrateRulebaseElement secCarrier,
            String comment)
    {
        // A null element leaves the carrier name null rather than failing.
        String cname = null;
        if (robj != null) {
            // The cast throws ClassCastException if the element is not a ProrateRuleObject, so
            // only such objects may be passed in.
            cname = ((ProrateRuleObject)robj).getStringValue();
        }
        String sCname = null;
        if (secCarrier != null) {
            // Same conversion for the second carrier, also staying null when no element is given.
            sCname =  ((ProrateRuleObject)secCarrier).getStringValue();
        }
        // Delegates to the String overload so both overloads build the same ProrateFuncRule.
        return makeApplyObject(inisp, cname, sCname, comment);
    }

    /**
     * $B?t}(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeNumberObject(double value, String comment) {
        // Every number is held as a double, whatever the rulebase value looked like.
        return new ProrateRuleNumber(value);
    }

    /**
     * $BF|IU(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeDateObject(short month, short day,
            String comment)
    {
        // Month and day only, with no year and no range check in this method.
        return new ProrateRuleDate(month, day);
    }

    /**
     * $B%9%H%j%s%0(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeStringObject(String str, String comment) {
        // The string is stored as given; the other makeApplyObject overload later reads such
        // values back through getStringValue.
        return new ProrateRuleString(str);
    }

    /**
     * $BE&Cf6q4V(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makePathObject(List value, String comment) {
        // The list is kept as the path's contents, one entry per list item.
        return new ProrateRulePath(value);
    }

    /**
     * $BJQ?tBP1~(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeVarAutoObject(short regist,
            String varName, String comment)
    {
        // Unlike makeVarObject, which picks a class per code, this keeps the code and the variable
        // name inside one ProrateVarAuto.
        return new ProrateVarAuto(regist, varName);
    }

    /**
     * $BI=(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement rowKey,
            ProrateRulebaseElement colKey, List rowName, List colName,
            List matrix, String comment)
    {
        // Two-key table: rowKey selects among rowName, colKey selects among colName, and matrix
        // holds the cells.
        return new ProrateRuleTable(rowKey, colKey, rowName, colName, matrix);
    }

    /**
     * $B3N<B$K;2>H$5$l$k%F!<%V%k(BObject$B$N@8@.(B
     */
    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement colKey,
            List colName, List matrix, String comment)
    {
        // Column-only table: just one key and one list of names, so no row key is given.
        return new ProrateRuleTable(colKey, colName, matrix);
    }

    /**
     * error object$B$N@8@.(B
     */
    public ProrateRulebaseElement makeErrorObject(int prorateCode,
            String objectName, String comment)
    {
        // Keeps the code and the object name together in the error element.
        return new ProrateRuleError(prorateCode,objectName);
    }
}
