/*
 * Makes GraphSearch an A* search by ordering OPEN on ascending fhat, so search1 always expands the
 * open node with the smallest fhat next.
 */
package jp.quadevex.glj.graph;

import java.util.Collections;
import java.util.Comparator;

/**
 * A*探索．fhatの小さいノードから展開する．
 *
 */
class GraphSearchA extends GraphSearch {

  /**
   * OPENをfhatの小さい順に並べる（同じfhatは入った順）
   */
  @Override
  void sortOpen() {
    Collections.sort(open, new Comparator() {
        public int compare(Object node1, Object node2) {
          return ((GraphNode)node1).fhat-((GraphNode)node2).fhat;
        }
      });
  }
}
