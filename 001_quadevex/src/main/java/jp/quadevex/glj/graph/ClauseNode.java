/*
 * Searches for a resolution refutation, treating each clause as a node in a graph search. main
 * reads an s-expression whose car is the premises and whose cdr is the conclusion, and builds
 * clause nodes with ghat 0. If the conclusion is non-empty, its negation goes to OPEN and the
 * premises go to CLOSED, and then search1 is run. graphExpand resolves a node's clause against
 * every clause in CLOSED, and a node whose clause is nil is a goal. The static graph must be set
 * before any expansion or report, because graphExpand, reportSolution and noSolution all read
 * CLOSED from it.
 */
package jp.quadevex.glj.graph;

import gnu.lists.LList;
import gnu.lists.Pair;

import java.io.StringReader;
import java.util.LinkedList;

import jp.quadevex.glj.lisp.Lisp;

/**
 * 項をグラフのノードにするクラス．
 *
 */
class ClauseNode extends GraphNode {
  /**
   * Shared by every node. makeSuccessor's node.graph assignment writes this same static field.
   */
  static GraphSearch graph;
  //親を表す節
  LList parentClause;

  
  /**
   * ゴールノードかどうかを判定する．
   * 線形導出の始発点がnilを含む場合に，これがゴールとなる
   * @return 判定値
   */
  @Override
  public boolean isGoal() {
    //状態にnilを含むか否か
    if (((Clause)state).isNil()) return true;
    return false;
  }




  

  /**
   * ノードの直接にアクセスして演算の計算を行う．
   * ClauseNodeの場合は，直接にできないのでnullを返す．
   * @param operator 演算子の引数
   * @return null 
   */
  @Override
  public LinkedList operators(int operator) {
    return null;
  }

  
  /**
   * ノードが目的状態を満たしているかを報告する
   */
  @Override
  public void reportSolution() {
    // Walks CLOSED from last to first, then prints this node's own clause; with size 3 the indices
    // visited are 2, 1, 0.
    int size      = graph.getClosed().size();
    
    for (int i=0; i<size; i++) {
      System.err.println("reportSolution("+size+"/"+i+"/"+(size-i-1)+")");
      System.err.println(graph.getClosed().get(size-i-1));
      ClauseNode node = (ClauseNode)graph.getClosed().get(size-i-1);
      ((Clause)node.state).reportSolution();
    }
    ((Clause)state).reportSolution();
  }

  /**
   * ノードの状態が同じかどうかを確かめる．
   * @param node 比較するノード
   * @return boolean
   */
  @Override
  public boolean isStateEqual(Object node) {
    // The argument must be a ClauseNode, since it is cast before Clause.isClauseEqual compares the
    // two clauses.
    return ((Clause)state).isClauseEqual((Clause)((ClauseNode)node).state);
  }


  /**
   * ノードのhhatを計算し，返す
   * @return 文数（リテラル数）
   */
  @Override
  public int hhat() {
    // Fewer literals means closer to the empty clause. A two-literal clause with ghat 0 gets fhat
    // 2.
    return ((Clause)state).numLiterals();
  }
  
  
  /**
   * ノードを展開する（線形導出をおこなう）
   * @return 展開されたノード列
   */
  @Override
  public LinkedList graphExpand(){
    // Stays null when no resolvent produces a successor, and that null is what setSuccessors and
    // the returned list receive.
    LinkedList nodes=null;
    
    LinkedList applied=graph.getClosed();
    
    System.err.println("expand = "+state);
    // Skipping CLOSED nodes with an equal clause avoids resolving a clause with itself, while
    // different paths may still reach the same clause.
    for (int i=0; i<applied.size();i++) {
      //不要な展開を行わない
      //合流は認める 
      if (!this.isStateEqual((ClauseNode)applied.get(i))) {
        System.err.println("applied("+i+")= "+((ClauseNode)applied.get(i)).state);
        LList resolved =((Clause)state).resolve((Clause)((ClauseNode)applied.get(i)).state);
        // After a pass over one CLOSED clause yields an empty resolvent, scanning stops, but every
        // resolvent from that pass has already become a node.
        boolean isNil  = false;
        for (int j=0; j<resolved.size(); j++) {
          //先のnilを含むclauseがあるか検査
          if (((Clause)resolved.get(j)).isNil()) isNil=true;
          
          // Each resolvent is wrapped as (resolvent 0), so a successor's ghat equals this node's
          // ghat, and both parent clauses are recorded.
          GraphNode node=makeSuccessor(new Pair(resolved.get(j),new Pair(new Integer(0),LList.Empty)),(ClauseNode)applied.get(i));
          if (node!=null) {
            if (nodes==null) nodes= new LinkedList();
            nodes.add(node);
          }
        }
        //nilが含まれていたら，ここで展開を終える．
        if (isNil) break;
      }
    }
    this.setSuccessors(nodes);
    // The caller gets a two-element list: first the successor list, which may be null, and last
    // this node.
    LinkedList ret = new LinkedList();
    ret.addFirst(nodes);
    ret.addLast(this);
    return ret;
  }
  
  

