/*
 * Loads prorate rules over HTTP. A one-time static install reads the directory listing for each of
 * the SPA, APDP, EXTF and PART rule kinds and reads a few header attributes from each file it
 * finds. It keeps one array of RuleElement entries per kind, in file-name order, in the shared
 * rulebase list. Instances then pick one file from those arrays, by carrier, ticketing carrier and
 * issue date or by name, remember its URL, and fetch and parse it with JDOM. Parsing turns each
 * XML element into a List, usually holding one ProrateRulebaseElement from the element factory,
 * and parents assemble their children's lists into their own object. initialize must succeed, and
 * an element factory must be set, before the select and read methods are used.
 */
package jp.quadevex.gnp.rulebase.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.security.AccessControlException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quadevex.gnp.prorate.export.Prorate;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElementFactory;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads the prorate rulebase from a URL.
 */

public class XmlRulebaseUrl extends XmlRulebase {
    private static final long serialVersionUID = 1L;

    /**
     * Installs the four rule indexes once per process. The class lock makes concurrent first calls
     * run one after another, and any call after a successful install returns at once. With a
     * non-null ruleUrl the whole lookup below is skipped and that base URL is used directly.
     */
    public static synchronized void initialize(String ruleUrl) throws Exception {
        System.err.println("XmlRulebaseUrl.initialize()");
        // A list left by an earlier successful call means the rules are already installed; the
        // ruleUrl passed now is ignored, even when it differs from the one used before.
        if (getRulebaseList() != null) {
            System.err.println("XmlRulebaseUrl.initialize(): rulebaseList != null");
            return;
        }
        
        
        // The URL is looked up in this order: the GNP_RULE_URL system property, then a
        // GNP_RULE_URL key in a properties file, then a built-in default. The file is the one
        // named by PRORATE_PROPERTY_FILE when that property is set, otherwise a file in the user's
        // home directory.
        if (ruleUrl == null) {
            System.err.println("XmlRulebaseUrl.initialize(): rulebaseList == null");
            try {
                ruleUrl = System.getProperty("GNP_RULE_URL");
                System.err.println("XmlRulebaseUrl.initialize(null): GNP_RULE_URL, ruleUrl = " + ruleUrl);
                if (ruleUrl == null) {
                    String propertyFileName = System.getProperty("PRORATE_PROPERTY_FILE");
                    if (propertyFileName == null) {
                        System.err.println("user.home = " + System.getProperty("user.home"));
                        // The default name is the home directory, the separator and
                        // .prorate.properties; it is rebuilt below when the separator is a
                        // backslash.
                        propertyFileName = System.getProperty("user.home");
                        System.err.println("file.separator = " + System.getProperty("file.separator"));
                        propertyFileName += System.getProperty("file.separator");
                        propertyFileName += ".prorate.properties";
                        String fileSeparator = System.getProperty("file.separator");
                        // With a backslash separator the file name drops its leading dot, so a
                        // home directory H gives H\prorate.properties instead of
                        // H\.prorate.properties.
                        if (fileSeparator != null && fileSeparator.equals("\\")) {
                            String userHome = System.getProperty("user.home");
                            System.err.println("user.home = " + userHome);
                            System.err.println("file.separator = " + fileSeparator);
                            propertyFileName = userHome + fileSeparator + "prorate.properties";
                            System.err.println("WIN: propertyFileName = " + propertyFileName);
                        }
                    }
                    InputStream propertyFile = null;
                    // A missing file is not an error here; it only switches the source to the
                    // class-path copy below.
                    try {
                        propertyFile = new FileInputStream(propertyFileName);
                    }
                    catch (FileNotFoundException x) {
                        propertyFile = null;
                    }
                    System.err.println("propertyFileName = " + propertyFileName + ", propertyFile = " + propertyFile);
                    InputStream propertyFile2 = null;
                    if (propertyFile == null) {
                        // Fallback source: the prorate.properties resource found through the class
                        // loader that loaded Prorate.
                        ClassLoader cl = Prorate.class.getClassLoader();
                        propertyFile2 = cl.getResourceAsStream("jp/quadevex/gnp/prorate.properties");
                    }
                    else {
                        propertyFile2 = propertyFile;
                    }
                    
                    Properties properties = new Properties();
                    try {
                        // A read error becomes ProrateRulebaseException, so initialize fails
                        // before anything is installed and the rulebase list stays null.
                        properties.load(propertyFile2);
                        propertyFile2.close();
                    }
                    catch (IOException e) {
                        System.err.println("IOException in XmlRulebaseUrl.initialize(null):" + e.getMessage());
                        throw new ProrateRulebaseException("IOException in XmlRulebaseUrl.initialize(null) in reading jp/quadevex/gnp/prorate.properties: " + e.getMessage(), e);
                    }
                    // The additional stream is loaded into the same Properties after the base
                    // file, so any key it repeats, GNP_RULE_URL included, replaces the base value.
                    if (getAdditionalPropertiesInputStream() != null) {
                        try
                        {
	                        properties.load(getAdditionalPropertiesInputStream());
                        }
                        catch(IOException ioexception)
                        {
                        	throw new ProrateRulebaseException("IOException in XmlRulebaseUrl.initialize(null) in reading additional property file: " + ioexception.getMessage(), ioexception);
                        }
                    }
                    // Prorate上位アプリケーションが独自のPropertyを定義し、Prorateに渡せるようにする。
                    
                    ruleUrl = properties.getProperty("GNP_RULE_URL", "http://localhost/gnp/rulebase");
                }
                System.err.println("XmlRulebaseUrl.initialize(null): ruleUrl = " + ruleUrl);
            }
            catch (AccessControlException e) {
                // Reading system properties or files can be refused by a security manager; the
                // refusal is logged, and installation below still runs with ruleUrl as it stood
                // when the exception came.
                System.err.println("AccessControlException e = " + e.getMessage());
                if (getRulebaseList() == null) {
                    setRulebaseList(new Vector());
                }
            }
        }
        
        
        // GNP_RULE_URLからSPA、APDP、EXTF、PARTルールファイルをInstall。
        
        try {
            // A fresh list is built on every install, and each of the four steps below appends
            // exactly one slot. The slots therefore end in the fixed order SPA, APDP, EXTF, PART,
            // and the select and lookup methods read them back through INDEX_SPA, INDEX_APDP,
            // INDEX_EXTF and INDEX_PART.
            setRulebaseList(new Vector());
            // A kind named in getSkipInitializeList still gets a null slot, so the kinds after it
            // keep their positions; lookups on a skipped kind find null in its place.
            if (getSkipInitializeList().contains(INDEX_SPA)) {
                // SPAのルールファイルがない。
                getRulebaseList().add(null);
            }
            else {
                // The first argument is the element name the SAX handler waits for inside each
                // file. The service code 257 is the same value createNop passes for spa elements.
                // A false return or an exception from ruleInstall both end in the catch below.
                if (!ruleInstall("spa", ruleUrl, SPA_DIR, INDEX_SPA, SPA_EXTENT, (short) 257)) {
                    // SPAの初期化に失敗したらエラー。
                    // Throwは上位の処理に委ねる。
                    throw new Exception("proration service SPA rulebase initialization failed");
                }
            }
            if (getSkipInitializeList().contains(INDEX_APDP)) {
                // APDPのルールファイルがない。
                getRulebaseList().add(null);
            }
            else {
                // APDP follows the same pattern, with code 258 as createNop uses for apdp.
                if (!ruleInstall("apdp", ruleUrl, APDP_DIR, INDEX_APDP, APDP_EXTENT, (short) 258)) {
                    // APDPの初期化に失敗したらエラー。
                    // Throwは上位の処理に委ねる。
                    throw new Exception("proration service APDP rulebase initialization failed");
                }
            }
            if (getSkipInitializeList().contains(INDEX_EXTF)) {
                // EXTFのルールファイルがない。
                getRulebaseList().add(null);
            }
            else {
                // EXTF files are the only ones whose header parse goes past the rule element, so
                // that extf-arg names can be collected for getAllExtfs.
                if (!ruleInstall("extf", ruleUrl, EXTF_DIR, INDEX_EXTF, EXTF_EXTENT, (short) 263)) {
                    // EXTFの初期化に失敗したらエラー。
                    // Throwは上位の処理に委ねる。
                    throw new Exception("proration service EXTF rulebase initialization failed");
                }
            }
            if (getSkipInitializeList().contains(INDEX_PART)) {
                // PARTのルールファイルがない。
                getRulebaseList().add(null);
            }
            else {
                // PART goes last; getAllParts and selectPART read this slot.
                if (!ruleInstall("part", ruleUrl, PART_DIR, INDEX_PART, PART_EXTENT, (short) 264)) {
                    // PARTの初期化に失敗したらエラー。
                    // Throwは上位の処理に委ねる。
                    throw new Exception("proration service PART rulebase initialization failed");
                }
            }
        }
        catch (Exception e) {
            // a failed install leaves no partial list, so the next call installs again
            setRulebaseList(null);
            throw e;
        }
    }
    
    
    // GNP_RULE_URLからSPA、APDP、EXTF、PARTルールファイルをInstall。
    // Installに失敗したらProrateRulebaseExceptionを送出する。
    static boolean ruleInstall(String rule, String ruleUrl, String ruleDir, int ruleType, String extension, short service) throws ProrateRulebaseException {
        // Lists the directory ruleUrl/ruleDir/, keeps the rule-file names linked from that
        // listing, reads header attributes from each file, and appends one array of RuleElement in
        // file-name order to the rulebase list. A base B and directory D give B/D/ for the listing
        // and B/D/ plus the file name for each file. Any HTTP, I/O, SAX or date error throws
        // ProrateRulebaseException, which initialize answers by clearing the list.
        String url = ruleUrl + "/" + ruleDir;
        System.err.println("XmlRulebaseUrl.ruleInstall(" + rule + "," + ruleUrl + "," + ruleDir + "," + ruleType + "," + extension + "," + service + ")");
        // One HttpClient serves both the listing request and every file request in the loop below.
        HttpClient flistClient = new HttpClient();
        // The trailing slash requests the directory itself; the text of its response is the only
        // source of file names.
        HttpMethod flistGetHttpMethod = new GetMethod(url + "/");
        String flistStr = null;
        try {
            // Execute the method.
            flistClient.executeMethod(flistGetHttpMethod);
            // Read the url response as a string.
            flistStr = flistGetHttpMethod.getResponseBodyAsString();
        } catch (HttpException e) {
            System.err.println("HttpException in parse() for " + url + "/:" + e.getMessage());
            throw new ProrateRulebaseException(url + "/" + " : " + "HttpException in ruleInstall() :" + e.getMessage(), e);
        } catch (IOException e) {
            System.err.println("IOException in parse() for " + url + "/:" + e.getMessage());
            throw new ProrateRulebaseException("IOException in ruleInstall() :" + e.getMessage(), e);
        } finally {
            // The connection is released whether the request succeeded or not; the body string has
            // already been read by then.
            flistGetHttpMethod.releaseConnection();
        }
        // The listing is matched line by line, so a link counts only when its whole anchor sits on
        // one line.
        String[] strAry = StringUtils.split(flistStr, "\n");
        // matches the links to the rule files in the directory listing
        String reStr = ".*<[Aa] [Hh][Rr][Ee][Ff]=\\\"(" + ruleDir.toUpperCase() + "\\(.*\\).*\\.xml)\\\">" + ruleDir.toUpperCase() + ".*</[Aa]>.*";
        // Group 1 is the href value. With ruleDir spa, a line holding <a
        // href="SPA(A1,B2).xml">SPA(A1,B2).xml</a> yields SPA(A1,B2).xml. The href must start with
        // the upper-cased directory name and an opening parenthesis, and the link text must start
        // with that name too. The tag and attribute letters may be in any case, but exactly one
        // space must separate the a from href.
        Pattern pt = Pattern.compile(reStr);

        List flistList = new Vector();
        for (int i = 0; i < strAry.length; ++i) {
            Matcher m = pt.matcher(strAry[i]);
            // Lines without such a link, for example headings or a link to the parent directory,
            // are passed over.
            if (m.find()) {
                String file = m.group(1);
                flistList.add(file);
            }
        }
        // The array is sized from the matches, so a listing with no rule links gives a zero-length
        // array and an empty slot rather than a failure.
        String[] flist = new String[flistList.size()];
        if (flist == null) {
            return false;
        }
        for (int i = 0; i < flistList.size(); ++i) {
            flist[i] = (String)flistList.get(i);
        }
        // Plain String order; for example SPA(A1,B2).xml sorts before SPA(A1,C3).xml. The stored
        // array keeps this order, and the select methods binary-search it with
        // RuleElement.compareTo.
        Arrays.sort(flist);
        List rulebase = new Vector();
        // Parses validStart and validEnd as an eight-digit year, month and day with no separators.
        DateFormat dtFormat = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < flist.length; ++i) {
            // only letters, digits, parentheses and commas are accepted in the file name, with extension .xml
            if (flist[i].matches("[a-zA-Z0-9(),]*.xml")) {
                // fname is the file's full URL; it is fetched below and becomes the RuleElement
                // filename that the select methods hand to setUrl.
                String fname = url + "/" + flist[i];
            
                String name = null;
                String type = null;
                String carrier = null;
                String tkCarrier = null;
                String validStart = null;
                String validEnd = null;
                Date dateFrom = null;
                Date dateUntil = null;
                // A final copy lets the anonymous handler below compare element names against the
                // rule kind.
                final String ruleName = rule;
                
                // fname(filename)から<rule></rule>のデータを取得。
                HttpMethod getHttpMethod = new GetMethod(fname);
            
                try {
                    // Execute the method.
                    flistClient.executeMethod(getHttpMethod);
            
                    // Read the url response as a string.
                    String url_response = getHttpMethod.getResponseBodyAsString();
                    
                    Reader reader = new StringReader(url_response);
                    String venderParserClass = "org.apache.xerces.parsers.SAXParser";
                    // The SAX parser is created from the Xerces class name, so that class must be
                    // loadable. External general and parameter entities are turned off, so the
                    // fetched document's entity references to other resources are not loaded.
                    XMLReader parser = XMLReaderFactory.createXMLReader(venderParserClass);
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // The handler reads only the header. For spa, apdp and part it throws at the
                    // first element named like the rule kind, ending the parse there. For extf it
                    // keeps going to gather argument names and throws at </extf-args>, or at
                    // </extf> when there are none. The thrown RuleFoundException carries the
                    // results out of the parser to the catch below.
                    ContentHandler contentHandler = new ContentHandler() {
                        public void startDocument() throws SAXException {
                        }
                        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                            // localName is the element name without any prefix and is compared
                            // case-sensitively, so an element named SPA in upper case does not
                            // count.
                            if (localName.equals(ruleName)) {
                                RuleFoundException rfe = new RuleFoundException();
                                // Only the six known attributes are kept and any others are
                                // ignored; a missing one leaves its field null, which later skips
                                // the date parse or leaves name and type unset.
                                for (int i = 0; i < atts.getLength(); i++) {
                                    if (atts.getLocalName(i).equals("name")) {
                                        rfe.name = atts.getValue(i);
                                    }
                                    else if (atts.getLocalName(i).equals("type")) {
                                        rfe.type = atts.getValue(i);
                                    }
                                    else if (atts.getLocalName(i).equals("carrier")) {
                                        rfe.carrier = atts.getValue(i);
                                    }
                                    else if (atts.getLocalName(i).equals("tkCarrier")) {
                                        rfe.tkCarrier = atts.getValue(i);
                                    }
                                    else if (atts.getLocalName(i).equals("validStart")) {
                                        rfe.validStart = atts.getValue(i);
                                    }
                                    else if (atts.getLocalName(i).equals("validEnd")) {
                                        rfe.validEnd = atts.getValue(i);
                                    }
                                    rfe.extfArgs = null;
                                }
                                // Only extf waits: the header is parked in the static
                                // ruleFoundException so that endElement can throw it once the
                                // argument names have been read.
                                if (localName.equals("extf")) {
                                    // EXTFだけは引数情報を取得して渡す。
                                    ruleFoundException = rfe;
                                    return;
                                }
                                throw rfe;
                            }
                            // EXTFの引数を解析。
                            if (localName.equals("extf-args")) {
                                // Each extf-args element starts a fresh list, and the extf-arg
                                // branch below appends each name attribute to it in document
                                // order.
                                extfArgs = new Vector();
                            }
                            else if (localName.equals("extf-arg")) {
                                // An extf-arg without a name attribute adds nothing to the list.
                                for (int i = 0; i < atts.getLength(); i++) {
                                    if (atts.getLocalName(i).equals("name")) {
                                        String extfArg = atts.getValue(i);
                                        extfArgs.add(extfArg);
                                    }
                                }
                            }
                        }
                        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                            // </extf-args> is where an extf file's parse stops, or </extf> for an
                            // extf file without extf-args.
                            if (localName.equals("extf-args")) {
                                // The collected names join the parked header before it is thrown;
                                // for example, two extf-arg elements named a and b give extfArgs
                                // [a, b].
                                ruleFoundException.extfArgs = extfArgs;
                                throw ruleFoundException;
                            }
                            // Reached for extf files without extf-args, since spa, apdp and part
                            // already threw in startElement.
                            if (localName.equals(ruleName)) {
                                throw ruleFoundException;
                            }
                        }
                        public void endDocument() throws SAXException {
                            // 該当RuleのXML Elementが存在しない場合は<name>の要素なしのRuleElementを戻す。
                        }
                        public void characters(char ch[], int start, int length) throws SAXException {}
                        public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {}
                        public void endPrefixMapping(String prefix) throws SAXException {}
                        public void skippedEntity(String name) throws SAXException {}
                        public void setDocumentLocator(Locator locator) {}
                        public void processingInstruction(java.lang.String target, java.lang.String data) throws SAXException {}
                        public void startPrefixMapping(java.lang.String prefix, java.lang.String uri) throws SAXException {}
                    };
                    parser.setContentHandler(contentHandler);
                    InputSource inputSource = new InputSource(reader);
                    
                    // parse returns normally only when no rule element was found. The header
                    // fields above then stay null, and the entry below is still built from the
                    // file name alone.
                    parser.parse(inputSource);
                }
                catch (RuleFoundException e) {
                    // Copies the header out of the exception that stopped the parse.
                    name = e.name;
                    type = e.type;
                    carrier = e.carrier;
                    tkCarrier = e.tkCarrier;
                    validStart = e.validStart;
                    validEnd = e.validEnd;
                    extfArgs = e.extfArgs;
                }
                catch (SAXException e) {
                    System.err.println("SAXException in parse() for " + fname + ":" + e.getMessage());
                    throw new ProrateRulebaseException("SAXException in ruleInstall() :" + e.getMessage(), e);
                }
                catch (HttpException e) {
                    System.err.println("HttpException in parse() for " + fname + ":" + e.getMessage());
                    throw new ProrateRulebaseException(fname + " : " + "HttpException in ruleInstall() :" + e.getMessage(), e);
                } catch (IOException e) {
                    System.err.println("IOException in parse() for " + fname + ":" + e.getMessage());
                    throw new ProrateRulebaseException("IOException in ruleInstall() :" + e.getMessage(), e);
                } finally {
                    // Each file's connection is released even when its parse fails.
                    getHttpMethod.releaseConnection();
                }
                
