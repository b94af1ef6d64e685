/*
 * Turns first-order formulas, held as nested lists, into clause form and resolves clauses against
 * each other. Formulas use prefix "~", quantifier heads such as (A x) or (E x), and infix "&",
 * "!", "=>" and "==". makeClauses chains condelim, miniscope, standardize, skolemize, cnf and
 * clauses in that order. resolve renames one clause's variables, tryClash looks for complementary
 * literal pairs that unify, and resolvedClauses wraps each resolvent in a new Clause.
 * Substitutions are lists of (variable . term) pairs, shared by unify, applySubst and
 * composeSubst. Trace output goes to System.err.
 */
package jp.quadevex.glj.graph;

import static jp.quadevex.glj.lisp.Lisp.*;

import gnu.lists.LList;
import gnu.lists.Pair;

import jp.quadevex.glj.lisp.Lisp;

/** 
 * An oriented class developed for handling logical sentences.
 */
class Clause {
    /**
     * Counter shared by every Clause; each newClause call takes the next value, so ids follow the
     * order in which newClause was called.
     */
    static int uniqueId = 0;
    int id;
    LList literals;
    String type;
    LList answer;

    /**
     * Fills this instance in place and returns it; calling it again on the same object gives it a
     * fresh id.
     */
    Clause newClause(LList literals, String type, LList answer) {
        this.literals = literals;
        this.type = type;
        id = uniqueId++;
        this.answer = answer;
        return this;
    }

    /** Gets the number of literals in this clause.*/
    int numLiterals() {
        return literals.size();
    }

    /** returns true is this clause is NIL which indicate a contradiction
     * is found.
     * */
    boolean isNil() {
        return literals.isEmpty();
    }

    /** prints out the resulting clause.
     * */
    void reportSolution() {
        System.out.println( id + " " + literals
            + " " + type + " " + answer );
    }

    /** compare whether this clause has same literals as another clause.
     * id, type, answer are skipped.*/
    boolean isClauseEqual( Clause another) {
         return literals.equals(another.literals);
    }

    /**
     * Returns a new clause ("R a b <answer>" <clash>)
     * (argument parent is assumed to be ("C <clause>)
     */
    LList resolve( Clause parent) {
        // This clause's (literals . answer) pair gets fresh variables before clashing, so its
        // variables never share a Symbol with the parent's; the parent's id becomes the second
        // number in the "R id1 id2" type.
        return resolvedClauses( 
            tryClash( rename(new Pair( literals, answer)),
             new Pair( parent.literals, parent.answer)), 
            id, parent.id );
    }

    /**
     * Each element of resolvents is a pair (literals . answer) and becomes one clause typed "R id1
     * id2". The scan stops at the first empty clause, since that is the contradiction.
     */
    LList resolvedClauses( LList resolvents, int id1, int id2) {
        // tryClash prepends each resolvent, so this list runs from the last clash found to the
        // first.
        System.err.println( "resolvedClauses = (" + id1 + "," + id2 + ")" +resolvents);
        LList newClauses = LList.Empty;
        if (resolvents.isEmpty() ) return newClauses;
        String type = "R " + id1 + " " + id2;
        for ( int i = 0;  i < resolvents.size(); i++) {
            Clause newClause = new Clause();
            // Each resolvent is a pair whose car is the literal list and whose cdr is the answer
            // list; all the new clauses share one type string.
            newClause.newClause( (LList)car(resolvents.get(i)), 
               type, (LList)cdr(resolvents.get(i)));
            newClauses = append( newClauses, new Pair( newClause,
               LList.Empty ));
            // An empty literal list means resolution reached a contradiction, so the resolvents
            // after it are not turned into clauses.
            if ( newClause.isNil() ) 
                return newClauses;
        }
        return newClauses;
    }