  /**
   * 展開ノードを作る。
   *
   *
   * @param stateAndCost 展開された状態とそのコスト
   * @return 新しく作られたclauseNode
   *
   */
  ClauseNode makeSuccessor(LList stateAndCost, ClauseNode another) {
    ClauseNode node = null;
    //展開したときに合流を許し，作らなかった場合はnullが含まれる．
    if (stateAndCost.isEmpty()) return null;
    
    try{
      // Uses the runtime class, so a subclass expands into nodes of its own type.
      node= (ClauseNode)this.getClass().newInstance();
    }catch(Exception e){System.err.println("make instance failed");}
    
    node.setState(stateAndCost.get(0));

    node.setGhat(ghat+((Integer)stateAndCost.get(1)).intValue());
    node.setFhat(node.ghat + node.hhat());
    node.setParent(this);
    node.setSuccessors(null);
    // Stores the pair (this another): the two clauses that were resolved.
    node.setParentClause(new Pair(this,new Pair(another,LList.Empty)));
    node.graph=this.graph;
    return node;
  }


  /**
   * ノードの親節の組を登録しておく
   * @param parentClause 親節の組
   */
  public void setParentClause(LList parentClause) {
    this.parentClause=parentClause;
  }
  

  /**
   * 引数のs式で与えられた前提と結論から導出を探索する
   */
  public static void main(String args[]) {
    // The whole problem is one s-expression in args[0].
    StringReader str = new StringReader(args[0]);
    LList tree = null;
    try {tree=Lisp.read(str);}catch(Exception e){System.err.println("problem read error");return;} 
    System.err.println("input = "+tree);
    LList premis=(LList)Lisp.car(tree);
    LList conclusion=(LList)Lisp.cdr(tree);
    LList clauses=null;
    LinkedList premisNodes=new LinkedList();
    LinkedList conclusionNodes=new LinkedList();

    // Must precede node creation, because each node copies this reference.
    graph=new GraphSearchA();
    
    //複数の前提は，リストにして与えられるので前提ごとに繰り返し
    for (int i=0; i<premis.size();i++) {

      LList literals = (LList)premis.get(i);
      //一つの前提が複数の文からなる場合も考え，前提ごとに繰り返し．
      clauses = new Clause().makeClauses(literals,"premis");
      for (int j=0; j<clauses.size();j++) {
        ClauseNode node=new ClauseNode();
        node.setState(new Clause().newClause(((LList)clauses.get(j)),"premis",((LList)clauses.get(j))));
        node.setGhat(0);
        node.setFhat(node.ghat + node.hhat());
        node.setParentClause(LList.Empty);
        node.graph=graph;
        //公理は幅優先でも深さ優先でもclauseNodeなので問題ない
        premisNodes.addFirst(node);
        System.err.println("premis("+i+")= "+((Clause)node.state).literals);
      }
    }
    //結論Nilならば探索は，OPENにpremisをCLOSEDに空を置いて行う．そうでないならば結論を否定した節群をOPENに,前提をCLOSEDに置き，結論の否定を示していく．
    if (!conclusion.isEmpty()) {
      // Prefixing "~" lets makeClauses produce the clauses of the negated conclusion.
      LList literals = new Pair("~",conclusion);
      System.err.println("conclusion pre = "+literals);
      clauses = new Clause().makeClauses(literals,"conclusion");
      System.err.println("conclusion = "+clauses);
      for (int i=0; i<clauses.size();i++) { 
        ClauseNode node=new ClauseNode();
        Clause clause=new Clause();
        // answerとして結論の否定を追加
        LList answer = Lisp.append((LList)clauses.get(i),new Pair(clause.negateClause(((LList)clauses.get(i))),LList.Empty));
        node.setState(clause.newClause(((LList)clauses.get(i)),"conclusion",answer));
        node.setGhat(0);
        node.setFhat(node.ghat + node.hhat());
        node.setParentClause(LList.Empty);
        node.graph=graph;
        conclusionNodes.add(node);
        System.err.println("conclusion = "+((Clause)node.state).literals);
      }
      //結論はOPENに戦略のために前提はCLOSEDに登録
      graph.setOpen(conclusionNodes);
      graph.setClosed(premisNodes);
    }else{
      // Without a conclusion only OPEN is filled here, and the premises themselves must refute to
      // nil.
      graph.setOpen(premisNodes);
    }
    LinkedList solutions = graph.search1();
    solution(solutions);
  }


  /**
   * 解が存在するかどうかを報告する
   *
   * @param solutions 解の組
   */
  public static void solution(LinkedList solutions) {
    // A solution counts only if search1 returned a non-empty list, and only its first node is
    // reported.
    if (((solutions!=null)&&(!solutions.isEmpty()))) {
      System.out.println("solution");
      ((GraphNode)solutions.getFirst()).reportSolution();
    }
    else { 
      noSolution();
    }
  }


  /**
   * 解がない場合，成功しなかった導出を報告する．
   *
   */
  public static void noSolution() {
    // Prints every CLOSED clause, last first, to show the derivations that did not reach nil.
    int size=graph.getClosed().size();

    for (int i=0; i<size; i++) {
      ClauseNode node = (ClauseNode)graph.getClosed().get(size-i-1);
      ((Clause)node.state).reportSolution();
    }
  }  
}
