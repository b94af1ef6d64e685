/*
 * Swing controller that edits one value statement: a read-only value field, a combo box of
 * selectable entries, and input panels that stay hidden until one is needed. createPanel fills the
 * combo box from the editor's value, var, const and setvar lists, keeping only entries whose type
 * matches the type the model requires. Choosing an entry runs select, which records the entry's
 * regist and type on the model. It then rebuilds the model's values: constset adds the default
 * slots and shows the panel for a constant type, and arguments creates the child value models for
 * a function's parameters. update later copies the visible panel's text back into those slots, and
 * the COUNT panel lets the user set the argument count of an entry declared with a negative count.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.math.IntNum;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.quadevex.glj.lisp.Lisp;

/**
 * Value statement Controller
 *
 */
public class PrubaeControllerValueStatement extends PrubaeController {
    
    
    /**
     * Read-only field labelled "Value"; nothing in this class writes text into it after creation.
     */
    private JTextField statementField;
    /**
     * Combo box holding a leading blank item followed by the names of entries whose type matches
     * the model's required type; its action command routes selections to select.
     */
    private JComboBox functionBox;
    
    /**
     * Input panels for constant values, all created hidden; constset hides every one and then
     * shows at most one, and update reads only the panel that is visible.
     */
    private JPanel numberPanel;
    private JTextField numberField;
    private JPanel datePanel;
    private JTextField monthField;
    private JTextField dayField;
    private JPanel stringPanel;
    private JTextField stringField;
    private JPanel amountPanel;
    private JTextField currencyField;
    private JTextField amountField;
    
    /**
     * COUNT panel, shown by arguments only for entries declared with a negative argument count;
     * its INPUT button triggers updateArgsCount.
     */
    private JPanel argsCountPanel;
    private JLabel argsCountLabel;
    private JTextField argsCountField;
    private JButton argsCountButton;
    
    /**
     * Argument count last applied from the COUNT field. select and arguments reset it to zero for
     * fixed-count entries, so it is nonzero only while a variable-count entry is chosen and a
     * count has been entered.
     */
    private int argsCount = 0;
    
    /**
     * Builds every component and adds each to the base panel in display order. The combo box gets
     * no listener here; createPanel attaches one only after the items are filled.
     */
    protected void createButtons() {
        
        setStatementField(new JTextField("", 16));
        getStatementField().setEditable(false);
        JPanel valuePanel = new JPanel();
        
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
        JLabel valueLabel = new JLabel("Value : ");
        valuePanel.add(valueLabel);
        valuePanel.add(getStatementField());
        getPanel().add(valuePanel);
        
        setFunctionBox(new JComboBox<>());
        getFunctionBox().setMaximumRowCount(4);
        getFunctionBox().setActionCommand("select function");
        getPanel().add(getFunctionBox());
        
        setNumberPanel(new JPanel());
        setNumberField(new JTextField("", 4));
        JLabel numberLabel = new JLabel("NUMBER");
        getNumberPanel().setLayout(new BoxLayout(getNumberPanel(), BoxLayout.X_AXIS));
        getNumberPanel().add(numberLabel);
        getNumberPanel().add(getNumberField());
        getNumberPanel().setVisible(false);
        getPanel().add(getNumberPanel());
        
        setDatePanel(new JPanel());
        setMonthField(new JTextField("", 4));
        setDayField(new JTextField("", 4));
        JLabel dateLabel = new JLabel("DATE");
        JLabel date2Label = new JLabel("/");
        getDatePanel().setLayout(new BoxLayout(getDatePanel(), BoxLayout.X_AXIS));
        getDatePanel().add(dateLabel);
        getDatePanel().add(getMonthField());
        getDatePanel().add(date2Label);
        getDatePanel().add(getDayField());
        getDatePanel().setVisible(false);
        getPanel().add(getDatePanel());
        
        setStringPanel(new JPanel());
        setStringField(new JTextField("", 4));
        JLabel stringLabel = new JLabel("STRING");
        getStringPanel().setLayout(new BoxLayout(getStringPanel(), BoxLayout.X_AXIS));
        getStringPanel().add(stringLabel);
        getStringPanel().add(getStringField());
        getStringPanel().setVisible(false);
        getPanel().add(getStringPanel());
        
        setAmountPanel(new JPanel());
        setCurrencyField(new JTextField("", 4));
        setAmountField(new JTextField("", 4));
        JLabel amountLabel = new JLabel("AMOUNT");
        getAmountPanel().setLayout(new BoxLayout(getAmountPanel(), BoxLayout.X_AXIS));
        getAmountPanel().add(amountLabel);
        getAmountPanel().add(getCurrencyField());
        getAmountPanel().add(getAmountField());
        getAmountPanel().setVisible(false);
        getPanel().add(getAmountPanel());
        
        setArgsCountPanel(new JPanel());
        setArgsCountLabel(new JLabel("COUNT"));
        setArgsCountField(new JTextField("", 4));
        setArgsCountButton(new JButton("INPUT"));
        getArgsCountButton().setActionCommand("set args");
        // The button's "set args" command is dispatched by actionPerformed to updateArgsCount.
        getArgsCountButton().addActionListener(this);
        
        getArgsCountPanel().setLayout(new BoxLayout(getArgsCountPanel(), BoxLayout.X_AXIS));
        getArgsCountPanel().add(argsCountLabel);
        getArgsCountPanel().add(getArgsCountField());
        getArgsCountPanel().add(argsCountButton);
        getArgsCountPanel().setVisible(false);
        getPanel().add(getArgsCountPanel());
        
        getPanel().setBorder(BorderFactory.createEmptyBorder(5, 20, 0, 0));
    }
    