    /**
     * Finds a formula's main connective from its shape: (~ p) gives "~", ((A x) p) gives (A x), (p
     * & q) gives "&". A non-pair, a one-element list, or a list such as (P x) or (P x y) with no
     * connective gives null.
     */
    Object operator( Object wff) {
        if ( !(wff instanceof Pair) )
            return null;
        if ( cdr(wff) instanceof LList   
                && ((LList)cdr( wff )).isEmpty() )
            return null;
        // A two-element list always returns here: its head is the operator only when it is "~" or
        // a quantifier pair.
        if ( cdr( cdr( wff) ) instanceof LList
               && ((LList)cdr( cdr( wff ) ) ).isEmpty() ) 
        if ( isNeg( car(wff) ) || isQuantifier( car(wff)) ) {
            return car( wff );
        } else {
            return null;
        }
        // Three or more elements: the connective is the infix second element.
        if ( car(cdr(wff)).equals("!") || car(cdr(wff)).equals("&")
            || car(cdr(wff)).equals("=>") || car(cdr(wff)).equals("==")) 
        {
            return car(cdr(wff));
        } else {
            return null;
        }
    }

    /** truth value for NIL is false.
     */
    boolean isOr( Object operator) {
        // "!" is the disjunction sign in these formulas.
        if ( operator == null || Lisp.isNil( operator) ) return false;
        return operator.equals("!");
    }

    /** truth value for NIL is false.
     */
    boolean isAnd( Object operator) {
        if ( operator == null || Lisp.isNil( operator) ) return false;
        return operator.equals("&");
    }

    /** truth value for NIL is false.
     */
    boolean isNeg( Object operator) {
        if ( operator == null || Lisp.isNil( operator) ) return false;
        return operator.equals("~");
    }

    /** truth value for NIL is false.
     */
    boolean isQuantifier( Object wff) {
        // Takes the quantifier head itself, a pair such as (A x), not a connective string.
        if ( wff == null || Lisp.isNil( wff) ) return false;
        if ( !(wff instanceof Pair) ) return false;
        if ( car(wff).equals("A") || car(wff).equals("E") ) {
            return true;
        }
        return false;
    }

    /** truth value for NIL is false.
     */
    boolean isCond( Object operator) {
        if ( operator == null || Lisp.isNil( operator) ) return false;
        return operator.equals("=>");
    }

    /** truth value for NIL is false.
     */
    boolean isBicond( Object operator) {
        if ( operator == null || Lisp.isNil( operator) ) return false;
        return operator.equals("==");
    }

    Symbol gensym( String name) {
        Symbol obj = new Symbol();
        obj.putName(name);
        return obj;
    }

    Symbol newVar() {
        Symbol obj = gensym("x");
        obj.putType("variable");
        return obj;
    }
    
    Symbol newConst() {
        Symbol obj = gensym("C");
        obj.putType("constant");
        return obj;
    }
    
    Symbol newFunc() {
        Symbol obj = gensym("f");
        obj.putType("function");
        return obj;
    }

    /**
     * Only Symbols typed "variable", as made by newVar, count; a plain string in a formula is
     * never treated as a variable by unify or rename.
     */
    boolean isVariable( Object sym) {
        if ( sym instanceof Symbol ) {
            if ( ((Symbol)sym).getType().equals("variable") ) {
                return true;
            }
        }
        return false;
    }

    boolean isConstant( Object sym) {
        if ( sym instanceof Symbol ) {
            if ( ((Symbol)sym).getType().equals("constant") ) {
                return true;
            }
        }
        return false;
    }

