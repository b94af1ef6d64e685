/*
 * Indexes XML proration rule files found under a rule directory, and turns one selected file into
 * a tree of rule objects built by a pluggable factory. The static initialize scans four
 * subdirectories in a fixed order and reads only the head of each file with a SAX handler. It
 * stores one array of RuleElement entries per kind, in file-name order, in the class-wide
 * rulebaseList. Instances then pick a file with selectSPA, selectAPDP, selectEXTF or selectPART,
 * which record its path in filename, and read parses that file with JDOM. loadFromElement walks
 * the XML tree bottom up and createElement maps each element name to a factory call, so every
 * level returns a List that its parent unwraps or splices. initialize must run before any select,
 * and setElementFactory must be called before any read.
 */
package jp.quadevex.gnp.rulebase.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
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

import jp.quadevex.gnp.prorate.export.Prorate;
import jp.quadevex.gnp.rulebase.ProrateRulebase;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElementFactory;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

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
 * XmlRulebase 
 */
public class XmlRulebase implements ProrateRulebase, Serializable {
    private static final long serialVersionUID = 1L;

    // path name of proration service rulebase subdirectories
    static final String SPA_DIR  = "spa";
    /**
     * Subdirectory names under the rule root; ruleInstall joins root, the platform file separator
     * and one of these, e.g. root "/r" with separator "/" gives "/r/apdp".
     */
    static final String APDP_DIR = "apdp";
    static final String EXTF_DIR = "extf";
    static final String PART_DIR = "part";

    // file extension of proration service rulebase sbufiles
    static final String SPA_EXTENT  = ".xml";
    static final String APDP_EXTENT = ".xml";
    static final String EXTF_EXTENT = ".xml";
    static final String PART_EXTENT = ".xml";

    // index for rulebase kind
    public static final int INDEX_SPA  = 0;
    /**
     * Positions of each kind's array in rulebaseList; they hold only because initialize installs
     * the kinds in this same order and adds a null slot for a skipped kind.
     */
    public static final int INDEX_APDP = 1;
    public static final int INDEX_EXTF = 2;
    public static final int INDEX_PART = 3;

    // resident proration service rulebase list (class variable)
    static List rulebaseList = null;
    /**
     * Kinds listed here, as Integer values of the INDEX_ constants, get a null slot instead of
     * being read from disk. initialize calls contains on this list without a null check, so a list
     * must be set before the first initialize. Like rulebaseList it is static and shared by every
     * instance.
     */
    static List skipInitializeList = null;

    // data format for SPA/APDP rule valid date (per instance: SimpleDateFormat is not thread-safe)
    DateFormat dtFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * additional properties InputStream
     */
    private static InputStream additionalPropertiesInputStream = null;

    // rule attributes of the EXTF file being scanned, thrown when its extf-args end
    static RuleFoundException ruleFoundException = null;

    // argument names collected from extf-arg elements
    static List extfArgs = null;

    /** 
     * Initialize
     */
    public static synchronized void initialize() throws Exception {
        // Builds the class-wide index once; later calls return at once while rulebaseList is
        // non-null, and synchronized keeps two threads from building it at the same time.
        System.err.println("XmlRulebase.initialize()");
        if (getRulebaseList() != null) {
            System.err.println("XmlRulebase.initialize(): rulebaseList != null");
            return;	// already initialized
        }
        System.err.println("XmlRulebase.initialize(): rulebaseList == null");

        // get rulesets
        // collect rulefiles and sort them by name
        String ruleDir = null;
        // The rule root comes from the GNP_RULE_DIR system property when set; a properties file is
        // consulted only when it is absent.
        try {
            ruleDir = System.getProperty("GNP_RULE_DIR");
            System.err.println("XmlRulebase.initialize(): GNP_RULE_DIR, ruleDir = " + ruleDir);
            
            if (ruleDir == null) {
                String propertyFileName =  System.getProperty("PRORATE_PROPERTY_FILE");
                // Without PRORATE_PROPERTY_FILE the default is .prorate.properties in the user's
                // home directory.
                if (propertyFileName == null) {
                    // if PRORATE_PROPERTY_FILE is not set
                    propertyFileName = System.getProperty("user.home");
                    propertyFileName += System.getProperty("file.separator");
                    propertyFileName += ".prorate.properties";

                    // System property file name processing for GNP Win
                    String separator = System.getProperty("file.separator");
                    if (separator != null && separator.equals("\\")) {
                        String homeDir = System.getProperty("user.home");
                        System.err.println("user.home = " + homeDir);
                        System.err.println("file.separator = " + separator);        
                        propertyFileName = homeDir + separator + "prorate.properties";
                        System.err.println("WIN: propertyFileName = " + propertyFileName);        
                    }
                }

                InputStream propertyFile = null;
                // A file that cannot be opened is not an error here; the null stream switches the
                // lookup to the bundled resource below.
                try {
                    propertyFile = new FileInputStream(propertyFileName);
                } catch (FileNotFoundException e) {
                    propertyFile = null;
                }
                System.err.println("propertyFileName = " + propertyFileName + ", propertyFile = " + propertyFile);
                InputStream is = null;
                if (propertyFile == null) {
                    // Falls back to the prorate.properties resource on the class path of the
                    // loader that loaded Prorate.
                    ClassLoader loader = Prorate.class.getClassLoader();
                    is = loader.getResourceAsStream("jp/quadevex/gnp/prorate.properties");
                }
                else {
                    is = propertyFile;
                }

                Properties properties = new Properties();
                try {
                    // Closes whichever stream was loaded, file or resource, once its entries are
                    // in properties.
                    properties.load(is);
                    is.close();
                } catch (IOException eProperty) {
                    System.err.println("IOException in XmlRulebase.initialize():" + eProperty.getMessage());
                    throw new ProrateRulebaseException("IOException in XmlRulebase.initialize() in reading jp/quadevex/gnp/prorate.properties: " + eProperty.getMessage(), eProperty);            
                }
                
                // Entries from the stream set by setAdditionalPropertiesInputStream are loaded on
                // top, so a key it repeats, such as GNP_RULE_DIR, replaces the value from the
                // first file. The stream is read only here, so it must be set before the first
                // initialize to have any effect.
                if (XmlRulebase.getAdditionalPropertiesInputStream() != null) {
                    try {
                        properties.load(XmlRulebase.getAdditionalPropertiesInputStream());
                    } catch (IOException eAdditionalProperty) {
                        throw new ProrateRulebaseException("IOException in XmlRulebase.initialize() in reading additional property file: " + eAdditionalProperty.getMessage(), eAdditionalProperty);                                                
                    }
                }

                // Falls back to /usr/local/gnp/rulebase when no loaded file sets the key.
                ruleDir = properties.getProperty("GNP_RULE_DIR", "/usr/local/gnp/rulebase");
            }
        
            System.err.println("XmlRulebase.initialize(): ruleDir = " + ruleDir);

            // The list is published before installing because ruleInstall appends to it; each kind
            // that succeeds or is skipped adds one slot, keeping slot positions equal to the
            // INDEX_ constants.
            setRulebaseList(new Vector());    

            // contains autoboxes the int index, so the skip list must hold Integer values to
            // match.
            if (getSkipInitializeList().contains(INDEX_SPA)) {
                getRulebaseList().add(null);
            }
            else {
                // A false return means the subdirectory could not be listed, e.g. it does not
                // exist, and it turns into a failure of the whole initialization.
                if (!ruleInstall("spa", ruleDir, SPA_DIR, INDEX_SPA, SPA_EXTENT, (short) 257)) {
                    throw new Exception("proration service SPA rulebase initialization failed");
                }
            }

            if (getSkipInitializeList().contains(INDEX_APDP)) {
                getRulebaseList().add(null);
            }
            else {
                if (!ruleInstall("apdp", ruleDir, APDP_DIR, INDEX_APDP, APDP_EXTENT, (short) 258)) {
                    throw new Exception("proration service APDP rulebase initialization failed");
                }
            }

            if (getSkipInitializeList().contains(INDEX_EXTF)) {
                getRulebaseList().add(null);
            }
            else {
                if (!ruleInstall("extf", ruleDir, EXTF_DIR, INDEX_EXTF, EXTF_EXTENT, (short) 263)) {
                    throw new Exception("proration service EXTF rulebase initialization failed");
                }
            }

            if (getSkipInitializeList().contains(INDEX_PART)) {
                getRulebaseList().add(null);
            }
            else {
                if (!ruleInstall("part", ruleDir, PART_DIR, INDEX_PART, PART_EXTENT, (short) 264)) {
                    throw new Exception("proration service PART rulebase initialization failed");
                }
            }
        }
        catch (AccessControlException e) {
            // When the security manager denies a property or file access, initialization ends
            // quietly: the list built so far, possibly with fewer than four slots, or a new empty
            // one stays in place, and later calls treat the class as initialized.
            if (getRulebaseList() == null) {
            	setRulebaseList(new Vector());
            }
        }
        catch (Exception e) {
            // a failed install leaves no partial list, so the next call installs again
            setRulebaseList(null);
            throw e;
        }
    }
	