                // An empty or absent date leaves dateFrom or dateUntil null. A date that is
                // present but cannot be parsed fails the whole install, not just this file.
                if (validStart != null && !validStart.equals("")) {
                    try {
                        dateFrom = dtFormat.parse(validStart);
                    }
                    catch (ParseException e) {
                        throw new ProrateRulebaseException(validStart + " : " + "ParseException in ruleInstall() :" + e.getMessage(), e);
                    }
                }
                if (validEnd != null && !validEnd.equals("")) {
                    try {
                        dateUntil = dtFormat.parse(validEnd);
                    }
                    catch (ParseException e) {
                        throw new ProrateRulebaseException(validEnd + " : " + "ParseException in ruleInstall() :" + e.getMessage(), e);
                    }
                }
                // The entry holds the kind, header fields, date range, full URL and extf
                // arguments; the select methods search these entries with RuleElement.compareTo
                // and match.
                RuleElement ruleElem = new RuleElement(rule, name, type, carrier, tkCarrier, dateFrom, dateUntil, fname, extfArgs);
                System.err.println("XmlRulebaseUrl.ruleInstall(): new RuleElement(" + rule + "," + name + "," + type + "," + carrier + "," + tkCarrier + "," + dateFrom + "," + dateUntil + "," + fname + ")");
                rulebase.add(ruleElem);
            }
        }
        // toArray keeps the file-name order produced by the sort above.
        Object[] rules = rulebase.toArray();
        
        // Sort has finished. Now it's possible to binary search.
        getRulebaseList().add(rules);
        return true;
    }
    
    
    /**
     * Returns one list per EXTF entry whose type equals the argument, each holding the name
     * followed by its argument names in order. For example, an entry named calc with arguments x
     * and y gives [calc, x, y]. Entries come out in stored file-name order.
     */
    public static List getAllExtfs(String type) {
        List extfs = new Vector();
        
        // With fewer than three slots the EXTF slot is not installed yet, and a skipped EXTF slot
        // holds null, so the result is empty.
        if (getRulebaseList().size() <= INDEX_EXTF || getRulebaseList().get(INDEX_EXTF) == null) {
            return extfs;
        }

        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_EXTF);
        
        // The comparison is exact and case-sensitive, so the helpers below pass the lowercase
        // words action, judge and value.
        for (int i = 0; i < rulebase.length; i++) {
            if (((RuleElement) (rulebase[i])).type.equals(type)) {
                List extfInfo = new Vector();
                extfInfo.add(((RuleElement) (rulebase[i])).name);
                List args = ((RuleElement) (rulebase[i])).args;
                if (args != null) {
                    for (int j = 0; j < args.size(); j++) {
                        extfInfo.add(args.get(j));
                    }
                }
                extfs.add(extfInfo);
            }
        }
        return extfs;
    }
    
    /**
     * These three wrappers only fix the type filter passed to getAllExtfs.
     */
    public static List getAllActionExtfs() {
        return getAllExtfs("action");
    }
    
    public static List getAllJudgeExtfs() {
        return getAllExtfs("judge");
    }
    
    public static List getAllValueExtfs() {
        return getAllExtfs("value");
    }
    
    /**
     * Returns the name of each PART entry in stored file-name order; an entry whose file had no
     * part element contributes null.
     */
    public static List getAllParts() {
        List parts = new Vector();
        
        // The result is empty when the PART slot is absent or was skipped at initialize.
        if (getRulebaseList().size() <= INDEX_PART || getRulebaseList().get(INDEX_PART) == null) {
            return parts;
        }

        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_PART);
        
        for (int i = 0; i < rulebase.length; i++) {
            parts.add(((RuleElement) (rulebase[i])).name);
        }
        
        return parts;
    }
    
    
    /**
     * URL of the currently selected rule file; the select methods set it, and read(boolean)
     * fetches it.
     */
    private String url = "";
    /**
     * Builds every rule object. It starts null and must be set with setElementFactory before a
     * rule file is parsed or an undefined SPA or APDP rule is reported.
     */
    protected ProrateRulebaseElementFactory elementFactory;
    
    public XmlRulebaseUrl() {
    }
    
    /**
     * Starts with a chosen rule file URL, so read() can be called without a select step.
     */
    public XmlRulebaseUrl(String in_url) {
        setUrl(in_url);
    }
    
    
    /**
     * Finds the SPA file for a carrier pair that is valid on dateIssue and stores its URL. It
     * returns false when no file fits, and throws when the date cannot be parsed.
     */
    public boolean selectSPA(String carrier, String tkCarrier, String dateIssue) throws ProrateRulebaseException {
        // return true in success, and return false in fail
        if (dateIssue == null || dateIssue.equals("")) {
            return false;
        }

        // Requires that initialize succeeded and that the SPA slot was not skipped.
        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_SPA);


        // rulebase was sorted by rulebase sort feature. Now it's possible to binary search.
        int idx = Arrays.binarySearch(rulebase, new RuleElement("spa", "", "", carrier, tkCarrier, null, null, null, null),
                                      new Comparator() {
                                          // Delegates to RuleElement.compareTo. The search key is
                                          // of kind spa with an empty name, and only carrier and
                                          // tkCarrier are filled in.
                                          public int compare(Object o1, Object o2) {
                                            return ((RuleElement)o1).compareTo((RuleElement)o2);
                                          }
                                      });
        // binarySearch returns a negative insertion point when no entry compares equal, meaning no
        // SPA exists for this carrier pair.
        if (idx < 0) {
            return false;
        }
        // finds first match from head of binary searched block
        for (int i = idx; i >= 0 && ((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier); --i) {
            idx = i;
        }

        Date date = null;
        try {
            // The date is parsed only after the lookup, so a carrier pair with no rules returns
            // false above even when dateIssue is malformed.
            date = dtFormat.parse(dateIssue);
        } catch (ParseException e) {
            throw new ProrateRulebaseException(dateIssue + " : " + "ParseException in selectSPA() :" + e.getMessage(), e);
        }

        // finds rule matches carrier, tkCarrier, and date
        for (int i = idx; i < rulebase.length; ++i) {
            // The run ends at the first entry with another carrier pair. Within the run, the first
            // entry whose date range covers the issue date wins, so the earlier file name takes
            // precedence when ranges overlap.
            if (((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier)) {
                if (((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier, date)) {
                    setUrl(((RuleElement)rulebase[i]).filename);
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }
    
    
    /**
     * Same search as selectSPA, but keyed on carrier alone with an empty tkCarrier.
     */
    public boolean selectAPDP(String carrier, String dateIssue) throws ProrateRulebaseException {
        // return true in success, and return false in fail
        if (dateIssue == null || dateIssue.equals("")) {
            return false;
        }

        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_APDP);

        // rulebase was sorted by rulebase sort feature. Now it's possible to binary search.
        int idx = Arrays.binarySearch(rulebase, new RuleElement("apdp", "", "", carrier, "", null, null, null, null),
                                      new Comparator() {
                                          public int compare(Object o1, Object o2) {
                                            return ((RuleElement)o1).compareTo((RuleElement)o2);
                                          }
                                      });
        if (idx < 0) {
            return false;
        }
        // finds first match from head of binary searched block
        for (int i = idx; i >= 0 && ((RuleElement)rulebase[i]).match("apdp", "", carrier, ""); --i) {
            idx = i;
        }

        Date date = null;
        try {
            date = dtFormat.parse(dateIssue);
        } catch (ParseException e) {
            throw new ProrateRulebaseException(dateIssue + " : " + "ParseException in selectAPDP() :" + e.getMessage(), e);
        }

        // finds rule matches carrier and date
        for (int i = idx; i < rulebase.length; ++i) {
            // As in selectSPA, the first entry in the carrier's run whose date range covers the
            // issue date is selected, and the scan stops at the first entry outside the run.
            if (((RuleElement)rulebase[i]).match("apdp", "", carrier, "")) {
                if (((RuleElement)rulebase[i]).match("apdp", "", carrier, "", date)) {
                    setUrl(((RuleElement)rulebase[i]).filename);
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }
    
    
    /**
     * Selects an EXTF file by name only. A name the binary search cannot find returns false, while
     * a hit that then fails match throws instead.
     */
    public boolean selectEXTF(String extfName) throws ProrateRulebaseException {
        // return true in success, and return false in fail
        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_EXTF);

        // rulebase was sorted by rulebase sort feature. Now it's possible to binary search.
        int idx = Arrays.binarySearch(rulebase, new RuleElement("extf", extfName, "", "", "", null, null, null, null),
                                      new Comparator() {
                                          public int compare(Object o1, Object o2) {
                                            return ((RuleElement)o1).compareTo((RuleElement)o2);
                                          }
                                      });
        if (idx < 0) {
            return false;
        }
        // finds first match from head of binary searched block
        for (int i = idx; i > 0 && ((RuleElement)rulebase[i]).match("extf", extfName, "", ""); --i) {
            idx = i;
        }

        // No date is involved, so any matching entry serves, and the one reached by the walk is
        // taken.
        if (((RuleElement)rulebase[idx]).match("extf", extfName, "", "")) {
            // finds rule matches extf name
            setUrl(((RuleElement)rulebase[idx]).filename);
            return true;
        }
        
        // Reached when the entry found by binarySearch compares equal but does not match the name.
        throw new ProrateRulebaseException(extfName + " : " + "EXTF not found", null);
    }
    
    
    /**
     * Same lookup as selectEXTF, run against the PART slot, with the same split between a false
     * return and an exception.
     */
    public boolean selectPART(String name) throws ProrateRulebaseException {
        // return true in success, and return false in fail
        Object[] rulebase = (Object[]) getRulebaseList().get(INDEX_PART);

        // rulebase was sorted by rulebase sort feature. Now it's possible to binary search.
        int idx = Arrays.binarySearch(rulebase, new RuleElement("part", name, "", "", "", null, null, null, null),
                                      new Comparator() {
                                          public int compare(Object o1, Object o2) {
                                            return ((RuleElement)o1).compareTo((RuleElement)o2);
                                          }
                                      });
        if (idx < 0) {
            return false;
        }
        // finds first match from head of binary searched block
        for (int i = idx; i > 0 && ((RuleElement)rulebase[i]).match("part", name, "", ""); --i) {
            idx = i;
        }

        if (((RuleElement)rulebase[idx]).match("part", name, "", "")) {
            // finds rule matches part name
            setUrl(((RuleElement)rulebase[idx]).filename);
            return true;
        }
        
        throw new ProrateRulebaseException(name + " : " + "PART not found", null);
    }
    
    
    /**
     * Holds nothing of its own to release; each read creates its own HttpClient and request.
     */
    public void close() {}
    
    
    /**
     * Reads the whole selected file, not just its actions. Any failure, already wrapped or not, is
     * wrapped again as a rulebase read error.
     */
    public List read() throws ProrateRulebaseException {
        List rules = null;

        try {
            rules = read(false);
        }
        catch (Exception e) {
            throw new ProrateRulebaseException("rulebase read error", e);
        }

        return rules;
    }
    
    
    /**
     * Fetches getUrl() with a GET and parses the body; the URL must already have been set by a
     * select method or the constructor.
     */
    List read(boolean skipToActions) throws ProrateRulebaseException {
        HttpClient client = new HttpClient();
        HttpMethod getHttpMethod = new GetMethod(getUrl());
        
        try {
            // Execute the method.
            client.executeMethod(getHttpMethod);
            
            // Read the url response as a string.
            String url_response = getHttpMethod.getResponseBodyAsString();
            
            // The body is parsed from a string, so the whole file is held in memory first.
            Reader reader = new StringReader(url_response);
            return read(reader, skipToActions);
        } catch (IOException e) {
            throw new ProrateRulebaseException("IOException in read() :" + e.getMessage(), e);
        }
    }
    
    /**
     * Parses rule XML from any reader without fetching anything; the reader is not closed here.
     */
    public List read(Reader reader) throws ProrateRulebaseException {

        return read(reader, false);
    }
    
    /**
     * For a rule root, loadFromElement wraps the first child's object list in a one-element list,
     * and ret.get(0) unwraps it. A null or empty result is returned as it is.
     */
    List read(Reader reader, boolean skipToActions) throws ProrateRulebaseException {

        List ret = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            // External entities are turned off here too, as in the header scan.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(reader);
            
            ret = loadFromElement(doc.getRootElement(), skipToActions);

            // null comes from a root element with an unknown name; an empty list comes, for
            // example, from a rule element with no child elements.
            if (ret == null || ret.size() == 0) {
                return ret;
            }
            ret = (List) ret.get(0);
        } catch (IOException e) {
            throw new ProrateRulebaseException("IOException in read(" +
                                                reader.toString() + ") :" + e.getMessage(), e);
        } catch(JDOMException e) {
            throw new ProrateRulebaseException("JDOMException in read(" +
                                                reader.toString() + ") :" + e.getMessage(), e);
        } catch(Exception e) {
            // This catch also wraps ProrateRulebaseException from the builders, and runtime errors
            // such as a number attribute that does not parse.
            throw new ProrateRulebaseException("Exception in read(" +
                                                reader.toString() + ") :" + e.getMessage(), e);
        }

        return ret;
    }
    
    
    /**
     * Selects the SPA or APDP file for the carrier data, then reads it. When nothing fits, it
     * returns a one-element list holding an error object with code 8 instead of throwing. For
     * example, SPA with carrier C, tkCarrier T and date D gives the message Apply_SPA(C,T,D):
     * undefined SPA rule.
     */
    public List read(boolean isSPA, String carrier, String tkCarrier, String issueDate, boolean skipToActions) throws ProrateRulebaseException {
        List rules = new Vector();
        
        if (isSPA) {
            if (!selectSPA(carrier, tkCarrier, issueDate)) {
                String str = "Apply_SPA(";
                str += carrier;
                str += ",";
                str += tkCarrier;
                str += ",";
                str += issueDate;
                str += ")";
                str += ": undefined SPA rule";
                ProrateRulebaseElement pobj = elementFactory.makeErrorObject(8, str, "");
                rules.add(pobj);
                return rules;
            }
        }
        else {
            if (!selectAPDP(carrier, issueDate)) {
                String str = "Apply_APDP(";
                str += carrier;
                str += ",";
                str += issueDate;
                str += ")";
                str += ": undefined APDP rule";
                ProrateRulebaseElement pobj = elementFactory.makeErrorObject(8, str, "");
                rules.add(pobj);
                return rules;
            }
        }
        // Replaces the empty list with the parsed rule objects; skipToActions keeps only the
        // actions part below the top rule kind element, as loadFromElement implements.
        rules = read(skipToActions);
        
        return rules;
    }
    
    
    /**
     * Converts an element bottom-up: each child element becomes a List first, then createElement
     * builds this element's List from those lists in document order.
     */
    List loadFromElement(Element element, boolean skipToActions) throws ProrateRulebaseException {

        List children = new Vector();
        List child = null;

        Iterator i = element.getChildren().iterator();

        while (i.hasNext()) {
            Element childElement = (Element) i.next();
            // name is this element's own name, not the child's, so the checks below decide how
            // this element treats its children.
            String name = element.getName();

            // A rule element converts only its first child element and returns at once, so any
            // further children are never read.
            if (name.equals("rule")) {
                child = loadFromElement(childElement, skipToActions);
                children.add(child);
                return createElement(element, children);
            }
            // With skipToActions, a spa, apdp, part or extf element keeps only its actions
            // children, dropping common and any other sibling.
            if (name.equals("spa") || name.equals("apdp") || name.equals("part") || name.equals("extf")) {
                if (skipToActions) {
                    String childName = childElement.getName();
                    if (!childName.equals("actions")) {
                        continue;
                    }
                }
            }
            // Skipping applies only directly below the rule kind element; deeper levels are always
            // converted whole.
            child = loadFromElement(childElement, false);
            children.add(child);
        }
        return createElement(element, children);
    }
    
    /**
     * Maps one element to its List. Leaf and operator elements yield one ProrateRulebaseElement in
     * a one-element list. Grouping elements such as then, else, rows and cols pass the children's
     * lists through unchanged so their parent can unpack them. spa, apdp, extf, part, common and
     * actions flatten into a header object followed by all their contents.
     */
    List createElement(Element element, List children) throws ProrateRulebaseException {
        String name = element.getName();
        List ret;
        
        // For rule, the result is a list holding the first child's list, which read(Reader,
        // boolean) unwraps.
        if (name.equals("rule")) {
            ret = children;
        } else if (name.equals("spa") || name.equals("apdp") || name.equals("extf") || name.equals("part")) {
            ret = createNop(name, element, children);
        } else if (name.equals("common") || name.equals("actions")) {
            ret = createNop(name, element, children);
        } else if (name.equals("extf-args")) {
            // extf要素下のextf-argsの各Retの0番目のObjectをつめなおして返す。
            List childrenList = new Vector();
            // Each child is an extf-arg result, a one-element list holding a Set object, so this
            // yields a flat list of Set objects.
            for (int i = 0; i < children.size(); i++) {
                List child = (List)(children.get(i));
                Object obj = child.get(0);
                childrenList.add(obj);
            }
            ret = childrenList;
        } else if (name.equals("extf-arg")) {
            // createVar reads the name attribute before setAttribute overwrites it with Set, so
            // this order matters. The result is a Set call whose single argument is the variable
            // named by the extf-arg, and the element in the JDOM tree is changed in place.
            List varsList = createVar(element, children);
            List childrenList = new Vector();
            childrenList.add(varsList);
            element.setAttribute("name", "Set");
            ret = createFunc(element, childrenList);
        } else if (name.equals("if")) {
            ret = createIf(element, children);
        } else if (name.equals("then")) {
            ret = children;
        } else if (name.equals("else")) {
            ret = children;
        } else if (name.equals("switch")) {
            ret = createSwitch(element, children);
        } else if (name.equals("case-vars")) {
            ret = children;
        } else if (name.equals("branch")) {
            ret = createBranch(element, children);
        } else if (name.equals("branch-condition")) {
            ret = children;
        } else if (name.equals("case")) {
            ret = createCase(element, children);
        } else if (name.equals("table")) {
            ret = createTable(element, children);
        } else if (name.equals("table-vars")) {
            ret = children;
        } else if (name.equals("table-conditions")) {
            ret = children;
        } else if (name.equals("rows")) {
            ret = children;
        } else if (name.equals("cols")) {
            ret = children;
        } else if (name.equals("amount-table")) {
            ret = children;
        } else if (name.equals("action-statement")) {
            ret = createStatement(element, children);
        } else if (name.equals("judge-statement")) {
            ret = createStatement(element, children);
        } else if (name.equals("set")) {
            ret = createFunc(element, children);
        } else if (name.equals("end")) {
            ret = createEnd(element, children);
        } else if (name.equals("return")) {
            ret = createReturn(element, children);
        } else if (name.equals("partcall")) {
            ret = createPartcall(element, children);
        } else if (name.equals("percent")) {
            ret = createPercent(element, children);
        } else if (name.equals("amount")) {
            ret = createAmount(element, children);
        } else if (name.equals("funcall")) {
            ret = createFunc(element, children);
        } else if (name.equals("and")) {
            ret = createAnd(element, children);
        } else if (name.equals("or")) {
            ret = createOr(element, children);
        } else if (name.equals("judge")) {
            ret = createJudge(element, children);
        } else if (name.equals("multival")) {
            ret = createMultival(element, children);
        } else if (name.equals("interval")) {
            ret = createInterval(element, children);
        } else if (name.equals("variable")) {
            ret = createVar(element, children);
        } else if (name.equals("true")) {
            ret = createTrue(element, children);
        } else if (name.equals("false")) {
            ret = createFalse(element, children);
        } else if (name.equals("number")) {
            ret = createNumber(element, children);
        } else if (name.equals("date")) {
            ret = createDate(element, children);
        } else if (name.equals("string")) {
            ret = createString(element, children);
        } else if (name.equals("path")) {
            ret = createPath(element, children);
        } else {
            // unknown element name
            return null;
        }
        // Names not listed above never reach this return; they yield null, which the parent then
        // receives as that child's entry.
        return ret;
    }
    
    /**
     * Makes the header object for spa, apdp, extf, part, common or actions, then appends every
     * object from every child list, flattening one level. For example, an actions element with two
     * statement children gives [actions header, statement 1, statement 2].
     */
    List createNop(String name, Element element, List children) {
        ProrateRulebaseElement ret = null;
        if (name.equals("spa")) {
            // Codes are 257 for spa, 258 apdp, 263 extf, 264 part, 260 common and 261 actions. The
            // argument slots are reused: extf and part put their name where spa puts carrier, and
            // extf's type goes in the fifth slot.
            ret = elementFactory.makeNopObject((short) 257, 
                element.getAttributeValue("carrier"),
                element.getAttributeValue("tkCarrier"),
                element.getAttributeValue("validStart"),
                element.getAttributeValue("validEnd"), 
                "",
                element.getAttributeValue("comment"));
        }
        else if (name.equals("apdp")) {
            ret = elementFactory.makeNopObject((short) 258, 
                element.getAttributeValue("carrier"),
                "",
                element.getAttributeValue("validStart"),
                element.getAttributeValue("validEnd"), 
                "",
                element.getAttributeValue("comment"));
        }
        else if (name.equals("extf")) {
            ret = elementFactory.makeNopObject((short) 263, 
                element.getAttributeValue("name"),
                "",
                "",
                "",
                element.getAttributeValue("type"),
                element.getAttributeValue("comment"));
        }
        else if (name.equals("part")) {
            ret = elementFactory.makeNopObject((short) 264, 
                element.getAttributeValue("name"),
                "",
                "",
                "",
                "",
                element.getAttributeValue("comment"));
        }
        else if (name.equals("common")) {
            ret = elementFactory.makeNopObject((short) 260, 
                "",
                "",
                "",
                "",
                "",
                "");
        }
        else if (name.equals("actions")) {
            ret = elementFactory.makeNopObject((short) 261, 
                "",
                "",
                "",
                "",
                "",
                "");
        }


        List retList = new Vector();
        // Any other name leaves ret null, so only the children's objects are returned.
        if (ret != null) {
            retList.add(ret);
        }
        Iterator i = children.iterator();
        while (i.hasNext()) {
            List list = (List) i.next();
            Iterator j = list.iterator();
            while (j.hasNext()) {
                Object pobj = j.next();
                retList.add(pobj);
            }
        }

        return retList;
    }
    
    /**
     * An end element has no content; only its comment is used.
     */
    List createEnd(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeEndObject(comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Needs three children in order: a condition, then, and else. The condition's list is passed
     * whole as tests, while the then and else lists are unpacked to one object per statement. A
     * missing else child makes get(2) throw IndexOutOfBoundsException.
     */
    List createIf(Element element, List children) {
        List tests = (List) children.get(0);
        List thens = new Vector();
        List thensPre = ((List) children.get(1));
        Iterator i = thensPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            thens.add(pobj);
        }
        List elses = new Vector();
        List elsesPre = ((List) children.get(2));
        Iterator elsesIt = elsesPre.iterator();
        while (elsesIt.hasNext()) {
            Object pobj = ((List) elsesIt.next()).get(0);
            elses.add(pobj);
        }
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeTestObject(tests, thens, elses, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Each child contributes its single object as one operand, in document order.
     */
    List createAnd(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            args.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makeAndObject(args, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Same unpacking as createAnd, built into an or object.
     */
    List createOr(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            args.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makeOrObject(args, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Same unpacking again; each child's object becomes one argument of the judge object.
     */
    List createJudge(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            args.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makeJudgeObject(args, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * The first child, case-vars, supplies the switched values, and every later child, normally a
     * branch, supplies one object in branchacts. Null or empty child lists are passed over, so
     * children [case-vars, branch, branch] give two branch objects.
     */
    List createSwitch(Element element, List children) {
        List args = new Vector();
        List argsPre = ((List) children.get(0));
        Iterator i = argsPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            args.add(pobj);
        }
        String comment = element.getAttributeValue("comment");
        List branchacts = new Vector();
        boolean first = true;
        Iterator childrenIt = children.iterator();
        while (childrenIt.hasNext()) {
            List list = (List) childrenIt.next();
            if (list != null && list.size() >= 1) {
                Object pobj = list.get(0);
                if (!first) {
                    branchacts.add(pobj);
                }
            }
            first = false;
        }
        ProrateRulebaseElement ret = elementFactory.makeSwitchObject(args, branchacts, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * The first child, branch-condition, gives the case values, and every later child becomes one
     * action, in document order.
     */
    List createBranch(Element element, List children) {
        List branches = new Vector();
        List branchesPre = ((List) children.get(0));
        Iterator i = branchesPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            branches.add(pobj);
        }
        String comment = element.getAttributeValue("comment");
        List actions = new Vector();
        boolean first = true;
        Iterator childrenIt = children.iterator();
        while (childrenIt.hasNext()) {
            Object pobj = ((List) childrenIt.next()).get(0);
            if (!first) {
                actions.add(pobj);
            }
            first = false;
        }
        ProrateRulebaseElement ret = elementFactory.makeBranchObject(branches, actions, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Collects each child's object as one value of the case.
     */
    List createCase(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List values = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            values.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makeCaseObject(values, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    

    /**
     * true and false elements ignore their children; only the comment is read.
     */
    List createTrue(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeBoolObject(true, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    
    List createFalse(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeBoolObject(false, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    

    /**
     * Wraps the first child's object as the returned value; any further children are ignored.
     */
    List createReturn(Element element, List children) {
        ProrateRulebaseElement value = (ProrateRulebaseElement) ((List) children.get(0)).get(0);
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeReturnObject(value, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Records only the name attribute of the called part; child elements are not read.
     */
    List createPartcall(Element element, List children) throws ProrateRulebaseException {
        String name = element.getAttributeValue("name");
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makePartcallObject(name, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Each child's object becomes one of the values, in document order.
     */
    List createMultival(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List values = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            values.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makeMultivalObject(values, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Expects the low bound as the first child and the high bound as the second.
     */
    List createInterval(Element element, List children) {
        ProrateRulebaseElement lowvalue = (ProrateRulebaseElement) ((List) children.get(0)).get(0);
        ProrateRulebaseElement highvalue = (ProrateRulebaseElement) ((List) children.get(1)).get(0);
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeIntervalObject(lowvalue, highvalue, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * value is parsed with Double.valueOf, so 1250.5 becomes 1250.5. A missing attribute or
     * non-numeric text throws a runtime exception, which read turns into ProrateRulebaseException.
     */
    List createAmount(Element element, List children) {
        String currency = element.getAttributeValue("currency");
        String valueStr = element.getAttributeValue("value");
        double value = (Double.valueOf(valueStr)).doubleValue();
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makeAmountObject(currency, value, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * The percentage comes from the number attribute and the base amount from the first child; 10
     * stays 10 and is not scaled to 0.1 here.
     */
    List createPercent(Element element, List children) {
        ProrateRulebaseElement amount = (ProrateRulebaseElement) ((List) children.get(0)).get(0);
        String percentStr = element.getAttributeValue("number");
        double percent = (Double.valueOf(percentStr)).doubleValue();
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = elementFactory.makePercentObject(percent, amount, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Maps a variable name to a fixed code; the name attribute must be present, and it is matched
     * exactly, including case.
     */
    List createVar(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String name = element.getAttributeValue("name");
        short regist = 0;
        
        if (name.equals("$ENDORSE")) {
            regist = 1025;
        } else if (name.equals("$RESTRICT")) {
            regist = 1026;
        } else if (name.equals("$ORIGIN")) {
            regist = 1027;
        } else if (name.equals("$DEST")) {
            regist = 1028;
        } else if (name.equals("$ISSUE-DATE")) {
            regist = 1029;
        } else if (name.equals("$ISSUE-BY")) {
            regist = 1030;
        } else if (name.equals("$ISSUE-PLACE")) {
            regist = 1031;
        } else if (name.equals("$MULTI-PATH")) {
            regist = 1032;
        } else if (name.equals("$FC-FROM")) {
            regist = 1033;
        } else if (name.equals("$FC-TO")) {
            regist = 1034;
        } else if (name.equals("$FC-PATH")) {
            regist = 1035;
        } else if (name.equals("$ISSUE-COUNTRY")) {
            regist = 1036;
        } else if (name.equals("$ISSUE-AREA")) {
            regist = 1037;
        } else if (name.equals("$ISSUE-AGENT")) {
            regist = 1038;
        } else if (name.equals("$TOURCODE")) {
            regist = 1039;
        } else if (name.equals("$FROM")) {
            regist = 1153;
        } else if (name.equals("$TO")) {
            regist = 1154;
        } else if (name.equals("$F-BASIS")) {
            regist = 1155;
        } else if (name.equals("$TKDESIGN")) {
            regist = 1156;
        } else if (name.equals("$F-BASIS-ALL")) {
            regist = 1157;
        } else if (name.equals("$CARRIER")) {
            regist = 1158;
        } else if (name.equals("$FLIGHT")) {
            regist = 1159;
        } else if (name.equals("$CLASS")) {
            regist = 1160;
        } else if (name.equals("$DATE")) {
            regist = 1161;
        } else if (name.equals("$PATH")) {
            regist = 1162;
        } else if (name.equals("$ROUTE")) {
            regist = 1163;
        } else if (name.equals("$FROM-A")) {
            // Each name ending in -A takes the plain name's code plus 64: $FROM is 1153 and
            // $FROM-A is 1217, $ROUTE is 1163 and $ROUTE-A is 1227.
            regist = 1217;
        } else if (name.equals("$TO-A")) {
            regist = 1218;
        } else if (name.equals("$F-BASIS-A")) {
            regist = 1219;
        } else if (name.equals("$TKDESIGN-A")) {
            regist = 1220;
        } else if (name.equals("$F-BASIS-ALL-A")) {
            regist = 1221;
        } else if (name.equals("$CARRIER-A")) {
            regist = 1222;
        } else if (name.equals("$FLIGHT-A")) {
            regist = 1223;
        } else if (name.equals("$CLASS-A")) {
            regist = 1224;
        } else if (name.equals("$DATE-A")) {
            regist = 1225;
        } else if (name.equals("$PATH-A")) {
            regist = 1226;
        } else if (name.equals("$ROUTE-A")) {
            regist = 1227;
        } else if (name.equals("$DISCOUNT")) {
            regist = 1281;
        } else {
            // user-defined variable
            regist = 1536;
        }
        
        ProrateRulebaseElement ret = null;
        // Predefined variables are passed by code alone. Only user-defined ones keep their name,
        // since they all share code 1536. For example, $ORIGIN gives code 1027 with no name, and
        // $myTotal gives 1536 with its name.
        if (regist == 1536) {
            ret = elementFactory.makeVarAutoObject(regist, name, comment);
        }
        else {
            ret = elementFactory.makeVarObject(regist, comment);
        }

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    
    /**
     * Maps the name attribute to a built-in function code, or treats it as an external function;
     * funcall, set and extf-arg elements all come through here.
     */
    List createFunc(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String name = element.getAttributeValue("name");
        short regist = 0;
        
        // Names are matched exactly and case-sensitively, so Pfm gives 2049 but pfm falls through
        // to the external case.
        if (name.equals("Set")) {
            regist = 291;
        } else if (name.equals("=")) {
            regist = 305;
        } else if (name.equals("!=")) {
            regist = 306;
        } else if (name.equals(">=")) {
            regist = 307;
        } else if (name.equals("Pfm")) {
            regist = 2049;
        } else if (name.equals("Pfm_max")) {
            regist = 2050;
        } else if (name.equals("Srp")) {
            regist = 2051;
        } else if (name.equals("Np")) {
            regist = 2052;
        } else if (name.equals("Apply_discount")) {
            regist = 2053;
        } else if (name.equals("Country")) {
            regist = 2054;
        } else if (name.equals("Area")) {
            regist = 2055;
        } else if (name.equals("Route")) {
            regist = 2056;
        } else if (name.equals("Via")) {
            regist = 2057;
        } else if (name.equals("Via_country")) {
            regist = 2058;
        } else if (name.equals("Gateway")) {
            regist = 2059;
        } else if (name.equals("Gateway_country")) {
            regist = 2060;
        } else if (name.equals("RoundTheWorld_p")) {
            regist = 2061;
        } else if (name.equals("Mileage_p")) {
            regist = 2062;
        } else if (name.equals("Route_p")) {
            regist = 2063;
        } else if (name.equals("Sidetrip_p")) {
            regist = 2064;
        } else if (name.equals("No_amount_p")) {
            regist = 2065;
        } else if (name.equals("Special_fare_p")) {
            regist = 2066;
        } else if (name.equals("Promotional_fare_p")) {
            regist = 2067;
        } else if (name.equals("Normal_fare_p")) {
            regist = 2068;
        } else if (name.equals("Tax_divid")) {
            regist = 2069;
        } else if (name.equals("Via_area")) {
            regist = 2070;
        } else if (name.equals("Discount")) {
            regist = 2071;
        } else if (name.equals("Bi_proviso")) {
            regist = 2072;
        } else if (name.equals("Multipath_amt")) {
            regist = 2073;
        } else if (name.equals("Uncertain")) {
            regist = 2074;
        } else if (name.equals("Number_p")) {
            regist = 2075;
        } else if (name.equals("Date_p")) {
            regist = 2076;
        } else if (name.equals("String_p")) {
            regist = 2077;
        } else if (name.equals("Amount_p")) {
            regist = 2078;
        } else if (name.equals("Path_p")) {
            regist = 2079;
        } else if (name.equals("Error")) {
            regist = 2080;
        } else if (name.equals("Within")) {
            regist = 2081;
        } else if (name.equals("Within_country")) {
            regist = 2082;
        } else if (name.equals("Within_area")) {
            regist = 2083;
        } else if (name.equals("Intl_sector_p")) {
            regist = 2084;
        } else if (name.equals("Between")) {
            regist = 2085;
        } else if (name.equals("Between_country")) {
            regist = 2086;
        } else if (name.equals("Between_area")) {
            regist = 2087;
        } else if (name.equals("Between_PC")) {
            regist = 2088;
        } else if (name.equals("Between_PA")) {
            regist = 2089;
        } else if (name.equals("Between_CA")) {
            regist = 2090;
        } else if (name.equals("Exclusive")) {
            regist = 2091;
        } else if (name.equals("Another")) {
            regist = 2092;
        } else if (name.equals("High_spa")) {
            regist = 2093;
        } else if (name.equals("Low_spa")) {
            regist = 2094;
        } else if (name.equals("High_spa_fix")) {
            regist = 2095;
        } else if (name.equals("Low_spa_fix")) {
            regist = 2096;
        } else if (name.equals("Net")) {
            regist = 2097;
        } else if (name.equals("Srp_fix")) {
            regist = 2098;
        } else if (name.equals("Sia")) {
            regist = 2099;
        } else if (name.equals("Apply_spa")) {
            // Apply_spa and Apply_apdp skip the argument list entirely; their carrier data comes
            // from attributes instead.
            return createApply(true, element, children);
        } else if (name.equals("Apply_apdp")) {
            return createApply(false, element, children);
        } else {
            // not a built-in function: handled as an external function
            regist = 2559;
        }

        // Each child contributes its single object as one argument, in document order.
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            args.add(pobj);
        }
        ProrateRulebaseElement ret = null;
        if (regist == 2559) {

            // Parent Elementのnameをparentnameにつめる。
            Element parent = element.getParentElement();
            String parentName = parent.getName();

            ret = elementFactory.makeExternObject(name, parentName, args, comment);
        }
        else {
            ret = elementFactory.makeFuncObject(regist, args, comment);
        }


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Children are not read. The carrier and tkCarrier attributes name the rule to apply, and
     * tkCarrier is read even for APDP.
     */
    List createApply(boolean isSPA, Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String carrier = element.getAttributeValue("carrier");
        String tkCarrier = element.getAttributeValue("tkCarrier");
        ProrateRulebaseElement ret = elementFactory.makeApplyObject(isSPA, 
                                                                    carrier, 
                                                                    tkCarrier,
                                                                    comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    /**
     * value is parsed as a double, as in createAmount, with the same runtime exceptions for
     * missing or non-numeric text.
     */
    List createNumber(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String valueStr = element.getAttributeValue("value");
        double value = (Double.valueOf(valueStr)).doubleValue();
        ProrateRulebaseElement ret = elementFactory.makeNumberObject(value, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Month and day only, with no year; each is parsed as an int and cast to short, so month 03
     * gives 3.
     */
    List createDate(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String monthStr = element.getAttributeValue("month");
        short month = (short) (Integer.parseInt(monthStr));
        String dayStr = element.getAttributeValue("day");
        short day = (short) (Integer.parseInt(dayStr));
        ProrateRulebaseElement ret = elementFactory.makeDateObject(month, day, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * value is passed as read, and is null when the attribute is missing.
     */
    List createString(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String value = element.getAttributeValue("value");
        ProrateRulebaseElement ret = elementFactory.makeStringObject(value, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * The path points are the children's objects in document order.
     */
    List createPath(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List value = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            value.add(pobj);
        }
        ProrateRulebaseElement ret = elementFactory.makePathObject(value, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Expects three children: table-vars, table-conditions and amount-table. Variables and
     * condition lists are split into row and column axes by count. With two or more, the first is
     * rows and the second columns; with one, it is the columns and rows stay null. Entries past
     * the second are ignored.
     */
    List createTable(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        List vars = new Vector();
        List varsPre = ((List) children.get(0));
        Iterator i = varsPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List) i.next()).get(0);
            vars.add(pobj);
        }
        List conds = new Vector();
        List condsPre = ((List) children.get(1));
        Iterator condsIt = condsPre.iterator();
        while (condsIt.hasNext()) {
            // Each entry is the result of a rows or cols element, a list of one-element lists.
            // Empty ones are dropped before counting, so a non-empty rows list next to an empty
            // cols list ends up as the columns.
            List list = (List) condsIt.next();
            if (list != null && list.size() >= 1) {
                List objList = new Vector();
                for (int j = 0; j < list.size(); j++) {
                    Object pobj = ((List) list.get(j)).get(0);
                    objList.add(pobj);
                }
                conds.add(objList);
            }
        }
        List tbls = new Vector();
        List tblsPre = ((List) children.get(2));
        Iterator tblsIt = tblsPre.iterator();
        while (tblsIt.hasNext()) {
            // Table cells: one object per amount-table child, in document order.
            Object pobj = ((List) tblsIt.next()).get(0);
            tbls.add(pobj);
        }

        ProrateRulebaseElement prows = null;
        ProrateRulebaseElement pcols = null;
        List rows = null;
        List cols = null;

        if (vars.size() > 1) {
            prows = (ProrateRulebaseElement) vars.get(0);
            pcols = (ProrateRulebaseElement) vars.get(1);
        }
        else if (vars.size() == 1) {
            pcols = (ProrateRulebaseElement) vars.get(0);
        }

        if (conds.size() > 1) {
            rows = new Vector();
            cols = new Vector();
            List rowsPre = (List) conds.get(0);
            Iterator rowsIt = rowsPre.iterator();
            while (rowsIt.hasNext()) {
                Object pobj = rowsIt.next();
                rows.add(pobj);
            }
            List colsPre = (List) conds.get(1);
            Iterator colsIt = colsPre.iterator();
            while (colsIt.hasNext()) {
                Object pobj = colsIt.next();
                cols.add(pobj);
            }
        }
        else if (conds.size() == 1) {
            cols = new Vector();
            List colsPre = (List) conds.get(0);
            Iterator colsIt = colsPre.iterator();
            while (colsIt.hasNext()) {
                Object pobj = colsIt.next();
                cols.add(pobj);
            }
        }


        ProrateRulebaseElement ret =
            elementFactory.makeTableObject(prows, pcols, rows, cols, tbls, comment);


        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    /**
     * Passes the child's object through and sets the statement's comment on it, replacing any
     * comment the child had; a missing comment attribute passes null.
     */
    List createStatement(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        ProrateRulebaseElement ret = (ProrateRulebaseElement) ((List) children.get(0)).get(0);
        ret.setComment(comment);
        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    
    /**
     * Sets the file that read(boolean) fetches; the select methods call it with a full file URL.
     */
    public void setUrl(String theUrl) {
        url = theUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * One factory builds every rule object for this instance, so it must be set before any parse.
     */
    public void setElementFactory(ProrateRulebaseElementFactory theFactory) {
        elementFactory = theFactory;
    }

    public ProrateRulebaseElementFactory getElementFactory() {
        return elementFactory;
    }
    
}
