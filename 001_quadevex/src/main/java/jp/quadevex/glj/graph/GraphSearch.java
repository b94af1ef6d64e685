/*
 * Searches a graph best-first by keeping nodes still to expand on OPEN and expanded ones on
 * CLOSED. search1 takes the head of OPEN and, at a goal, returns the chain of parents. Otherwise
 * it moves the node to CLOSED and merges its successors into OPEN. A successor whose state is
 * already on either list is kept only when its ghat is lower. The subclass's sortOpen orders OPEN
 * before the loop and after each expansion.
 */
package jp.quadevex.glj.graph;

import java.util.LinkedList;

/**
 * OPENとCLOSEDのリストによるグラフ探索．
 * OPENの並べ方はサブクラスが決める．
 *
 */
abstract class GraphSearch {
  //これから展開するノード
  LinkedList open = new LinkedList();
  //展開したノード
  LinkedList closed = new LinkedList();


  /**
   * OPENを登録する
   * @param open ノード列
   */
  public void setOpen(LinkedList open) {
    this.open=open;
  }

  /**
   * CLOSEDを登録する
   * @param closed ノード列
   */
  public void setClosed(LinkedList closed) {
    this.closed=closed;
  }

  /**
   * CLOSEDを問い合わせる
   * @return ノード列
   */
  public LinkedList getClosed() {
    return closed;
  }


  /**
   * 解を一つ探す．
   * @return ゴールノードを先頭に，始点までさかのぼるノード列．解がなければnull
   */
  public LinkedList search1() {
    sortOpen();
    while (!open.isEmpty()) {
      GraphNode node = (GraphNode)open.removeFirst();
      if (node.isGoal()) {
        LinkedList path = new LinkedList();
        // The list runs from the goal back to the start through parent links and ends at the node
        // whose parent is null.
        for (GraphNode n=node; n!=null; n=n.parent) path.addLast(n);
        return path;
      }
      closed.addLast(node);
      // graphExpand returns a list whose first element is the successor list or null, and only
      // that element is read here.
      LinkedList successors = (LinkedList)node.graphExpand().getFirst();
      if (successors==null) continue;
      for (int i=0; i<successors.size(); i++) {
        GraphNode successor = (GraphNode)successors.get(i);
        //同じ状態のノードがあれば，安く着いた方を残す（合流）
        GraphNode old = find(open,successor);
        if (old!=null) {
          if (successor.ghat<old.ghat) {
            open.remove(old);
            open.addLast(successor);
          }
          continue;
        }
        old = find(closed,successor);
        if (old!=null) {
          // A cheaper route to an expanded state reopens it, because the old node leaves CLOSED
          // and the new one is expanded again from OPEN.
          if (successor.ghat<old.ghat) {
            closed.remove(old);
            open.addLast(successor);
          }
          continue;
        }
        open.addLast(successor);
      }
      sortOpen();
    }
    return null;
  }

  /**
   * nodesの中からnodeと同じ状態のノードを探す
   * @param nodes ノード列
   * @param node ノード
   * @return 同じ状態のノード，なければnull
   */
  GraphNode find(LinkedList nodes, GraphNode node) {
    for (int i=0; i<nodes.size(); i++) {
      if (node.isStateEqual(nodes.get(i))) return (GraphNode)nodes.get(i);
    }
    return null;
  }

  /**
   * OPENを探索の戦略に従って並べる
   */
  abstract void sortOpen();
}