    /** 
     * The ruleInstall method.
     * @param rule
     * @param root
     * @param dir
     * @param index
     * @param extent
     * @param regist
     * @return <code>false</code> if the directory cannot be listed, else <code>true</code>.
     * @exception ProrateRulebaseException
     */
    static boolean ruleInstall(String rule, String root, String dir, int index, String extent, short regist) throws ProrateRulebaseException {
        // create argument directory name
        String dirName = root + System.getProperty("file.separator") + dir;

        // create Java File object
        File directory = new File(dirName);

        // list filenames in the argument directory
        String ruleFiles[] = directory.list();
        // File.list gives null when the path cannot be listed as a directory; an empty directory
        // instead gives a zero-length array and installs an empty rulebase for the kind.
        if (ruleFiles == null) {
            return false;        // no rule directory
        }

        // sort rulefiles by name
        Arrays.sort(ruleFiles);

        // For each accepted file only the rule element's attributes are read, turned into a
        // RuleElement holding the file's full path, and collected. The entries keep the sorted
        // file-name order, and Arrays.binarySearch in the select methods needs that order to agree
        // with RuleElement.compareTo, so file names must sort the same way as their rule keys.
        List rules = new Vector();
        // A local formatter keeps this static method independent of any instance's dtFormat.
        DateFormat dtFormat = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < ruleFiles.length; i++) {
            // check if the file is one of service rules
            if (!ruleFiles[i].matches("[a-zA-Z0-9(),]*.xml")) {
                // Names must consist wholly of letters, digits, parentheses and commas, then any
                // one character, then xml: "AB(1).xml" passes, while "rule-1.xml" and "notes.txt"
                // are skipped.
                continue;
            }
        
            // create Java rulefile object
            String fileName = dirName + System.getProperty("file.separator") + ruleFiles[i];
            // These stay null when the parse finishes without reaching an element named like the
            // kind, so the RuleElement then carries null attributes and no dates.
            String name      = null;
            String type      = null;
            String carrier   = null;
            String tkCarrier = null;
            String validStart= null;
            String validEnd  = null;
            Date dateFrom  = null;
            Date dateUntil = null;
            
            // Copied for the anonymous handler, which compares element names with the kind name
            // such as "extf".
            String ruleName = rule;
            // Try-with-resources closes the file even when the handler ends the parse by throwing.
            try (Reader reader = new InputStreamReader(new FileInputStream(fileName))) {
                String venderParserClass = 
                    "org.apache.xerces.parsers.SAXParser";
                // The parser is chosen by class name, so Xerces must be on the class path;
                // otherwise createXMLReader throws a SAXException, reported below as a
                // ProrateRulebaseException.
                XMLReader xmlReader = XMLReaderFactory.createXMLReader(venderParserClass);
                // External general entities are not fetched while the rule files are scanned.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                             
                // Only startElement and endElement do any work; every other callback of the
                // handler is empty.
                ContentHandler handler = new ContentHandler() {
                        public void startElement(String namespaceURI,
                                                 String localName,
                                                 String qName,
                                                 Attributes atts)
                            throws SAXException
                            {
                                // Attributes are copied only from the element named like the kind;
                                // attributes with other names are ignored.
                                if (localName.equals(ruleName)) {
                                    // <spa> and <apdp> elements contains rule attributes.
                                    RuleFoundException e = new 
                                        RuleFoundException();
                                    for (int i = 0; i < atts.getLength(); i++) {
                                        if (atts.getLocalName(i).equals("name")) {
                                            e.name = atts.getValue(i);
                                        }
                                        else if (atts.getLocalName(i).equals("type")) {
                                            e.type = atts.getValue(i);
                                        }
                                        else if (atts.getLocalName(i).equals("carrier")) {
                                            e.carrier = atts.getValue(i);
                                        }
                                        else if (atts.getLocalName(i).equals("tkCarrier")) {
                                            e.tkCarrier = atts.getValue(i);
                                        }
                                        else if (atts.getLocalName(i).equals("validStart")) {
                                            e.validStart = atts.getValue(i);
                                        }
                                        else if (atts.getLocalName(i).equals("validEnd")) {
                                            e.validEnd = atts.getValue(i);
                                        }
                                        // Runs once per attribute, so it clears the argument list
                                        // only when the element has attributes; for EXTF,
                                        // endElement sets the list afterwards.
                                        e.extfArgs = null;
                                    }
                                    if (localName.equals("extf")) {
                                        // Don't throw excption for EXTF - To get extfArgs
                                        // which element appears after the attributes.
                                        ruleFoundException = e;
                                    }
                                    else {
                                        // Throwing out of the handler stops the parse at the first
                                        // matching element, so SPA, APDP and PART files are read
                                        // only up to that start tag.
                                        throw e;    // Found
                                    }
                                }
                                else if (localName.equals("extf-args")) {
                                    // A new list for each extf-args element; the static field
                                    // keeps it reachable from endElement, which attaches it to the
                                    // parked exception.
                                    extfArgs = new Vector();
                                }
                                else if (localName.equals("extf-arg")) {
                                    // Only the name attribute of each extf-arg is kept, in
                                    // document order, e.g. args a then b give [a, b].
                                    for (int i = 0; i < atts.getLength(); i++) {
                                        if (atts.getLocalName(i).equals("name")) {
                                            String name = atts.getValue(i);
                                            extfArgs.add(name);
                                        }
                                    }
                                }
                            }

                        // remaining methods of the org.xml.sax.ContentHandler interface.
                        public void startDocument() throws SAXException {
                        }
                        public void endDocument() throws SAXException {
                        }
                        public void characters(char[] ch, int start, int length)
                            throws SAXException {
                        }
                        public void ignorableWhitespace(char[] ch, int start, int length)
                            throws SAXException
                            {
                            }
                        public void endPrefixMapping(String prefix)
                            throws SAXException
                            {
                            }
                        public void endElement(String namespaceURI,
                                               String localName,
                                               String qName)
                            throws SAXException
                            {
                                // The end of extf-args, or of an extf without them, is the exit
                                // point for extf files. The collected argument names are attached
                                // to the parked attributes and the parse is aborted.
                                if (localName.equals("extf-args")) {
                                    ruleFoundException.extfArgs = extfArgs;
                                    throw ruleFoundException;
                                }
                                else if (localName.equals(ruleName)) {
                                    throw ruleFoundException;    // extf without extf-args
                                }
                            }
                        public void skippedEntity(String name)
                            throws SAXException
                            {
                            }
                        public void setDocumentLocator(Locator locator) {
                        }
                        public void processingInstruction(String target, String data)
                            throws SAXException {
                        }
                        public void startPrefixMapping(String prefix, String uri)
                            throws SAXException
                            {
                            }
                    };
 
                xmlReader.setContentHandler(handler);
                InputSource inputSource = new InputSource(reader);
                // parse returns normally only when no element named like the kind was found; the
                // locals above then stay null.
                xmlReader.parse(inputSource);
            }
            catch (RuleFoundException e) {
                // rule found.
                name = e.name;
                type = e.type;
                carrier = e.carrier;
                tkCarrier = e.tkCarrier;
                validStart = e.validStart;
                validEnd = e.validEnd;
                // extfArgs is the static field, and the RuleElement below receives it as the
                // argument list for this file.
                extfArgs = e.extfArgs;                
            }
            catch (SAXException e) {
                // Malformed XML, or a parser that cannot be created, ends the whole install with a
                // ProrateRulebaseException, which makes initialize drop the list and rethrow.
                throw new ProrateRulebaseException("SAXException in ruleInstall() :" + e.getMessage(), e);            
            }
            catch (FileNotFoundException e) {
                throw new ProrateRulebaseException(fileName + " : " + "file not found in ruleInstall() :" + e.getMessage(), e);            
            }
            catch (IOException e) {
                throw new ProrateRulebaseException("IOException in ruleInstall() :" + e.getMessage(), e);            
            }

            // An absent or empty validity attribute leaves its date null; otherwise the text must
            // parse as yyyyMMdd or the install fails. SimpleDateFormat is lenient by default, so
            // an out-of-range month such as 13 rolls over into the next year instead of failing.
            if (validStart != null && !validStart.equals("")) {
                try {
                    dateFrom = dtFormat.parse(validStart);
                } catch(ParseException e) {
                    throw new ProrateRulebaseException(validStart + " : " + "ParseException in ruleInstall() :" + e.getMessage(), e);            
                }
            }
            if (validEnd != null && !validEnd.equals("")) {
                try {
                    dateUntil = dtFormat.parse(validEnd);
                } catch(ParseException e) {
                    throw new ProrateRulebaseException(validEnd + " : " + "ParseException in ruleInstall() :" + e.getMessage(), e);            
                }
            }

            // The full path is kept so that a later select can hand it to read.
            RuleElement ruleElem = new RuleElement(rule, name, type, carrier, tkCarrier, dateFrom, dateUntil, fileName, extfArgs);
            rules.add(ruleElem);
        }