    public void initialize() {
    }
    
    /**
     * update model from controller
     */
    public void update() {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        
        // Each block writes only when its panel and fields are visible, so only the values of the
        // type chosen last are stored. Text that does not parse becomes zero; for example "1,5"
        // throws NumberFormatException and stores 0.0. Slot 0 must already exist, because
        // Vector.set throws on an index past the end; constset adds that slot when it shows this
        // panel.
        if (getNumberPanel().isVisible() && getNumberField().isVisible()) {
            double value = 0.0;
            try {
                value = Double.parseDouble(getNumberField().getText());
            } catch (NumberFormatException e) {
                value = 0.0;
            }
            model.getValues().set(0, new Double(value));
        }
        // Month and day are parsed as shorts with no range check: "13" and "x" store 13 and 0, and
        // "40000" is out of short range and also stores 0. Slots 0 and 1 must both exist, as
        // constset creates them for a date.
        if (getDatePanel().isVisible() && getMonthField().isVisible() && getDayField().isVisible()) {
            short month = 0;
            try {
                month = Short.parseShort(getMonthField().getText());
            } catch (NumberFormatException e) {
                month = 0;
            }
            short day = 0;
            try {
                day = Short.parseShort(getDayField().getText());
            } catch (NumberFormatException e) {
                day = 0;
            }
            model.getValues().set(0, new Short(month));
            model.getValues().set(1, new Short(day));
        }
        if (getStringPanel().isVisible() && getStringField().isVisible()) {
            String string = getStringField().getText();
            model.getValues().set(0, string);
        }
        // The currency text goes into slot 0 as typed, even when empty, and the amount goes into
        // slot 1 with the same zero fallback as a number.
        if (getAmountPanel().isVisible() && getCurrencyField().isVisible() && getAmountField().isVisible()) {
            String currency = getCurrencyField().getText();
            double value = 0.0;
            try {
                value = Double.parseDouble(getAmountField().getText());
            } catch (NumberFormatException e) {
                value = 0.0;
            }
            model.getValues().set(0, currency);
            model.getValues().set(1, new Double(value));
        }
        
        // updateStatement is called only after every visible field has been written to the values,
        // so it sees the new slot contents.
        model.updateStatement();
        
        super.update();
    }
    
