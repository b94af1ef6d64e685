/*
 * Marshals ProrateAuditJdl to and from CORBA streams and describes it as a CORBA struct type code.
 * write and read move the fifty fields in one fixed order and hand each nested array to its
 * sequence helper. type builds the matching fifty-member description once and caches it in static
 * fields. insert and extract use type, write and read to put the struct into an org.omg.CORBA.Any
 * and take it out again. The field order in write, read and type must stay identical, because the
 * stream carries no field names.
 */
package jp.quadevex.gnp.prorate.jdl;

abstract public class ProrateAuditJdlHelper
{
  /**
   * Repository id that names this struct type. id returns it, and type passes it to
   * create_struct_tc and create_recursive_tc, so both ends must use the same string.
   */
  private static String  _id = "IDL:jp/quadevex/gnp/prorate/jdl/ProrateAuditJdl/ProrateAuditJdl:1.0";

  public static void insert (org.omg.CORBA.Any a, ProrateAuditJdl that)
  {
    // The stream is obtained from the Any so that the bytes written are in a form the Any can read
    // back through read_value.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // read_value consumes the stream with this struct's type code, so insert works only while
    // write and type describe the fields in the same order.
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Reads the fields from the Any's input stream in the order write used and returns a new
   * ProrateAuditJdl.
   */
  public static ProrateAuditJdl extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Cached type code, built on the first call to type and returned as is on every later call.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set only while type is building the description, so that a nested call back into type during
   * that build can be recognised.
   */
  private static boolean __active = false;
  /**
   * The method is synchronized on the helper class and the body also locks TypeCode.class, so only
   * one thread builds the description at a time. The second null check repeats the test under the
   * inner lock.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // Reaching this point while __active is set means type was entered again during its own
          // build, which with the synchronized method can only happen on the same thread.
          // Returning a recursive type code by id, instead of starting another build, prevents
          // endless recursion.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          // Marks the build as in progress before any nested helper's type is requested below.
          __active = true;
          // Fifty slots, one per struct field, indexed 0 to 49 in the same order that write and
          // read use.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [50];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // ORB.init() with no arguments returns the singleton ORB, used here only as a type code
          // factory. tk_double pairs with write_double and read_double for this member.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[0] = new org.omg.CORBA.StructMember (
            "amountRatio",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[1] = new org.omg.CORBA.StructMember (
            "commissionAmt",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[2] = new org.omg.CORBA.StructMember (
            "commissionRate",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[3] = new org.omg.CORBA.StructMember (
            "day5Rate",
            _tcOf_members0,
            null);
          // tk_long is the 32-bit CORBA integer, matching Java int and the write_long and
          // read_long calls for this member.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[4] = new org.omg.CORBA.StructMember (
            "errorFlag",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[5] = new org.omg.CORBA.StructMember (
            "fareDirtyFlag",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[6] = new org.omg.CORBA.StructMember (
            "fixedFare",
            _tcOf_members0,
            null);
          // tk_boolean members pair with write_boolean and read_boolean.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[7] = new org.omg.CORBA.StructMember (
            "ignoreFareCalc",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[8] = new org.omg.CORBA.StructMember (
            "isInward",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[9] = new org.omg.CORBA.StructMember (
            "isNotDivideTax",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[10] = new org.omg.CORBA.StructMember (
            "isNotRuleApply",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[11] = new org.omg.CORBA.StructMember (
            "isOneComponent",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[12] = new org.omg.CORBA.StructMember (
            "isOwnAudit",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[13] = new org.omg.CORBA.StructMember (
            "isTicketing",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[14] = new org.omg.CORBA.StructMember (
            "lessAdjustment",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[15] = new org.omg.CORBA.StructMember (
            "lessAmt",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[16] = new org.omg.CORBA.StructMember (
            "meanRate",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[17] = new org.omg.CORBA.StructMember (
            "nonProrateRest",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[18] = new org.omg.CORBA.StructMember (
            "plusAdjustment",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[19] = new org.omg.CORBA.StructMember (
            "plusFlg",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[20] = new org.omg.CORBA.StructMember (
            "roeRate",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[21] = new org.omg.CORBA.StructMember (
            "salesFare",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[22] = new org.omg.CORBA.StructMember (
            "stopOverCharge",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[23] = new org.omg.CORBA.StructMember (
            "ticketFare",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          _members0[24] = new org.omg.CORBA.StructMember (
            "totalNuc",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[25] = new org.omg.CORBA.StructMember (
            "traceLevel",
            _tcOf_members0,
            null);
          // A bound of 0 makes the string type unbounded, so the type code allows strings of any
          // length.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[26] = new org.omg.CORBA.StructMember (
            "agentCode",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[27] = new org.omg.CORBA.StructMember (
            "airwayId",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[28] = new org.omg.CORBA.StructMember (
            "airwayNumber",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[29] = new org.omg.CORBA.StructMember (
            "commissionCurrency",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[30] = new org.omg.CORBA.StructMember (
            "currency",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[31] = new org.omg.CORBA.StructMember (
            "destination",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[32] = new org.omg.CORBA.StructMember (
            "endorsement",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[33] = new org.omg.CORBA.StructMember (
            "errorString",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[34] = new org.omg.CORBA.StructMember (
            "fareCalculation",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[35] = new org.omg.CORBA.StructMember (
            "invoiceMonth",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[36] = new org.omg.CORBA.StructMember (
            "inwardId",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[37] = new org.omg.CORBA.StructMember (
            "inwardNumber",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[38] = new org.omg.CORBA.StructMember (
            "issueDate",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[39] = new org.omg.CORBA.StructMember (
            "issuePlace",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[40] = new org.omg.CORBA.StructMember (
            "origin",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[41] = new org.omg.CORBA.StructMember (
            "ownAirwayId",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[42] = new org.omg.CORBA.StructMember (
            "salesCurrency",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[43] = new org.omg.CORBA.StructMember (
            "tourCode",
            _tcOf_members0,
            null);
          // traceStrings is described as an unbounded sequence of unbounded strings, wrapped in an
          // alias named StringSeq that uses the id from StringSeqHelper.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (StringSeqHelper.id (), "StringSeq", _tcOf_members0);
          _members0[44] = new org.omg.CORBA.StructMember (
            "traceStrings",
            _tcOf_members0,
            null);
          // Nested members take their element type from the element helper's type method. If that
          // element type refers back to ProrateAuditJdl, the call re-enters type and receives the
          // recursive type code through the __active branch.
          _tcOf_members0 = ProrateSectorJdlHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (ProrateSectorSeqHelper.id (), "ProrateSectorSeq", _tcOf_members0);
          _members0[45] = new org.omg.CORBA.StructMember (
            "sectors",
            _tcOf_members0,
            null);
          _tcOf_members0 = ProrateFareComponentJdlHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (ProrateFareComponentSeqHelper.id (), "ProrateFareComponentSeq", _tcOf_members0);
          _members0[46] = new org.omg.CORBA.StructMember (
            "components",
            _tcOf_members0,
            null);
          // tax and taxMisc get identical descriptions, both aliasing ProrateTaxDataSeq, which
          // matches their shared use of ProrateTaxDataSeqHelper in read and write.
          _tcOf_members0 = ProrateTaxDataJdlHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (ProrateTaxDataSeqHelper.id (), "ProrateTaxDataSeq", _tcOf_members0);
          _members0[47] = new org.omg.CORBA.StructMember (
            "tax",
            _tcOf_members0,
            null);
          _tcOf_members0 = ProrateTaxDataJdlHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (ProrateTaxDataSeqHelper.id (), "ProrateTaxDataSeq", _tcOf_members0);
          _members0[48] = new org.omg.CORBA.StructMember (
            "taxMisc",
            _tcOf_members0,
            null);
          // askTable fills index 49, the last slot, so a new field needs a larger array as well as
          // a new member here.
          _tcOf_members0 = ProrateAskTableJdlHelper.type ();
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (ProrateAskTableSeqHelper.id (), "ProrateAskTableSeq", _tcOf_members0);
          _members0[49] = new org.omg.CORBA.StructMember (
            "askTable",
            _tcOf_members0,
            null);
          // The struct type code is keyed by the id from id(), which equals _id. It is stored only
          // after all fifty members are filled.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (ProrateAuditJdlHelper.id (), "ProrateAuditJdl", _members0);
          // Clearing the flag after caching means later calls see a non-null __typeCode and return
          // it without reaching the recursion check.
          __active = false;
        }
      }
    }
    // Later calls return this same object without rebuilding it.
    return __typeCode;
  }

  /**
   * Constant repository id, available without building the type code.
   */
  public static String id ()
  {
    return _id;
  }

  /**
   * Builds a new ProrateAuditJdl and fills it field by field from the stream. The order must
   * mirror write exactly, because each call consumes the next bytes. For example, reading
   * errorFlag before day5Rate would decode part of a double as an int and misalign every field
   * after it.
   */
  public static ProrateAuditJdl read (org.omg.CORBA.portable.InputStream istream)
  {
    ProrateAuditJdl value = new ProrateAuditJdl ();
    // Primitive fields come first in alphabetical order of name, whatever their type, then the
    // eighteen strings in alphabetical order, then the six arrays in a fixed order of their own.
    value.amountRatio = istream.read_double ();
    value.commissionAmt = istream.read_double ();
    value.commissionRate = istream.read_double ();
    value.day5Rate = istream.read_double ();
    value.errorFlag = istream.read_long ();
    value.fareDirtyFlag = istream.read_long ();
    value.fixedFare = istream.read_double ();
    value.ignoreFareCalc = istream.read_boolean ();
    value.isInward = istream.read_boolean ();
    value.isNotDivideTax = istream.read_boolean ();
    value.isNotRuleApply = istream.read_boolean ();
    value.isOneComponent = istream.read_boolean ();
    value.isOwnAudit = istream.read_boolean ();
    value.isTicketing = istream.read_boolean ();
    value.lessAdjustment = istream.read_double ();
    value.lessAmt = istream.read_double ();
    value.meanRate = istream.read_double ();
    value.nonProrateRest = istream.read_boolean ();
    value.plusAdjustment = istream.read_double ();
    value.plusFlg = istream.read_boolean ();
    value.roeRate = istream.read_double ();
    value.salesFare = istream.read_double ();
    value.stopOverCharge = istream.read_double ();
    value.ticketFare = istream.read_double ();
    value.totalNuc = istream.read_double ();
    value.traceLevel = istream.read_long ();
    value.agentCode = istream.read_string ();
    value.airwayId = istream.read_string ();
    value.airwayNumber = istream.read_string ();
    value.commissionCurrency = istream.read_string ();
    value.currency = istream.read_string ();
    value.destination = istream.read_string ();
    value.endorsement = istream.read_string ();
    value.errorString = istream.read_string ();
    value.fareCalculation = istream.read_string ();
    value.invoiceMonth = istream.read_string ();
    value.inwardId = istream.read_string ();
    value.inwardNumber = istream.read_string ();
    value.issueDate = istream.read_string ();
    value.issuePlace = istream.read_string ();
    value.origin = istream.read_string ();
    value.ownAirwayId = istream.read_string ();
    value.salesCurrency = istream.read_string ();
    value.tourCode = istream.read_string ();
    // Each array is read by its sequence helper. taxMisc reuses the tax helper because both arrays
    // share an element type.
    value.traceStrings = StringSeqHelper.read (istream);
    value.sectors = ProrateSectorSeqHelper.read (istream);
    value.components = ProrateFareComponentSeqHelper.read (istream);
    value.tax = ProrateTaxDataSeqHelper.read (istream);
    value.taxMisc = ProrateTaxDataSeqHelper.read (istream);
    value.askTable = ProrateAskTableSeqHelper.read (istream);
    return value;
  }

  /**
   * Writes every field in the order read expects. value must not be null, because its fields are
   * accessed directly and a null value throws NullPointerException at the first write_double.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, ProrateAuditJdl value)
  {
    ostream.write_double (value.amountRatio);
    ostream.write_double (value.commissionAmt);
    ostream.write_double (value.commissionRate);
    ostream.write_double (value.day5Rate);
    ostream.write_long (value.errorFlag);
    ostream.write_long (value.fareDirtyFlag);
    ostream.write_double (value.fixedFare);
    ostream.write_boolean (value.ignoreFareCalc);
    ostream.write_boolean (value.isInward);
    ostream.write_boolean (value.isNotDivideTax);
    ostream.write_boolean (value.isNotRuleApply);
    ostream.write_boolean (value.isOneComponent);
    ostream.write_boolean (value.isOwnAudit);
    ostream.write_boolean (value.isTicketing);
    ostream.write_double (value.lessAdjustment);
    ostream.write_double (value.lessAmt);
    ostream.write_double (value.meanRate);
    ostream.write_boolean (value.nonProrateRest);
    ostream.write_double (value.plusAdjustment);
    ostream.write_boolean (value.plusFlg);
    ostream.write_double (value.roeRate);
    ostream.write_double (value.salesFare);
    ostream.write_double (value.stopOverCharge);
    ostream.write_double (value.ticketFare);
    ostream.write_double (value.totalNuc);
    ostream.write_long (value.traceLevel);
    // Strings are written after all the primitives, and each string field matches one unbounded
    // string member in type.
    ostream.write_string (value.agentCode);
    ostream.write_string (value.airwayId);
    ostream.write_string (value.airwayNumber);
    ostream.write_string (value.commissionCurrency);
    ostream.write_string (value.currency);
    ostream.write_string (value.destination);
    ostream.write_string (value.endorsement);
    ostream.write_string (value.errorString);
    ostream.write_string (value.fareCalculation);
    ostream.write_string (value.invoiceMonth);
    ostream.write_string (value.inwardId);
    ostream.write_string (value.inwardNumber);
    ostream.write_string (value.issueDate);
    ostream.write_string (value.issuePlace);
    ostream.write_string (value.origin);
    ostream.write_string (value.ownAirwayId);
    ostream.write_string (value.salesCurrency);
    ostream.write_string (value.tourCode);
    // Arrays go last, each through its sequence helper, in the same order read uses, so askTable
    // is the final item written.
    StringSeqHelper.write (ostream, value.traceStrings);
    ProrateSectorSeqHelper.write (ostream, value.sectors);
    ProrateFareComponentSeqHelper.write (ostream, value.components);
    ProrateTaxDataSeqHelper.write (ostream, value.tax);
    ProrateTaxDataSeqHelper.write (ostream, value.taxMisc);
    ProrateAskTableSeqHelper.write (ostream, value.askTable);
  }

}