        // The array keeps the sorted file-name order of the accepted files.
        Object rulebase[] = rules.toArray();

        // Appends, so the slot's position depends on how many kinds were added before this call;
        // initialize relies on installing the kinds in INDEX_ order.
        getRulebaseList().add(rulebase);
        return true;
    }

    /**
     * get All EXTF list
     * @param type Extf type
     * @return object [null] (List of Extf Info objects)
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllActionExtfs
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllJudgeExtfs
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllValueExtfs
     */
    public static List getAllExtfs(String type) {
        // Builds one inner list per EXTF whose type attribute equals type, name first and then its
        // argument names, e.g. name X with args a and b gives [X, a, b].
        List list = new Vector();
        // A short list is left when an AccessControlException ended initialize early, and a null
        // slot means EXTF was skipped; either way the result is empty.
        if (getRulebaseList().size() <= INDEX_EXTF || getRulebaseList().get(INDEX_EXTF) == null) {
            return list;        // extfs uninitialized or skipped
        }

        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_EXTF));

        for (int i = 0; i < rulebase.length; i++) {
            // The comparison is exact and case-sensitive.
            if (((RuleElement)rulebase[i]).type.equals(type)) {
                List extfInfo = new Vector();
                extfInfo.add(((RuleElement)rulebase[i]).name);
                List args = ((RuleElement)rulebase[i]).args;
                if (args != null) {
                    for (int j = 0; j < args.size(); j++) {
                        extfInfo.add(args.get(j));
                    }
                }
                list.add(extfInfo);
            }
        }
        return list;
    }
    
    /**
     * get All Action EXTF list
     * @return object [null] (List of ActionExtf Info objects)
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllExtfs
     */
    public static List getAllActionExtfs() {
        // The three wrappers differ only in the type string matched against each EXTF's type
        // attribute.
        return getAllExtfs("action");
    }
    
    /**
     * get All Judge EXTF list
     * @return object [null] (List of JudgeExtf Info objects)
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllExtfs
     */
    public static List getAllJudgeExtfs() {
        return getAllExtfs("judge");
    }
    
    /**
     * get All Value EXTF list
     * @return object [null] (List of ValueExtf Info objects)
     * @see jp.quadevex.gnp.rulebase.xml.XmlRulebase#getAllExtfs
     */
    public static List getAllValueExtfs() {
        return getAllExtfs("value");
    }

    /**
     * get All PART list
     * @return object [null] (List of PART name objects)
     */
    public static List getAllParts() {
        // Returns the name attribute of each PART in file-name order, or an empty list when PART
        // was skipped or never installed.
        List list = new Vector();
        if (getRulebaseList().size() <= INDEX_PART || getRulebaseList().get(INDEX_PART) == null) {
            return list;        // parts uninitialized or skipped
        }

        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_PART));

        for (int i = 0; i < rulebase.length; i++) {
            list.add(((RuleElement)rulebase[i]).name);
        }
        return list;
    }

    /**
     * SPA/APDP rulebase filename.
     */
    private String filename = "";
    
    /**
     * Builds every object read produces, including the error object of read(boolean, ...), so it
     * must be set through setElementFactory before any read.
     */
    protected ProrateRulebaseElementFactory elementFactory;
    
    /** 
     * XmlRulebase constructor
     */
    public XmlRulebase() {
    }

    /** 
     * XmlRulebase constructor
     * @param in_filename Filename of the rulebase.
     */
    public XmlRulebase(String in_filename) {
        // Lets a caller read a known file without a select call.
        setFilename(in_filename);
    }

    /** 
     * Select SPA
     * @param carrier Carrier code
     * @param tkCarrier TKCarrier code
     * @param dateIssue issue date
     * @return <code>true</code> if a matching rule was selected.
     * @exception ProrateRulebaseException
     */
    public boolean selectSPA(String carrier, String tkCarrier, String dateIssue) throws ProrateRulebaseException {
        // Returns false without searching when no issue date is given, which read(boolean, ...)
        // reports as an undefined rule.
        if (dateIssue == null || dateIssue.equals("")) {
            return false;    // no check for this period
        }
        
        // Requires initialize to have filled the SPA slot.
        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_SPA));
        
        // The probe carries only the kind, carrier and tkCarrier; binarySearch compares with
        // RuleElement.compareTo and returns a negative value when no entry compares equal.
        int index = Arrays.binarySearch(rulebase, new RuleElement("spa", "", "", carrier, tkCarrier, null, null, null, null), new Comparator() { public int compare(Object o1, Object o2) { return ((RuleElement)o1).compareTo((RuleElement)o2); } });
        if (index < 0) {
            return false;
        }

        // find first fit rule at optimized start point
        for (int i = index; i >= 0; i--) {
            // binarySearch may land on any of several equal entries, so this walks back to the
            // earliest adjacent entry with the same carrier and tkCarrier, e.g. a hit at 4 within
            // a run from 3 to 5 moves index to 3.
            if (((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier)) {
                index = i;
            }
            else {
                break;
            }
        }

        // parse issue date
        Date date = null;
        try {
            // The date is parsed only after a carrier hit, so a malformed date raises only when
            // rules for the carrier exist.
            date = dtFormat.parse(dateIssue);
        } catch(ParseException e) {
            throw new ProrateRulebaseException(dateIssue + " : " + "ParseException in selectSPA() :" + e.getMessage(), e);            
        }
        
        for (int i = index; i < rulebase.length; i++) {
            // Scans forward through the run; leaving it without a date match means no rule for the
            // carrier accepts the date.
            if (!((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier)) {
                return false;
            }
            // The first entry in file order whose five-argument match accepts the date wins, and
            // its path becomes the file read next.
            if (((RuleElement)rulebase[i]).match("spa", "", carrier, tkCarrier, date)) {
                setFilename(((RuleElement)rulebase[i]).filename);
                return true;
            }
        }

        return false;
    }

    /** 
     * Select APDP
     * @param carrier APDP code
     * @param dateIssue issue date
     * @return <code>true</code> if a matching rule was selected.
     * @exception ProrateRulebaseException
     */
    public boolean selectAPDP(String carrier, String dateIssue) throws ProrateRulebaseException {
        if (dateIssue == null || dateIssue.equals("")) {
            return false;    // no check for this period
        }
        
        // Requires initialize to have filled the APDP slot; the search mirrors selectSPA without a
        // tkCarrier.
        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_APDP));
        
        // The empty tkCarrier means only the carrier decides the APDP search.
        int index = Arrays.binarySearch(rulebase, new RuleElement("apdp", "", "", carrier, "", null, null, null, null), new Comparator() { public int compare(Object o1, Object o2) { return ((RuleElement)o1).compareTo((RuleElement)o2); } });
        if (index < 0) {
            return false;
        }

        // find first fit rule at optimized start point
        for (int i = index; i >= 0; i--) {
            // Same walk back as in selectSPA, keyed on the carrier alone.
            if (((RuleElement)rulebase[i]).match("apdp", "", carrier, "")) {
                index = i;
            }
            else {
                break;
            }
        }

        // parse issue date
        Date date = null;
        try {
            // As in selectSPA, the date is parsed only once a carrier hit exists.
            date = dtFormat.parse(dateIssue);
        } catch(ParseException e) {
            throw new ProrateRulebaseException(dateIssue + " : " + "ParseException in selectAPDP() :" + e.getMessage(), e);            
        }
        
        for (int i = index; i < rulebase.length; i++) {
            if (!((RuleElement)rulebase[i]).match("apdp", "", carrier, "")) {
                return false;
            }
            // As in selectSPA, the first accepted entry in file order is selected and its path
            // stored.
            if (((RuleElement)rulebase[i]).match("apdp", "", carrier, "", date)) {
                setFilename(((RuleElement)rulebase[i]).filename);
                return true;
            }
        }

        return false;
    }

    /** 
     * The selectEXTF method.
     * @param extfName extf name.
     * @return <code>true</code> if the rule was selected.
     * @exception ProrateRulebaseException
     */
    public boolean selectEXTF(String extfName) throws ProrateRulebaseException {
        // No date applies to EXTF rules, so the name alone picks the file.
        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_EXTF));
        
        // The probe carries only the kind and the EXTF name; a negative result means no entry
        // compares equal.
        int index = Arrays.binarySearch(rulebase, new RuleElement("extf", extfName, "", "", "", null, null, null, null), new Comparator() { public int compare(Object o1, Object o2) { return ((RuleElement)o1).compareTo((RuleElement)o2); } });
        if (index < 0) {
            return false;
        }

        // find first fit rule at optimized start point
        for (int i = index; i > 0; i--) {
            // Walks back while the name still matches, down to position 1 at the lowest.
            if (((RuleElement)rulebase[i]).match("extf", extfName, "", "")) {
                index = i;
            }
            else {
                break;
            }
        }

        // check if rule exists (hit)
        if (! ((RuleElement)rulebase[index]).match("extf", extfName, "", "")) {
            // Raised, rather than returning false, when compareTo reported a hit but the entry's
            // match disagrees.
            throw new ProrateRulebaseException(extfName + " : " + "EXTF not found", null);            
        }
        
        // From here on, read() opens this EXTF's file.
        setFilename(((RuleElement)rulebase[index]).filename);
        return true;
    }

    /** 
     * The selectPART method.
     * @param name Part name.
     * @return <code>true</code> if the rule was selected.
     * @exception ProrateRulebaseException
     */
    public boolean selectPART(String name) throws ProrateRulebaseException {
        // Same lookup as selectEXTF, on the PART array and the part name.
        Object rulebase[] = (Object[])(getRulebaseList().get(INDEX_PART));
        
        int index = Arrays.binarySearch(rulebase, new RuleElement("part", name, "", "", "", null, null, null, null), new Comparator() { public int compare(Object o1, Object o2) { return ((RuleElement)o1).compareTo((RuleElement)o2); } });
        if (index < 0) {
            return false;
        }

        // find first fit rule at optimized start point
        for (int i = index; i > 0; i--) {
            if (((RuleElement)rulebase[i]).match("part", name, "", "")) {
                index = i;
            }
            else {
                break;
            }
        }

        // check if rule exists (hit)
        if (! ((RuleElement)rulebase[index]).match("part", name, "", "")) {
            // Raised under the same condition as in selectEXTF, naming the part.
            throw new ProrateRulebaseException(name + " : " + "PART not found", null);            
        }
        
        setFilename(((RuleElement)rulebase[index]).filename);
        return true;
    }
    
    /** 
     * This is a dummy function.
     * @see #read
     */
    public void close() {
    
    }

    /** 
     * This is a wrapper of the <code>read(boolean)</code> method.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     * @see #read(boolean)
     */
    public List read() throws ProrateRulebaseException {
        // Wraps any failure from read(false), including its own ProrateRulebaseException, in a new
        // one with a general message.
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
     * read the rulebase file into List object
     * @param skipToActions If this is <code>true</code>, elements before the &lt;actions&gt; element is skiped at the root level.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     */
    List read(boolean skipToActions) throws ProrateRulebaseException {
        // Opens the file chosen by the last select call or the constructor; the stream is closed
        // when parsing ends or fails.
        try (InputStream stream = new FileInputStream(getFilename())) {
            Reader reader = new InputStreamReader(stream);

            return read(reader, skipToActions);
        } catch (IOException e) {
            throw new ProrateRulebaseException("IOException in read() :" + e.getMessage(), e);            
        }
    }

    /** 
     * This is a wrapper of the <code>read(Reader, boolean)</code> method.
     * @param reader Rulebase Reader.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     * @see #read(Reader, boolean)
     */
    public List read(Reader reader) throws ProrateRulebaseException {
        // Reads the whole document, including everything before <actions>.
        return read(reader, false); // read all elements
    }

    /** 
     * read the rulebase file into List object
     * @param reader Rulebase Reader.
     * @param skipToActions If this is <code>true</code>, elements before the &lt;actions&gt; element is skiped at the root level.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     */
    List read(Reader reader, boolean skipToActions) throws ProrateRulebaseException {
        List ret = null;
        try {
            // JDOM builds the full tree in memory before conversion, with external general
            // entities disabled as in ruleInstall.
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            Document doc = builder.build(reader);

            // skipToActions affects only the children of the top-level spa, apdp, part or extf
            // element; see loadFromElement.
            ret = loadFromElement(doc.getRootElement(), skipToActions);

            // A null result, from a root name createElement does not know, or an empty one is
            // returned as is.
            if (ret == null || ret.size() == 0) {
                return ret;
            }

            // ret contents is an array list contains, a List of ProrateRulebaseElement.
            ret = (List)ret.get(0);

            // With a <rule> root the list has one entry, the list built from its first child, so
            // this returns that child's flat list, e.g. [spa marker, ..., actions marker,
            // statements...].
            return ret;
        } catch(IOException e) {
            throw new ProrateRulebaseException("IOException in read(" + reader.toString() + ") :" + e.getMessage(), e);            
        } catch(JDOMException e) {
            throw new ProrateRulebaseException("JDOMException in read(" + reader.toString() + ") :" + e.getMessage(), e);            
        } catch(Exception e) {
            // Runtime failures while building objects, such as a NumberFormatException from a
            // numeric attribute, are also wrapped, so callers see only ProrateRulebaseException.
            throw new ProrateRulebaseException("Exception in read(" + reader.toString() + ") :" + e.getMessage(), e);            
        }
    }

    /** 
     *  This is a wrapper of the <code>selectSPA</code>, <code>selectAPDP</code>
     * and <code>read(boolean)</code> method.
     * @param isSPA If this is <code>true</code>, <code>selectSPA</code> will be called, else <code>selectAPDP</code> will be called.
     * @param carrier
     * @param tkCarrier
     * @param issueDate
     * @param skipToActions If this is <code>true</code>, elements before the &lt;actions&gt; element is skiped at the root level.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     */
    public List read(
                     boolean isSPA, String carrier, String tkCarrier, 
                     String issueDate, boolean skipToActions) 
        throws ProrateRulebaseException {
        // When no rule fits, the result is a one-element list holding an error object rather than
        // an exception; the code 8 is passed to the factory as given.
        List rules = new Vector();

        // select SPA rule
        if (isSPA) {
            if (!selectSPA(carrier, tkCarrier, issueDate)) {
                // E.g. carrier XX, tkCarrier YY and issue date d give "Apply_SPA(XX,YY,d):
                // undefined SPA rule".
                String message = "Apply_SPA(";
                message += carrier; message += ",";
                message += tkCarrier; message += ",";
                message += issueDate; message += ")";
                message += ": undefined SPA rule";
                ProrateRulebaseElement pobj = elementFactory.makeErrorObject(8, message, "");
                rules.add(pobj);
                return rules;        // error no rule
            }
        } else {
            // select APDP rule
            if (!selectAPDP(carrier, issueDate)) {
                // APDP messages leave out tkCarrier, e.g. "Apply_APDP(XX,d): undefined APDP rule".
                String message = "Apply_APDP(";
                message += carrier; message += ",";
                message += issueDate; message += ")";
                message += ": undefined APDP rule";
                ProrateRulebaseElement pobj = elementFactory.makeErrorObject(8, message, "");
                rules.add(pobj);
                return rules;        // error no rule
            }
        }

        // read ruleset file
        rules = read(skipToActions);

        // On success the list from read(boolean) replaces the empty one built above.
        return rules;
    }

    /**
     * Load rule from XML element.
     * This is a recursive function.
     * @param element Current element for recursive loading.
     * @param skipToActions If this is <code>true</code>, elements before the &lt;actions&gt; element is skiped at the root level.
     * @return List
     * @throws ProrateRulebaseException
     * @see #createElement
     */
    List loadFromElement(Element element, boolean skipToActions)
        throws ProrateRulebaseException
    {
        // Each call returns a List for the element; children collects one List per child element
        // in document order, and createElement converts them.
        List children = new Vector();
        Iterator i = element.getChildren().iterator();

        while (i.hasNext()) {
            Element childElement = (Element)i.next();

            // name is the parent's name, since the decisions below depend on which element owns
            // the children.
            String name = element.getName();
            List child = null;
            // A <rule> element converts only its first child element, passing skipToActions down
            // to it; any later children are ignored.
            if (name.equals("rule")) {
                // if parent was <rule> only one child will append.
                child = loadFromElement(childElement, skipToActions);
                children.add(child);
                return createElement(element, children);
            }
            
            // Node handling for skipToActions 
            // In skipToActions mode, skip the children of <spa>, <apdp>,
            // <part>, <extf> elements other than <actions>.

            if (name.equals("spa") ||
                name.equals("apdp") ||
                name.equals("part") ||
                name.equals("extf")) {
                // With skipToActions, a top-level spa, apdp, part or extf keeps only its <actions>
                // children, e.g. a <common> block before <actions> is dropped.
                if (skipToActions) {
                    String childName = childElement.getName();
                    if (childName.equals("actions")) {
                        // navigate <actions> element
                        ;
                    }
                    else {
                        // don't navigate this child
                        continue;
                    }
                }                
            }
            
            // Deeper levels always recurse with false, so skipping never applies below the first
            // level under <rule>.
            child = loadFromElement(childElement, false);
            children.add(child);
        }
        // Leaf elements reach this with an empty children list, which the leaf builders ignore.
        return createElement(element, children);
    }

    /**
     * create a object from rulebaseElement.
     * <code>setElementFactory</code> must be called before this function.
     * @param element XML element to convert
     * @param children converted child elements
     * @return object List [null]
     * @throws ProrateRulebaseException
     * @see #loadFromElement
     */
    List createElement(Element element, List children)
        throws ProrateRulebaseException
    {
        // Each branch returns a List: builders wrap their single object in a one-element list,
        // while grouping elements such as then, rows or amount-table hand back children unchanged
        // for their parent to unwrap with get(0).
        String name = element.getName();

        // <rule> adds no object of its own; read unwraps this list.
        if (name.equals("rule")) {
            return children;    // no object will be made
        }

        // The top-level kinds, common and actions each give a marker object followed by their
        // flattened contents; see createNop.
        if (name.equals("spa")) {
            return createNop(name, element, children);
        }
        if (name.equals("apdp")) {
            return createNop(name, element, children);
        }
        if (name.equals("extf")) {
            return createNop(name, element, children);
        }
        if (name.equals("part")) {
            return createNop(name, element, children);
        }
        if (name.equals("common")) {
            return createNop(name, element, children);
        }
        if (name.equals("actions")) {
            return createNop(name, element, children);
        }
        // Gives the objects built for each extf-arg, taken out of their one-element lists, e.g.
        // two args give two Set objects.
        if (name.equals("extf-args")) {
            List childrenList = new Vector();
            for (int i = 0; i < children.size(); i++) {
                List child = (List)children.get(i);
                Object obj = child.get(0);
                childrenList.add(obj);
            }
            return childrenList;
        }
        if (name.equals("extf-arg")) {
            // The variable is built first because it reads the name attribute before the rename
            // below overwrites it.
            List varsList = createVar(element, children);
            List childrenList = new Vector();
            childrenList.add(varsList);
            
            // create a Set object with the new var object as its argument.
            element.setAttribute("name", "Set");
            // The rename changes the JDOM element itself, so createFunc maps it to the Set code
            // with the variable as its only argument.
            return createFunc(element, childrenList);
        }
        // createIf expects three children in order: the test, then and else.
        if (name.equals("if")) {
            return createIf(element, children);
        }
        if (name.equals("then")) {
            return children;
        }
        if (name.equals("else")) {
            return children;
        }
        if (name.equals("switch")) {
            // createSwitch expects <case-vars> first and the branches after it.
            return createSwitch(element, children);
        }
        if (name.equals("case-vars")) {
            return children;
        }
        if (name.equals("branch")) {
            return createBranch(element, children);
        }
        if (name.equals("branch-condition")) {
            return children;
        }
        if (name.equals("case")) {
            return createCase(element, children);
        }
        if (name.equals("table")) {
            // createTable expects table-vars, table-conditions and amount-table as its first three
            // children.
            return createTable(element, children);
        }
        if (name.equals("table-vars")) {
            return children;
        }
        if (name.equals("table-conditions")) {
            return children;
        }
        if (name.equals("rows")) {
            return children;
        }
        if (name.equals("cols")) {
            return children;
        }
        if (name.equals("amount-table")) {
            return children;
        }

        if (name.equals("action-statement")) {
            // Statements add no object of their own; createStatement returns the contained object
            // with the statement's comment.
            return createStatement(element, children);
        }
        if (name.equals("judge-statement")) {
            return createStatement(element, children);
        }
        if (name.equals("set")) {
            // set and funcall share createFunc, which picks the code from the name attribute.
            return createFunc(element, children);
        }
        if (name.equals("end")) {
            return createEnd(element, children);
        }
        if (name.equals("return")) {
            return createReturn(element, children);
        }
        if (name.equals("partcall")) {
            return createPartcall(element, children);
        }
        if (name.equals("percent")) {
            return createPercent(element, children);
        }
        if (name.equals("amount")) {
            return createAmount(element, children);
        }
        if (name.equals("funcall")) {
            return createFunc(element, children);
        }
        if (name.equals("and")) {
            return createAnd(element, children);
        }
        if (name.equals("or")) {
            return createOr(element, children);
        }
        if (name.equals("judge")) {
            return createJudge(element, children);
        }
        if (name.equals("multival")) {
            return createMultival(element, children);
        }
        if (name.equals("interval")) {
            return createInterval(element, children);
        }
        if (name.equals("variable")) {
            return createVar(element, children);
        }
        if (name.equals("true")) {
            return createTrue(element, children);
        }
        if (name.equals("false")) {
            return createFalse(element, children);
        }
        if (name.equals("number")) {
            return createNumber(element, children);
        }
        if (name.equals("date")) {
            return createDate(element, children);
        }
        if (name.equals("string")) {
            return createString(element, children);
        }
        if (name.equals("path")) {
            return createPath(element, children);
        }

        // Any other element name gives null; createSwitch and the table-conditions loop skip such
        // entries.
        return null;
    }
    
    List createNop(String name, Element element, List children) {
        // Builds the marker for a top-level kind, common or actions from its attributes, then
        // appends every object of every child list after it, e.g. an spa holding common and
        // actions gives [spa marker, common marker, ..., actions marker, ...].
        ProrateRulebaseElement ret = null;
        if (name.equals("spa")) {
            // SPA markers carry carrier, tkCarrier and the validity attributes as strings;
            // getAttributeValue gives null for an absent attribute.
            ret = elementFactory.makeNopObject(
                                               (short) 257, 
                                               element.getAttributeValue("carrier"), 
                                               element.getAttributeValue("tkCarrier"), 
                                               element.getAttributeValue("validStart"), 
                                               element.getAttributeValue("validEnd"), 
                                               "", 
                                               element.getAttributeValue("comment")
                                               );
        } else if (name.equals("apdp")) {
            // APDP has no tkCarrier, so an empty string takes its place.
            ret = elementFactory.makeNopObject(
                                               (short) 258, 
                                               element.getAttributeValue("carrier"), 
                                               "", 
                                               element.getAttributeValue("validStart"), 
                                               element.getAttributeValue("validEnd"), 
                                               "", 
                                               element.getAttributeValue("comment")
                                               );
        } else if (name.equals("extf")) {
            // For EXTF the name fills the first text slot and the type the fifth.
            ret = elementFactory.makeNopObject(
                                               (short) 263, 
                                               element.getAttributeValue("name"), 
                                               "", "", "", 
                                               element.getAttributeValue("type"), 
                                               element.getAttributeValue("comment")
                                               );
        } else if (name.equals("part")) {
            ret = elementFactory.makeNopObject(
                                               (short) 264, 
                                               element.getAttributeValue("name"), 
                                               "", "", "", "", 
                                               element.getAttributeValue("comment")
                                               );
        } else if (name.equals("common")) {
            // common and actions carry no attributes, not even their comment.
            ret = elementFactory.makeNopObject(
                                               (short) 260, 
                                               "", "", "", "", "", ""
                                               );
        } else if (name.equals("actions")) {
            ret = elementFactory.makeNopObject(
                                               (short) 261, 
                                               "", "", "", "", "", ""
                                               );
        }

        List retList = new Vector();

        // Any other name leaves ret null, and then only the children are returned.
        if (ret != null) {
            retList.add(ret);
        }

        Iterator i = children.iterator();
        // Flattens one level: each child's list is spliced in whole, so nested markers and
        // statements follow in document order.
        while (i.hasNext()) {
            List list = (List)i.next();
            Iterator j = list.iterator();
            while (j.hasNext()) {
                Object pobj = j.next();
                retList.add(pobj);
            }
        }

        return retList;
    }

    List createEnd(Element element, List children) {
        // Children are ignored; only the comment is passed on.
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makeEndObject(comment);

        List retList = new Vector();
        retList.add(ret);
        
        return retList;
    }

    List createIf(Element element, List children) {
        // The first child's whole list is passed as tests, so a test made of one judge arrives as
        // a one-element list.
        List tests = (List)children.get(0);
        
        List thens = new Vector();
        // <then> returns its children unchanged, so each statement is taken out of its one-element
        // list.
        List thensPre = (List)children.get(1);
        Iterator thensIt = thensPre.iterator();

        while (thensIt.hasNext()) {
            Object pobj = ((List)thensIt.next()).get(0);
            thens.add(pobj);
        }

        List elses = new Vector();
        // A third child is required; without one, get(2) throws IndexOutOfBoundsException, which
        // read wraps.
        List elsesPre = (List)children.get(2);
        Iterator elsesIt = elsesPre.iterator();
        while (elsesIt.hasNext()) {
            Object pobj = ((List)elsesIt.next()).get(0);
            elses.add(pobj);
        }

        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makeTestObject(tests, thens, elses, comment);

        List retList = new Vector();
        retList.add(ret);
        
        return retList;
    }

    List createAnd(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // Each operand's object is taken out of its one-element list, in document order.
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }
    
        ProrateRulebaseElement ret = elementFactory.makeAndObject(args, comment);
        
        List retList = new Vector();
        retList.add(ret);

        return retList;
    }

    List createOr(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // Same unwrapping as in createAnd.
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }

        ProrateRulebaseElement ret = elementFactory.makeOrObject(args, comment);

        List retList = new Vector();
        retList.add(ret);

        return retList;        
    }

    List createJudge(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        // The operands are passed to the factory in document order.
        List args = new Vector();

        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }

        ProrateRulebaseElement ret = elementFactory.makeJudgeObject(args, comment);

        List retList = new Vector();
        retList.add(ret);

        return retList;        
    }
    
    List createSwitch(Element element, List children) {
        // arguments
        List args = new Vector();
        // The first child is <case-vars>, whose entries become the switch arguments.
        List argsPre = (List)children.get(0);
        Iterator i = argsPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }

        String comment = element.getAttributeValue("comment");

        List branchacts = new Vector();
        // The first child was already used above and is passed over; each later child adds its
        // first object to branchacts.
        boolean first = true;
        Iterator childIt = children.iterator();
        while (childIt.hasNext()) {
            List list = (List)childIt.next();
            // Null or empty child lists, such as one from an unknown element, add nothing, but
            // first is still cleared.
            if (list != null && list.size() >= 1) {
                Object pobj = list.get(0);
                if (! first) {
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
    
    List createBranch(Element element, List children) {
        List branches = new Vector();
        // The first child is <branch-condition>, unwrapped into the branch's values; every later
        // child supplies one action object.
        List branchesPre = (List)children.get(0);
        Iterator i = branchesPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            branches.add(pobj);
        }

        String comment = element.getAttributeValue("comment");
        List actions = new Vector();
        boolean first = true;
        Iterator childIt = children.iterator();
        while (childIt.hasNext()) {
            // Every child must give a non-empty list here, since get(0) on an empty one throws.
            Object pobj = ((List)childIt.next()).get(0);
            if (! first) {
                actions.add(pobj);
            }
            first = false;
        }

        ProrateRulebaseElement ret = elementFactory.makeBranchObject(branches, actions, comment);
        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    List createCase(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        
        // Each child becomes one value of the case, e.g. two <string> children give two string
        // objects.
        List values = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            values.add(pobj);
        }

        ProrateRulebaseElement ret = elementFactory.makeCaseObject(values, comment);
        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    List createTrue(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // Children are ignored; the boolean comes from the element name alone.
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

    List createReturn(Element element, List children) {
        // Only the first child's object is returned; further children are ignored.
        ProrateRulebaseElement value = (ProrateRulebaseElement)((List)children.get(0)).get(0);
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makeReturnObject(value, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    List createPartcall(Element element, List children)
        throws ProrateRulebaseException {
        // Only the called part's name is recorded; whether such a PART exists is not checked here.
        String name = element.getAttributeValue("name");
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makePartcallObject(name, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    List createMultival(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // Each child's object becomes one of the values, in document order.
        List values = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            values.add(pobj);
        }

        ProrateRulebaseElement ret = elementFactory.makeMultivalObject(values, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createInterval(Element element, List children) {
        // Requires two children, the low bound first and the high bound second.
        ProrateRulebaseElement lowvalue = (ProrateRulebaseElement)((List)children.get(0)).get(0);
        ProrateRulebaseElement highvalue = (ProrateRulebaseElement)((List)children.get(1)).get(0);
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makeIntervalObject(lowvalue, highvalue, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createAmount(Element element, List children) {
        String currency = element.getAttributeValue("currency");
        String valueStr = element.getAttributeValue("value");
        // parseDouble throws NumberFormatException for text such as "12a" and NullPointerException
        // when value is absent; read wraps either one.
        double value = Double.parseDouble(valueStr);
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makeAmountObject(currency, value, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createPercent(Element element, List children) {
        // The amount comes from the first child and the percentage from the number attribute, e.g.
        // number="50" with an amount child gives percent 50.0 of that amount.
        ProrateRulebaseElement amount = (ProrateRulebaseElement)((List)children.get(0)).get(0);
        String percentStr = element.getAttributeValue("number");
        double percent = Double.parseDouble(percentStr);
        String comment = element.getAttributeValue("comment");

        ProrateRulebaseElement ret = elementFactory.makePercentObject(percent, amount, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createVar(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String name = element.getAttributeValue("name");

        // Known $ names map to fixed codes by exact, case-sensitive match; any other name, such as
        // "$X" or "total", falls to the default and keeps its name.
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
            regist = 1536;
        }
        
        ProrateRulebaseElement ret = null;
    
        // 1536: user defined (auto) variable
        if (regist == 1536) {
            ret = elementFactory.makeVarAutoObject(regist, name, comment);
        } else {
            // Fixed variables are identified to the factory by code alone, without their name.
            ret = elementFactory.makeVarObject(regist, comment);
        }

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
        
    List createFunc(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String name = element.getAttributeValue("name");

        // Listed names map to fixed codes by exact, case-sensitive match, e.g. "=" gives 305 while
        // "==" falls through to the external case.
        short regist = 0;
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
        } else {
            if (name.equals("Apply_spa")) {
                // Apply_spa and Apply_apdp leave before the arguments are gathered here, since
                // createApply collects them itself.
                return createApply(true, element, children);
            }
            if (name.equals("Apply_apdp")) {
                return createApply(false, element, children);
            }
            // 2559: external function
            regist = 2559;
        }
        
        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }

        ProrateRulebaseElement ret = null;
        if (regist == 2559) {
            // External functions also receive the parent element's name, e.g. "judge-statement"
            // for a funcall directly inside one.
            Element parent = element.getParentElement();
            String parentName = parent.getName();
            ret = elementFactory.makeExternObject(name, parentName, args, comment);
        } else {
            // args holds the first object of each child, in document order.
            ret = elementFactory.makeFuncObject(regist, args, comment);
        }

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }
    
    List createApply(boolean isSPA, Element element, List children) {
        String comment = element.getAttributeValue("comment");

        List args = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            args.add(pobj);
        }
        
        // Absent arguments stay null, e.g. an Apply_apdp call with one argument passes a null
        // tkCarrier; arguments after the second are ignored.
        ProrateRulebaseElement carrier   = null;
        ProrateRulebaseElement tkCarrier = null;
        if (args.size() > 0) {
            carrier = (ProrateRulebaseElement)args.get(0);
        }
        if (args.size() > 1) {
            tkCarrier = (ProrateRulebaseElement)args.get(1);
        }
        ProrateRulebaseElement ret = elementFactory.makeApplyObject(isSPA, carrier, tkCarrier, comment);
        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    List createNumber(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String valueStr = element.getAttributeValue("value");
        // Numbers are kept as double, so "3" becomes 3.0.
        double value = Double.parseDouble(valueStr);

        ProrateRulebaseElement ret = elementFactory.makeNumberObject(value, comment);
        
        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createDate(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        String monthStr = element.getAttributeValue("month");
        // Only month and day are read, each parsed as int and narrowed to short; an absent
        // attribute makes parseInt throw NumberFormatException.
        short month = (short)Integer.parseInt(monthStr);
        String dayStr = element.getAttributeValue("day");
        short day = (short)Integer.parseInt(dayStr);

        ProrateRulebaseElement ret = elementFactory.makeDateObject(month, day, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createString(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        // The value is passed as read, and an absent attribute gives null.
        String value = element.getAttributeValue("value");

        ProrateRulebaseElement ret = elementFactory.makeStringObject(value, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createPath(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // Each child's object becomes one element of the path, in document order.
        List value = new Vector();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            value.add(pobj);
        }

        ProrateRulebaseElement ret = elementFactory.makePathObject(value, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createTable(Element element, List children) {
        String comment = element.getAttributeValue("comment");

        // table variables
        List vars = new Vector();
        // The first child is <table-vars>, holding up to two variables, rows first.
        List varsPre = (List)children.get(0);
        Iterator i = varsPre.iterator();
        while (i.hasNext()) {
            Object pobj = ((List)i.next()).get(0);
            vars.add(pobj);
        }

        // table contions
        List conds = new Vector();
        // The second child is <table-conditions>; each of its entries, the list from a rows or
        // cols element, is unwrapped into a list of condition objects.
        List condsPre = (List)children.get(1);
        Iterator condsIt = condsPre.iterator();
        while (condsIt.hasNext()) {
            List list = (List)condsIt.next();
            // Null or empty entries are dropped, so they do not count towards the row and column
            // lists below.
            if (list == null || list.size() < 1) {
                continue;
            }
            
            List objList = new Vector();
            for (int j = 0; j < list.size(); j++) {
                Object pobj = ((List)list.get(j)).get(0);
                objList.add(pobj);
            }
            conds.add(objList);
        }

        // contents
        List tbls = new Vector();
        // The third child is <amount-table>, whose objects become the cell contents.
        List tblsPre = (List)children.get(2);
        Iterator tblsIt = tblsPre.iterator();
        while (tblsIt.hasNext()) {
            Object pobj = ((List)tblsIt.next()).get(0);
            tbls.add(pobj);
        }
        
        ProrateRulebaseElement prows = null, pcols = null;
        List rows = null, cols = null;
        
        // Two variables mean rows then columns; a single one is taken as the column variable and
        // the row variable stays null.
        if (vars.size() > 1) {
            prows = (ProrateRulebaseElement)vars.get(0);
            pcols = (ProrateRulebaseElement)vars.get(1);
        } else if (vars.size() == 1) {
            prows = null;
            pcols = (ProrateRulebaseElement)vars.get(0);
        }
        
        // Condition lists pair the same way: a single list becomes the column conditions whichever
        // element it came from, with rows left null.
        if (conds.size() > 1) {
            rows = new Vector();
            cols = new Vector();

            List rowsPre = (List)conds.get(0);
            Iterator rowsIt = rowsPre.iterator();
            while (rowsIt.hasNext()) {
                Object pobj = rowsIt.next();
                rows.add(pobj);
            }

            List colsPre = (List)conds.get(1);
            Iterator colsIt = colsPre.iterator();
            while (colsIt.hasNext()) {
                Object pobj = colsIt.next();
                cols.add(pobj);
            }
        } else if (conds.size() == 1) {
            rows = null;
            cols = new Vector();
            List colsPre = (List)conds.get(0);
            Iterator colsIt = colsPre.iterator();
            while (colsIt.hasNext()) {
                Object pobj = colsIt.next();
                cols.add(pobj);
            }
        }

        ProrateRulebaseElement ret = elementFactory.makeTableObject(prows, pcols, rows, cols, tbls, comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;        
    }

    List createStatement(Element element, List children) {
        String comment = element.getAttributeValue("comment");
        // The statement's comment replaces whatever comment the contained object had, and that
        // same object is returned.
        ProrateRulebaseElement ret = (ProrateRulebaseElement)((List)children.get(0)).get(0);
        ret.setComment(comment);

        List retList = new Vector();
        retList.add(ret);
        return retList;
    }

    /** 
     * This sets the filename (rulebase filename).
     * @param theFilename
     */
    public void setFilename(String theFilename) {
        // Set by the one-argument constructor and by each successful select; read(boolean) opens
        // whatever path is here.
        filename = theFilename;
    }
    
    /** 
     * This returns the filename (rulebase filename).
     * @return String 
     */
    public String getFilename() {
        return filename;
    }

    /**
     * set ElementFactory
     * @param theFactory ProrateRuesbaseElementFactory
     */
    public void setElementFactory(ProrateRulebaseElementFactory theFactory) {
        elementFactory = theFactory;
    }

    /**
     * get ElementFactory
     * @return ProrateRulebaseElementFactory 
     */
    public ProrateRulebaseElementFactory getElementFactory() {
        return elementFactory;
    }

    public static List getRulebaseList() {
        // The list is static and so shared by every instance in the JVM; serializing an instance
        // does not carry it.
        return rulebaseList;
    }

    public static void setRulebaseList(List rulebaseList) {
        // Setting null lets the next initialize rebuild the index from disk.
        XmlRulebase.rulebaseList = rulebaseList;
    }

    public static List getSkipInitializeList() {
        return skipInitializeList;
    }

    public static void setSkipInitializeList(List skipInitializeList) {
        XmlRulebase.skipInitializeList = skipInitializeList;
    }

    public static InputStream getAdditionalPropertiesInputStream() {
        return additionalPropertiesInputStream;
    }

    public static void setAdditionalPropertiesInputStream(
            InputStream propertiesInputStream) {
        // Only initialize reads this stream, and only while it builds the index.
        additionalPropertiesInputStream = propertiesInputStream;
    }

   
}