    @Override
    public void createPanel() {
        super.createPanel();
        createButtons();
        
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        if (model.getValues() != null) {
            // Child models stored among the values also get their panels built; a child without a
            // controller is opened first so that getController has something to return.
            for(int i = 0; i < model.getValues().size(); i++) {
                if (model.getValues().get(i) instanceof PrubaeModel) {
                    PrubaeModel child = (PrubaeModel)model.getValues().get(i);
                    if (child.getController() == null) {
                        child.openUI();
                    }
                    child.getController().createPanel();
                }
            }
        }
        
        // Returns before listing entries if the box already holds items; the return also skips
        // attaching the action listener below.
        if (getFunctionBox().getItemCount() > 0) {
            return;
        }
        
        // Each entry is read as (regist label name type argcount argtypes...): the head is the
        // regist number, the third element is the shown name and the fourth is its type.
        LList list = Lisp.append(Lisp.append(Lisp.append(getEditor().getValueList(), getEditor().getVarList()), getEditor().getConstList()), getEditor().getSetvarList());
        getFunctionBox().addItem("");
        // The filter uses the required type when the model has one and falls back to the model's
        // own type; if both are null, matchType accepts every entry.
        Object requiredType = ((PrubaeModelValue)getModel()).getRequiredType();
        if (requiredType == null) {
            requiredType = ((PrubaeModelValue)getModel()).getType();
        }
        // Only entries whose fourth element passes matchType are added, and each is added under
        // its name text, which select later matches again by string equality.
        while (!Lisp.isNil(list)) {
            LList valueList = (LList)Lisp.car(list);
            String item = Lisp.car(Lisp.cdr(Lisp.cdr(valueList))).toString();
            
            Object type = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
            if (matchType(requiredType, type)) {
                getFunctionBox().addItem(item);
            }
            
            list = (LList)Lisp.cdr(list);
        }
        // Attached only after filling, because adding the first item to an empty JComboBox selects
        // it and fires an action event; a listener already attached would run select during the
        // fill.
        getFunctionBox().addActionListener(this);
        if (getPanel() != null && getFunctionBox() != null) {
            // createButtons has already added the box, so it is added again only when it is no
            // longer within the panel.
            if (!getPanel().isAncestorOf(getFunctionBox())) {
                getPanel().add(getFunctionBox());
            }
        }
    }
    