    boolean isFunction( Object sym) {
        if ( sym instanceof Symbol ) {
            if ( ((Symbol)sym).getType().equals("function") ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the whole tree and collects variable Symbols, using insert for a variable found
     * directly and merge for the variables of a nested list.
     */
    LList variables( LList literal) {
        if ( literal.isEmpty() )
            return LList.Empty;
        Object carPart = car(literal);
        if ( isVariable( carPart) ) {
            return insert( carPart, variables((LList)cdr(literal)));
        }
        if ( isAtom( carPart ) ) {
            return variables((LList)cdr(literal));
        } else {
            return merge(variables((LList)carPart), 
                variables((LList)cdr(literal)));
        }
    }

    /**
     * Builds one (old . new) binding per collected variable, each mapped to a new Symbol from
     * newVar, and applies them all in a single pass.
     */
    LList rename( LList literals) {
        LList variableList = variables(literals);
        LList substList = LList.Empty;
        for ( int i = 0;  i < variableList.size(); i++) {
            Object obj = variableList.get(i);
            substList = append( substList, new Pair( new Pair( obj, 
                 newVar() ), LList.Empty ) );
       }
        return (LList)applySubst( substList, literals );
    }

    /**
     * Both arguments are (literals . answer) pairs. A clash needs one literal of the form (~ X)
     * and a literal in the other clause with no connective that unifies with X. The resolvent is
     * the union of both clauses without the clashing literals, with the unifier applied, and the
     * answers are combined the same way.
     */
    LList tryClash( LList literals1, LList literals2) 
    {
        LList newLiterals = LList.Empty;
        if (literals1.isEmpty() ) return newLiterals;
        LList answer1 = (LList)cdr(literals1);
        literals1 = (LList)car(literals1);
        if (literals2.isEmpty() ) return newLiterals;
        LList answer2 = (LList)cdr(literals2);
        literals2 = (LList)car(literals2);
        for ( int i = 0;  i < literals1.size(); i++) {
            Object literal1 = literals1.get(i);
            for (int j = 0; j < literals2.size(); j++) {
                Object s = null;
                Object literal2 = literals2.get( j );
                // && binds tighter than ||, so these are two alternative tests, one for each side
                // carrying the negation; s is set by whichever unify runs and succeeds.
                if ( isNeg(operator(literal1))
                     && 
                       ( operator(literal2) == null 
                            || Lisp.isNil( literal2) )
                    && literal1 instanceof Pair 
                    && ( cdr(literal1) instanceof Pair  )
                    && ( ( s = unify( (LList)car(cdr(literal1)),
                           (LList)literal2 ) ) != null ) 
                   || (( operator(literal1) == null 
                           || Lisp.isNil( literal1) )
                       && isNeg(operator(literal2)) 
                       && literal2 instanceof Pair 
                       && ( cdr(literal2) instanceof Pair  )
                       && ( ( s = unify( (LList)car(cdr(literal2)),
                           (LList)literal1 ) ) != null ) )
                    ) {
                    // unify returns an empty list, not null, when X already equals the other
                    // literal; applySubst then leaves both remainders unchanged.
                    LList newLiteral = new Pair( 
                        merge( (LList)applySubst( (LList)s,
                            remove(literal1, literals1)),
                            (LList)applySubst( (LList)s,
                            remove(literal2, literals2))),
                        merge( (LList)applySubst( (LList)s,
                            remove(literal1, answer1)),
                            (LList)applySubst( (LList)s,
                            remove(literal2, answer2))) );
                    newLiterals = new Pair( newLiteral,
                              newLiterals);
                    // An empty resolvent is the contradiction being searched for, so the scan
                    // stops there.
                    if (((LList)car(newLiteral)).isEmpty() ) return newLiterals;
                }
            }
        }
        return newLiterals;
    }
    

    /**
     * Returns null when no unifier exists, and an empty list when the literals are already equal.
     * Example: (P x1) and (P a) give one binding (x1 . a), and both sides become (P a).
     */
    LList unify( LList negLiteral, LList literal) 
    {
        LList S;
        LList subs = LList.Empty;
        LList literal1 = negLiteral;
        LList literal2 = literal;
        // Each pass resolves the first disagreement found, applies it to both literals, and folds
        // it into the running substitution.
        while( !literal1.equals( literal2 ) ) {
            S = unify1( literal1, literal2);
            if ( S == null || Lisp.isNil(S) ) {
                return null;
            }
            System.err.println( "unify() spair=" + S );
            if ( S.isEmpty() ) return null;
            // unify1 returns a single (var . term) pair, so it is wrapped into a one-binding
            // substitution list before applySubst and composeSubst use it.
            S = new Pair( S, LList.Empty );
            System.err.println( "unify() spair=" + S );
            literal1 = (LList)applySubst( S, literal1); 
            literal2 = (LList)applySubst( S, literal2);
            subs = composeSubst(subs, S);
        }
        return subs;
    }
   
    /**
     * @param literal1 object which might be a variable.
     * @param literal2 object which might be a variable.
     */
    LList unify1( Object literal1, Object literal2) {
        // Occurs check: binding x to a term that contains x fails instead of making an infinite
        // term.
        if ( isVariable( literal1) ) {
            if ( occurIn( literal1, literal2 ) ) {
                return null;
            }
            return new Pair( literal1, literal2);
        } else if ( isVariable( literal2) ) {
            if ( occurIn( literal2, literal1) ) {
                return null;
            }
            return new Pair( literal2, literal1);
        } else if ( isAtom( literal1 ) || isAtom( literal2) ) {
            return null;
        } else if ( literal1 instanceof LList 
                    && literal2 instanceof LList )
        {
            // Compound terms must have equal heads; the loop then skips equal leading arguments
            // and recurses on the first pair that differs.
            if ( ((LList)literal1).isEmpty() 
               || ((LList)literal2).isEmpty() 
               || !car( literal1).equals( car(literal2) ) )
            {
                return null;
            }
            Object restLiteral1 = cdr( literal1 );
            Object restLiteral2 = cdr( literal2 );
            while( restLiteral1 instanceof LList 
               && !((LList)restLiteral1).isEmpty() 
               && restLiteral2 instanceof LList  
               && !((LList)restLiteral2).isEmpty() 
               && car( restLiteral1 ).equals(car( restLiteral2)) )
            {
                restLiteral1 = cdr(restLiteral1);
                restLiteral2 = cdr(restLiteral2);
            }
            return unify1( car( restLiteral1), 
                           car( restLiteral2) );
        } else {
            return null;
        }
    }
    
    /**
     * Checks for equality first, so the whole term counts as well as any part of it; otherwise it
     * descends through both car and cdr of pairs.
     */
    boolean occurIn( Object obj1, Object obj2) {
        if ( obj1.equals(obj2) )
            return true;
        if ( isAtom( obj2 ) )  
            return false;
        if ( obj2 instanceof Pair ) {
            if ( occurIn( obj1, car( obj2) ) ) {
                return true;
            } else {
                return occurIn( obj1, cdr( obj2 ) );
            }
        } else {
            return false;
        }
    }
    
    /**
     * An empty substitution returns the input unchanged. Symbols are replaced by their binding;
     * pairs are first looked up as a whole, and if unbound they are rebuilt from the substituted
     * car and cdr. Other objects, such as strings, pass through. Replacements are not substituted
     * again.
     */
    Object applySubst( LList subst, Object objlist) 
    {
        if (subst.isEmpty() ) return objlist;
        LList aObj = null;
        if ( objlist instanceof Symbol ) {
            System.err.println( "applySubst(sym): " + subst  + "/" 
                                + objlist );
            if ( (aObj = assoc(objlist, subst) ) == null 
                 || Lisp.isNil( aObj) ) 
            {
               return objlist;
            } else if ( aObj instanceof Pair ) {
               return cdr( aObj );
            } else {
               return objlist;
            }
        } else if ( objlist instanceof Pair ) {
            System.err.println( "applySubst(obj): " + subst  
                               + "/" + objlist );
            if ( (aObj = assoc(objlist, subst) ) == null 
                 || Lisp.isNil( aObj) ) {
               System.err.println( "applySubst(obj) expand: " 
                      + subst  + "/" + objlist );
               Object caPart = applySubst( subst, car(objlist) );
               Object cdPart = applySubst( subst, cdr(objlist) );
               return new Pair(caPart, cdPart );
            } else {
               return (LList)cdr( aObj );
            }
        } else {
            return objlist;
        }
    }
  
    /**
     * Applies b to every term bound in a, then adds the bindings of b whose variable a does not
     * already bind. Example: a = ((x . (f y))), b = ((y . c)) gives ((x . (f c)) (y . c)).
     */
    LList composeSubst( LList aSubst, LList bSubst) {
        LList returnSubst = LList.Empty;
        for ( int i = 0; i < aSubst.size(); i++) {
                returnSubst = new Pair(
                    new Pair( car( aSubst.get(i) ),
                              applySubst( bSubst, 
                              cdr(aSubst.get(i))) ),
                    returnSubst ) ;
        }
        return addnew( bSubst, returnSubst);
    }

    /**
     * Keeps the bindings of bSubst in their order and puts them in front of returnSubst, skipping
     * any variable already bound there; an empty returnSubst takes bSubst whole.
     */
    LList addnew( LList bSubst, LList returnSubst) {
        if (bSubst.isEmpty() ) return returnSubst;
        if (returnSubst.isEmpty() ) return bSubst;
        if ( !Lisp.isNil(assoc(car(car(bSubst)), returnSubst)) ) {
            return addnew( (LList)cdr(bSubst), returnSubst);
        } else {
            return new Pair( car( bSubst ),
                     addnew( (LList)cdr( bSubst ), returnSubst ) );
        }
    }

    /**
     * Splits on top-level "&" into a list of clauses, each a list of literals from clauseIt.
     * Example: ((P a) & ((Q a) ! (R a))) gives (((P a)) ((Q a) (R a))).
     */
    LList clauses( LList wff) {
        System.err.println("clauses(" + wff + ")" );
        if ( isAnd(operator( wff)) ) {
            return append( clauses( (LList)car(wff)),
                   clauses( (LList)car(cdr(cdr(wff)))) );
        } else if ( isOr(operator( wff)) ) {
            return new Pair( clauseIt( wff ), LList.Empty);
        } else {
            return new Pair( clauseIt( wff ), LList.Empty);
        }
    }

    /**
     * Flattens nested "!" into one literal list; anything else, including a negated literal, is a
     * single literal.
     */
    LList clauseIt( LList wff) {
        if ( isOr(operator( wff)) ) {
            return append( clauseIt( (LList)car( wff) ),
                   clauseIt( (LList)car(cdr(cdr(wff)))) );
        } else {
            return new Pair( wff, LList.Empty);
        }
    }

    /** Eliminate => and == */
    LList condelim( LList wff) {
        System.err.println("condelim(" + wff + ")" );
        Object op = operator( wff );
        if ( op == null || Lisp.isNil(op) ) 
            return wff;
        else if ( isQuantifier(op) || isNeg(op) ) {
            return new Pair(car(wff), 
                        new Pair( condelim( (LList)car(cdr(wff))),
                                  LList.Empty ) );
        } else {
            LList left = condelim((LList)car(wff));
            LList right = condelim((LList)car(cdr(cdr(wff))));
            // (a => b) becomes ((~ a) ! b); (a == b) becomes ((a ! (~ b)) & ((~ a) ! b)), where
            // both sides were converted first.
            if ( isCond(op) ) {
                return new Pair( new Pair("~", new Pair( left,
                                                  LList.Empty )), 
                                   new Pair("!", 
                                   new Pair( right,LList.Empty)));
            } else if (isBicond(op) ) {
                LList car = new Pair( left, 
                    new Pair( "!", new Pair( 
                        new Pair("~", new Pair( right, LList.Empty )),
                             LList.Empty)));
                LList cadr = new Pair( new Pair("~", 
                         new Pair( left,LList.Empty )), 
                        new Pair("!",  new Pair(right, LList.Empty)));
                return new Pair( car, new Pair( "&", new Pair( cadr, LList.Empty)));
            } else {
                return new Pair( left,
                         new Pair( car( cdr(wff)), 
                           new Pair(right, LList.Empty)));
            }
        }
    }

    /** move sign "~" inward */
    LList miniscope( LList wff) {
        System.err.println("miniscope(" + wff + ")" );
        Object op = operator( wff );
        if ( op == null || Lisp.isNil(op) ) 
            return wff;
        if ( isQuantifier(op) ) {
            return new Pair(car(wff), 
                        new Pair( miniscope( (LList)car(cdr(wff))),
                                  LList.Empty ) );
        } else if ( isNeg(op) ) {
            // The negation is not kept: negate pushes it into the operand, so "~" ends up only on
            // atomic formulas.
            return (LList)negate( (LList)car(cdr(wff) ) );
        } else {
            LList caddr = miniscope((LList)car(cdr(cdr(wff))));
            LList left = miniscope((LList)car(wff));
            Object cadr = car(cdr(wff));
            return new Pair( left, new Pair( cadr, 
                               new Pair( caddr, LList.Empty) ) );
        }
    }

    /** distribute "~" */
    Object negate( Object wff) {
        System.err.println("negate(" + wff + ")" );
        // Strings are the connectives and predicate names inside a formula: "&" and "!" swap and
        // all others stay. "=>" and "==" are left as they are, which is why condelim must run
        // first.
        if ( wff instanceof String ) {
            if ( isAnd( wff) ) {
                return "!";
            } else if ( isOr( wff) ) {
                return "&";
            } else {
                return wff;
            }
        } else if ( !(wff instanceof LList) ) {
            return wff;
        }

        // An atomic formula such as (P x) becomes (~ (P x)).
        Object op = operator( wff );
        if ( op == null || Lisp.isNil(op) ) 
            return new Pair( "~", new Pair( wff, LList.Empty ) );
        // Double negation: the inner operand is returned after miniscope, without any "~".
        if ( isNeg(op) ) {
            return miniscope((LList)car(cdr(wff)));
        } else if ( isQuantifier(op) ) {
            System.err.println( "negateQ(" + op + "," 
                + ( (car(op).equals("A"))? "t" : "f") + ")" );
            return new Pair((new Pair( 
               ( (car(op).equals("A"))? "E" : "A" ), cdr(op) ) ),
                                    new Pair((LList)negate(car(cdr(wff))),
                                             LList.Empty ) );
        } else {
          // Binary formula: negating each element swaps the connective through the string case and
          // negates both sides, for example ((P) & (Q)) becomes ((~ (P)) ! (~ (Q))).
          LList retList = new LList();
          for ( int i = 0 ; i < ((LList)wff).size(); i++) {
                retList = append( retList, new Pair( negate(((LList)wff).get(i)),
                    LList.Empty ) );
          }
          return retList;
       }
    }

    /** Rename so that no two quantifiers bind for same variable name.
     * With a small problem. If x appears in the scope of first A x.
     * And also in the scope of the first E x. It is possible to
     * raname as Ax1 ... Ex1 ... x. However, this rule follows the
     * definition of scope below in this rule, x is in the scope of
     * first quantifier and the last quantifier.
     */
    LList standardize( LList wff) {
        System.err.println( "standardize("+wff+")" );
        Object op = operator( wff );
        if ( op == null || Lisp.isNil(op) ) 
            return wff;
        if ( isQuantifier(op) ) {
            Object var = car(cdr(op));
            LList retList = standardize((LList)car(cdr(wff)));
            // The substitution covers the quantifier head as well as the body, so each quantifier
            // is renamed with a fresh variable Symbol that isVariable recognizes.
            return (LList)subst( newVar(), var, 
                        new Pair( op, 
                           new Pair(retList, LList.Empty)));
        } else {
            LList retList = LList.Empty;
            for ( int i = 0; i < wff.size(); i++) {
                if ( wff.get( i ) instanceof LList ) {
                    retList = append( retList,  new Pair (
                        standardize( (LList)wff.get( i )), LList.Empty));
                } else {
                    retList = append( retList, new Pair(
                        wff.get( i ), LList.Empty));
                }
            }
            return retList; 
        }
    }

    LList skolemize( LList wff,  String type ) {
        System.err.println( "skolemize("+ wff +")" );
        return skolemize( wff, type, LList.Empty );
    }

    LList skolemize( LList wff, String type,  LList vars ) {
        Object op = operator(wff);
        if ( wff.isEmpty() ) 
            return wff;
        // Universal quantifiers are dropped; their variables are recorded in order and stay free
        // in the body.
        if ( isQuantifier( op ) ) {
            if ( car(op).equals("A") ) {
                vars = append( vars, new Pair( car(cdr(op)), LList.Empty));
                return skolemize( (LList)car(cdr(wff)), type, vars );
            } else {
                // For type "conclusion" an existential variable becomes a fresh variable.
                // Otherwise it becomes a new constant when no universal encloses it, and a term (f
                // v1 v2 ...) over the enclosing universals when one does. Example: ((A x) ((E y)
                // (P x y))) becomes (P x (f x)).
                if ( vars.isEmpty() ) {
                    if ( type.equals( "conclusion" ) ) {
                        wff = (LList)subst( newVar(), car(cdr(op)), 
                           (LList)car(cdr(wff)) );
                    } else {
                        wff = (LList)subst( newConst(), car(cdr(op)), 
                           (LList)car(cdr(wff)) );
                    }
                } else {
                    if ( type.equals( "conclusion" ) ) {
                        wff = (LList)subst( newVar(), car(cdr(op)), 
                            (LList)car(cdr(wff)) );
                    } else {
                        wff = (LList)subst( 
                            new Pair( newFunc(), vars ), car(cdr(op)), 
                            (LList)car(cdr(wff)) );
                    }
                }
                // The body is processed again with the same vars, so quantifiers nested inside it
                // are handled too.
                return skolemize(wff, type, vars );
            }
        } else {
            LList newList = LList.Empty;
            for ( int i = 0 ; i < wff.size(); i++) {
                if ( wff.get(i) instanceof LList ) {
                    newList = append( newList, 
                        new Pair( skolemize(
                            (LList)wff.get(i), type, vars ), 
                             LList.Empty ));
                } else {
                    newList = append( newList, 
                        new Pair( wff.get( i ), LList.Empty ));
                }
            }
            return newList;
        }
    }

    /**
     * Converts into a conjunction of disjunctions of literals. That
     * is a the result will be a & b & c & d where a, b, c, d. These
     * literals are connected by "!". The return value has to be
     * ( ( a ! b ! c ! d) & (a ! b ! c) ).
     */
    LList cnf( LList wff) {
        System.err.println( "cnf("+ wff +")" );
        if ( isAtom( wff) ) {
            return wff;
        } else {
            LList newList = LList.Empty;
            for ( int i = 0 ; i < wff.size(); i++) {
                if ( wff.get(i) instanceof Pair ) {
                    newList = append( newList, new Pair( cnf( (LList)wff.get(i)), LList.Empty ));
                } else {
                    newList = append( newList, 
                         new Pair( wff.get( i ), LList.Empty ));
                }
            }
            wff = newList;
            // The subformulas are already in CNF, so only a top-level "!" still has to be pushed
            // under "&".
            if ( isOr( operator( wff ) ) ) {
               return distribute( (LList)car(wff), 
                                  (LList)car(cdr(cdr( wff ) )) );
            } else {
               return wff;
            }
        }
    }

    /**
     * Pushes "!" into "&" on either side: ((P & Q) ! R) becomes ((P ! R) & (Q ! R)). Anything else
     * is joined with "!" unchanged.
     */
    LList distribute( LList wff1, LList wff2) {
        if ( isAnd( operator( wff1 ) ) ) {
            LList caddr = ((LList)car(cdr(cdr(wff1))));
            return new Pair( distribute( (LList)car(wff1), wff2 ),
                     new Pair( "&", 
                         new Pair( distribute( caddr, wff2), LList.Empty)));
        } else if ( isAnd( operator( wff2 )) ) {
            LList caddr = ((LList)car(cdr(cdr(wff2))));
            return new Pair( distribute(  wff1, (LList)car( wff2 )),
                   new Pair( "&", 
                        new Pair( distribute( wff1, caddr) , LList.Empty)));
        } else {
            return new Pair( wff1, new Pair( "!", 
                     new Pair( wff2, LList.Empty)));
        }
    }

    LList negateClause( LList literals) {
        // An empty list is returned as is; a single literal is negated directly.
        if ( literals.isEmpty() ) return literals;
        if ( literals.size() == 1 ) {
            return (LList)negate( (LList)literals.get(0) );
        } else {
            // With more literals, each one is wrapped as a two-element list headed by "!", and the
            // whole list is negated and converted by cnf.
            LList retLiterals = LList.Empty;
            for ( int i = 0 ; i < literals.size(); i++) {
                retLiterals = append( retLiterals, 
                                      new Pair("!", new Pair(literals.get(i), LList.Empty)));
            }
            return cnf((LList)negate(retLiterals));
        }
    }

    LList makeClauses( LList literals, String type) {
         // The order matters: conditionals must go before negations are pushed in, renaming must
         // come before Skolemization so that subst affects only one scope, and quantifiers must be
         // gone before cnf and the clause split.
         return clauses(cnf(skolemize( standardize(miniscope(condelim(literals))), type)));
    }

}