    /**
     * Drops every component reference before the base class tears down its own state;
     * createButtons must run again before any method that uses these components.
     */
    public void destroyPanel() {
        setStatementField(null);
        setFunctionBox(null);
        setNumberPanel(null);
        setNumberField(null);
        setDatePanel(null);
        setMonthField(null);
        setDayField(null);
        setStringPanel(null);
        setStringField(null);
        setAmountPanel(null);
        setCurrencyField(null);
        setAmountField(null);
        setArgsCountPanel(null);
        setArgsCountLabel(null);
        setArgsCountField(null);
        setArgsCountButton(null);
        
        super.destroyPanel();
    }
    public void removePanel() {
        // When this model's parent is a plain value, not a value statement, and that value sits
        // inside a value, do or judge statement, the panel is detached from the grandparent's
        // panel instead of the parent's.
        PrubaeModel parent = getModel().getParent();
        if (parent instanceof PrubaeModelValue && !(parent instanceof PrubaeModelValueStatement)) {
            if (parent.getParent() instanceof PrubaeModelValueStatement || parent.getParent() instanceof PrubaeModelDoStatement || parent.getParent() instanceof PrubaeModelJudgeStatement) {
                parent = parent.getParent();
            }
        }
        PrubaeController parentCtl = parent.getController();
        // Removal happens only when the parent controller and its panel exist and actually contain
        // this panel, so calling this twice does nothing the second time.
        if (parentCtl != null && parentCtl.getPanel() != null && parentCtl.getPanel().isAncestorOf(getPanel())) {
            parentCtl.getPanel().remove(getPanel());
        }
    }
    /**
     * Decides whether an entry's type may fill a slot of the required type. A required list acts
     * as all-of: ("number" "date") against "number" fails on "date". A "set" prefix on the value
     * type is dropped first and short-circuits to true, so "setnumber" matches "number". A string
     * requirement matches directly or through that prefix rule, and any other requirement,
     * including null, accepts everything.
     */
    protected boolean matchType(Object requiredType, Object valueType) {
        if (requiredType instanceof Pair) {
            LList list = (LList)requiredType;
            while (!Lisp.isNil(list)) {
                String type = (String)Lisp.car(list);
                if (valueType instanceof String && ((String)valueType).startsWith("set") && matchTypeRequired(type, ((String)valueType).substring(3))) {
                    return true;
                }
                if (!matchTypeRequired(type, valueType)) {
                    return false;
                }
                list = (LList)Lisp.cdr(list);
            }
            return true;
        } else if (valueType instanceof String && ((String)valueType).startsWith("set") && requiredType instanceof String && matchTypeRequired(((String)requiredType), ((String)valueType).substring(3))) {
            return true;
        } else if (requiredType instanceof String) {
            return matchTypeRequired(((String)requiredType), valueType);
        } else {
            return true;
        }
    }
    /**
     * "any" on either side always matches. A value type given as a list matches when any element
     * is "any" or equals the required name; for example ("date" "number") satisfies "number". A
     * single value type must be equal to the required name.
     */
    protected boolean matchTypeRequired(String requiredType, Object valueType) {
        if (requiredType.equals("any")) {
            return true;
        }
        if (valueType instanceof Pair) {
            LList list = (LList)valueType;
            while (!Lisp.isNil(list)) {
                String type = (String)Lisp.car(list);
                if (type.equals("any")) {
                    return true;
                } else if (type.equals(requiredType)) {
                    return true;
                }
                list = (LList)Lisp.cdr(list);
            }
            return false;
        } else if (requiredType instanceof String) {
            if (valueType.equals("any")) {
                return true;
            } else if (valueType.equals(requiredType)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Applies the combo selection to the model. The statement is refreshed first, and the first
     * entry whose name equals the selection is used. The blank item normally matches no entry and
     * changes nothing.
     */
    protected void select(String selected) {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        model.updateStatement();
        
        LList list = Lisp.append(Lisp.append(Lisp.append(getEditor().getValueList(), getEditor().getVarList()), getEditor().getConstList()), getEditor().getSetvarList());
        while (!Lisp.isNil(list)) {
            LList valueList = (LList)Lisp.car(list);
            String item = Lisp.car(Lisp.cdr(Lisp.cdr(valueList))).toString();
            if (selected.equals(item)) {
                // The entry head is the regist number, narrowed to a short.
                short regist = (short)(((IntNum)Lisp.car(valueList)).intValue());
                Object type = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
                // Re-choosing the entry already set on the model skips the rebuild, so existing
                // argument children and entered constants survive.
                if (model.getRegist() != regist) {
                    if (model.getValues() != null) {
                        for(int i = 0; i < model.getValues().size(); i++) {
                            if (model.getValues().get(i) instanceof PrubaeModel) {
                                // remove old view
                                ((PrubaeModel)model.getValues().get(i)).closeUI();
                            }
                        }
                        // init Values
                        model.getValues().clear();
                    }
                    // Resetting the count here makes arguments see an old count of zero, so it
                    // only ever adds children on this path.
                    setArgsCount(0);
                    
                    model.setRegist(regist);
                    // "any" becomes null, which leaves the model's type untouched; a "set" prefix
                    // is removed when text follows it, so "setdate" becomes "date" and constset
                    // then adds date slots.
                    if (type.equals("any")) {
                        type = null;
                    } else if (type instanceof String && ((String)type).length() > 3 && ((String)type).substring(0, 3).equals("set")) {
                        type = ((String)type).substring(3);
                    }
                    if (type != null) {
                        model.setType(type);
                    }
                    // The parent inherits this type only if it has none yet and this model is its
                    // first value.
                    PrubaeModel parent = model.getParent();
                    if (type != null && parent instanceof PrubaeModelValue && ((PrubaeModelValue)parent).getType() == null &&
                        ((PrubaeModelValue)parent).getValues().get(0) == model) {
                        ((PrubaeModelValue)parent).setType(type);
                    }
                    // constset appends its default slots to the vector cleared above, which leaves
                    // exactly the slots update later overwrites. arguments then makes the argument
                    // models of a function, or shows the COUNT panel for a user-given count.
                    constset(type);
                    arguments(valueList);
                    
                    // update program statement
                    getEditor().refresh();
                    model.updateStatement();
                }
                // break while
                break;
            }
            list = (LList)Lisp.cdr(list);
        }
    }
    
    /**
     * Fills default slots for a constant type and shows its panel, after first hiding all four.
     * Number adds Double 0.0, date adds two zero shorts, string adds "", and amount adds "" then
     * 0.0; these are exactly the slots update overwrites. A list type, null, or any other name
     * adds nothing and leaves every panel hidden. The values vector is created if missing.
     */
    private void constset(Object type) {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        
        getNumberPanel().setVisible(false);
        getDatePanel().setVisible(false);
        getStringPanel().setVisible(false);
        getAmountPanel().setVisible(false);
        
        if (type != null && !(type instanceof LList)) {
            if (type.equals("setnumber")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add(new Double(0.0));
                // show
                getNumberPanel().setVisible(true);
            } else if (type.equals("setdate")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add(new Short((short)0));
                model.getValues().add(new Short((short)0));
                // show
                getDatePanel().setVisible(true);
            } else if (type.equals("setstring")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add("");
                // show
                getStringPanel().setVisible(true);
            } else if (type.equals("setamount")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add("");
                model.getValues().add(new Double(0.0));
                // show
                getAmountPanel().setVisible(true);
            } else if (type.equals("number")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add(new Double(0.0));
                // show
                getNumberPanel().setVisible(true);
            } else if (type.equals("date")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add(new Short((short)0));
                model.getValues().add(new Short((short)0));
                // show
                getDatePanel().setVisible(true);
            } else if (type.equals("string")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add("");
                // show
                getStringPanel().setVisible(true);
            } else if (type.equals("amount")) {
                if (model.getValues() == null) {
                    model.setValues(new Vector<Object>());
                }
                model.getValues().add("");
                model.getValues().add(new Double(0.0));
                // show
                getAmountPanel().setVisible(true);
            }
        }
    }
    
    /**
     * arguments 条件節の引数等を適切な型と数だけ作成する
     */
    int arguments(LList valueList) {
        // The fifth entry element is the argument count. Anything other than an integer means no
        // arguments, and a negative count means the user types the count into the COUNT field.
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList)))));
        // Both non-integer and missing counts are treated as zero arguments.
        int numArgs = 0;
        // The old count is read before the branches below can reset it, so the add or remove step
        // compares against the count that applied before this call.
        int oldArgsCount = getArgsCount();
        if (isArgs == null) {
            numArgs = 0;
        } else if (!(isArgs instanceof IntNum)) {
            numArgs = 0;
        } else {
            numArgs = ((IntNum)isArgs).intValue();
        }
        
        // For a negative count the current argsCount is used; coming from select that is zero, so
        // no children are made until the user enters a count.
        if (numArgs < 0) {
            // 不明な引数個数を指定する
            System.err.println("numArgs -1 :" + Lisp.car(Lisp.cdr(Lisp.cdr(valueList))));
            // Field を有効にする
            getArgsCountPanel().setVisible(true);
            // 引数個数を取得する
            numArgs = getArgsCount();
        } else {
            // init number
            setArgsCount(0);
            // Field を無効にする
            getArgsCountPanel().setVisible(false);
        }
        // Children are added or removed only for the difference: going from 1 to 3 adds indices 1
        // and 2, and going from 3 to 1 removes indices 2 and 1.
        if (numArgs > oldArgsCount) {
            addArguments(valueList, oldArgsCount, numArgs);
        } else if (numArgs < oldArgsCount) {
            removeArguments(valueList, numArgs, oldArgsCount);
        }
        return numArgs;
    }
    
    /**
     * Creates one child value model for each argument index from minArgs up to numArgs - 1 and
     * appends it to the model's values, after any slots constset added.
     */
    private void addArguments(LList valueList, int minArgs, int numArgs) {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        
        // Argument types start at the sixth entry element. The first numArgs types are gathered
        // even when only the later ones are used, so indices stay aligned with argument positions.
        Object listArgs = Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList)))));
        Object[] typeArgs = new Object[numArgs];
        
        for(int i = 0; i < numArgs; i++) {
            typeArgs[i] = Lisp.car(listArgs);
            listArgs = Lisp.cdr(listArgs);
        }
        
        if (model.getValues() == null) {
            model.setValues(new Vector<Object>());
        }
        
        
        // A missing type counts as "any", and a type list uses its first name to pick the branch.
        // The full original type, list or not, is still passed to setType.
        for(int i = minArgs; i < numArgs; i++) {
            String type;
            if (typeArgs[i] == null || Lisp.isNil(typeArgs[i])) {
                type = "any";
            } else if (typeArgs[i] instanceof Pair) {
                type = (String)Lisp.car(typeArgs[i]);
            } else {
                type = (String)typeArgs[i];
            }
            
            System.err.println("Arguments(" + i + ") = " + type);
            // The four set* types get a constant child with a fixed regist, a default statement
            // and prefilled value slots, so no input panel is needed on the child.
            if (type.equals("setnumber")) {
                PrubaeModelValue ret = new PrubaeModelValueStatement();
                ret.setRegist((short)0x201);
                ret.setComment("");
                ret.setStatement("0");
                ret.getValues().add(new Double(0.0));
                ret.setType(typeArgs[i]);
                ret.initialize(getEditor(), model, model.getValues());
                ret.openUI();
                model.getValues().add(ret);
            } else if (type.equals("setdate")) {
                PrubaeModelValue ret = new PrubaeModelValueStatement();
                ret.setRegist((short)0x202);
                ret.setComment("");
                ret.setStatement("0/0");
                ret.getValues().add(new Short((short)0));
                ret.getValues().add(new Short((short)0));
                ret.setType(typeArgs[i]);
                ret.initialize(getEditor(), model, model.getValues());
                ret.openUI();
                model.getValues().add(ret);
            } else if (type.equals("setstring")) {
                PrubaeModelValue ret = new PrubaeModelValueStatement();
                ret.setRegist((short)0x204);
                ret.setComment("");
                ret.setStatement("\"\"");
                ret.getValues().add("");
                ret.setType(typeArgs[i]);
                ret.initialize(getEditor(), model, model.getValues());
                ret.openUI();
                model.getValues().add(ret);
            } else if (type.equals("setamount")) {
                PrubaeModelValue ret = new PrubaeModelValueStatement();
                ret.setRegist((short)0x208);
                ret.setComment("");
                ret.getValues().add("");
                ret.getValues().add(new Double(0.0));
                ret.setType(typeArgs[i]);
                ret.initialize(getEditor(), model, model.getValues());
                ret.openUI();
                model.getValues().add(ret);
            } else {
                // Any other type gets an empty child whose own controller runs constset. For plain
                // "number", "date", "string" or "amount" this shows the matching input panel and
                // adds the default slots; for "any" it adds nothing and shows no panel.
                PrubaeModelValue ret = new PrubaeModelValueStatement();
                ret.setComment("");
                ret.setStatement("");
                ret.setType(typeArgs[i]);
                ret.initialize(getEditor(), model, model.getValues());
                ret.initialize(getEditor(), model, model.getValues());
                ret.openUI();
                ((PrubaeControllerValueStatement)ret.getController()).constset(type);
                model.getValues().add(ret);
            }
        }
    }
    
    /**
     * Handles the INPUT button: it applies the typed count to the currently selected entry and
     * grows or shrinks the argument children to match.
     */
    private void updateArgsCount() {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        model.updateStatement();
        
        LList list = Lisp.append(Lisp.append(Lisp.append(getEditor().getValueList(), getEditor().getVarList()), getEditor().getConstList()), getEditor().getSetvarList());
        // If the current regist is not in the value, var, const or setvar lists, the COUNT button
        // does nothing.
        LList valueList = Lisp.assoc(new IntNum(model.getRegist()), list);
        if (valueList == null) {
            return;
        }
        // The entry's declared count is read again here, not cached, so the check below uses the
        // current lists.
        Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList)))));
        if (isArgs == null) {
            return;
        } else if (!(isArgs instanceof IntNum)) {
            return;
        }
        
        int numArgs = ((IntNum)isArgs).intValue();
        // A typed count is honoured only for functions declared with a negative count. Fixed-arity
        // functions ignore the field, and so does text that is not an integer or is negative.
        if (numArgs >= 0) {
            return;
        }
        
        try {
            numArgs = Integer.parseInt(getArgsCountField().getText());
        } catch (NumberFormatException e) {
            return;
        }
        if (numArgs < 0) {
            return;
        }
        
        // The new count is stored before children change, so a second press with the same text
        // finds no difference and does nothing. The editor refresh runs only when the count
        // changed.
        int oldArgsCount = getArgsCount();
        setArgsCount(numArgs);
        if (numArgs > oldArgsCount) {
            addArguments(valueList, oldArgsCount, numArgs);
            // update program statement
            getEditor().refresh();
        } else if (numArgs < oldArgsCount) {
            removeArguments(valueList, numArgs, oldArgsCount);
            // update program statement
            getEditor().refresh();
        }
    }
    
    /**
     * Removes the children at indices numArgs - 1 down to minArgs. Walking from the end keeps the
     * lower indices unchanged while items are removed. Each child's panel is taken out of this
     * panel before its UI is closed and it is dropped from the values.
     */
    private void removeArguments(LList valueList, int minArgs, int numArgs) {
        PrubaeModelValueStatement model = (PrubaeModelValueStatement)getModel();
        
        for(int i = numArgs - 1; i >= minArgs; i--) {
            PrubaeModelValue ret = (PrubaeModelValue)model.getValues().get(i);
            getPanel().remove(ret.getController().getPanel());
            ret.closeUI();
            model.getValues().remove(ret);
        }
    }
    
    /**
     * Routes by action command: "select function" comes from the combo box and "set args" from the
     * INPUT button.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("select function")) {
            String selected = (String)((JComboBox)e.getSource()).getSelectedItem();
            select(selected);
        } else if (e.getActionCommand().equals("set args")) {
            updateArgsCount();
        }
    }
    
    /**
     * clone Controller
     * @return cloned Controller
     */
    public Object clone() {
        // The clone gets a fresh, empty component for each one this controller holds, and none is
        // laid out in a panel. The combo box is passed the current selection, and the new INPUT
        // button is wired to the clone rather than to this controller.
        PrubaeControllerValueStatement clone = null;
        clone = (PrubaeControllerValueStatement)super.clone();
        if (getStatementField() != null) {
            clone.setStatementField(new JTextField());
        }
        if (getFunctionBox() != null) {
            clone.setFunctionBox(new JComboBox<>());
            clone.getFunctionBox().setSelectedItem(getFunctionBox().getSelectedItem());
        }
        if (getNumberPanel() != null) {
            clone.setNumberPanel(new JPanel());
        }
        if (getNumberField() != null) {
            clone.setNumberField(new JTextField());
        }
        if (getDatePanel() != null) {
            clone.setDatePanel(new JPanel());
        }
        if (getMonthField() != null) {
            clone.setMonthField(new JTextField());
        }
        if (getDayField() != null) {
            clone.setDayField(new JTextField());
        }
        if (getStringPanel() != null) {
            clone.setStringPanel(new JPanel());
        }
        if (getStringField() != null) {
            clone.setStringField(new JTextField());
        }
        if (getAmountPanel() != null) {
            clone.setAmountPanel(new JPanel());
        }
        if (getCurrencyField() != null) {
            clone.setCurrencyField(new JTextField());
        }
        if (getAmountField() != null) {
            clone.setAmountField(new JTextField());
        }
        if (getArgsCountPanel() != null) {
            clone.setArgsCountPanel(new JPanel());
        }
        if (getArgsCountLabel() != null) {
            clone.setArgsCountLabel(new JLabel("COUNT"));
        }
        if (getArgsCountField() != null) {
            clone.setArgsCountField(new JTextField());
        }
        if (getArgsCountButton() != null) {
            clone.setArgsCountButton(new JButton("INPUT"));
            clone.getArgsCountButton().setActionCommand("set args");
            clone.getArgsCountButton().addActionListener(clone);
        }
        
        return clone;
    }
    
    public void setStatementField(JTextField theStatementField) {
        statementField = theStatementField;
    }
    public JTextField getStatementField() {
        return statementField;
    }
    public void setFunctionBox(JComboBox theFunctionBox) {
        functionBox = theFunctionBox;
    }
    public JComboBox getFunctionBox() {
        return functionBox;
    }
    public void setNumberPanel(JPanel theNumberPanel) {
        numberPanel = theNumberPanel;
    }
    public JPanel getNumberPanel() {
        return numberPanel;
    }
    public void setNumberField(JTextField theNumberField) {
        numberField = theNumberField;
    }
    public JTextField getNumberField() {
        return numberField;
    }
    public void setDatePanel(JPanel theDatePanel) {
        datePanel = theDatePanel;
    }
    public JPanel getDatePanel() {
        return datePanel;
    }
    public void setMonthField(JTextField theMonthField) {
        monthField = theMonthField;
    }
    public JTextField getMonthField() {
        return monthField;
    }
    public void setDayField(JTextField theDayField) {
        dayField = theDayField;
    }
    public JTextField getDayField() {
        return dayField;
    }
    public void setStringPanel(JPanel theStringPanel) {
        stringPanel = theStringPanel;
    }
    public JPanel getStringPanel() {
        return stringPanel;
    }
    public void setStringField(JTextField theStringField) {
        stringField = theStringField;
    }
    public JTextField getStringField() {
        return stringField;
    }
    public void setAmountPanel(JPanel theAmountPanel) {
        amountPanel = theAmountPanel;
    }
    public JPanel getAmountPanel() {
        return amountPanel;
    }
    public void setCurrencyField(JTextField theCurrencyField) {
        currencyField = theCurrencyField;
    }
    public JTextField getCurrencyField() {
        return currencyField;
    }
    public void setAmountField(JTextField theAmountField) {
        amountField = theAmountField;
    }
    public JTextField getAmountField() {
        return amountField;
    }
    public void setArgsCountPanel(JPanel theArgsCountPanel) {
        argsCountPanel = theArgsCountPanel;
    }
    public JPanel getArgsCountPanel() {
        return argsCountPanel;
    }
    public void setArgsCountLabel(JLabel theArgsCountLabel) {
        argsCountLabel = theArgsCountLabel;
    }
    public JLabel getArgsCountLabel() {
        return argsCountLabel;
    }
    public void setArgsCountField(JTextField theArgsCountField) {
        argsCountField = theArgsCountField;
    }
    public JTextField getArgsCountField() {
        return argsCountField;
    }
    public void setArgsCountButton(JButton theArgsCountButton) {
        argsCountButton = theArgsCountButton;
    }
    public JButton getArgsCountButton() {
        return argsCountButton;
    }
    public void setArgsCount(int theArgsCount) {
        argsCount = theArgsCount;
    }
    public int getArgsCount() {
        return argsCount;
    }
}
