package jp.quadevex.glj.graph;

import java.util.LinkedList;

/**
 * グラフ探索のノード．
 * 状態と評価値（ghat, fhat）と親・後継ノードをもつ．
 *
 */
abstract class GraphNode {
  //ノードの状態
  Object state;
  //始点からのコストの見積もり
  int ghat;
  //評価値 ghat+hhat
  int fhat;
  //親ノード
  GraphNode parent;
  //後継ノード
  LinkedList successors;


  /**
   * 状態を登録する
   * @param state 状態
   */
  public void setState(Object state) {
    this.state=state;
  }

  /**
   * ghatを登録する
   * @param ghat 始点からのコスト
   */
  public void setGhat(int ghat) {
    this.ghat=ghat;
  }

  /**
   * fhatを登録する
   * @param fhat 評価値
   */
  public void setFhat(int fhat) {
    this.fhat=fhat;
  }

  /**
   * 親ノードを登録する
   * @param parent 親ノード
   */
  public void setParent(GraphNode parent) {
    this.parent=parent;
  }

  /**
   * 後継ノードを登録する
   * @param successors 後継ノード列
   */
  public void setSuccessors(LinkedList successors) {
    this.successors=successors;
  }


  /**
   * ゴールノードかどうかを判定する．
   * @return 判定値
   */
  public abstract boolean isGoal();

  /**
   * 演算子を適用して後継の状態を求める．
   * @param operator 演算子の引数
   * @return 後継の状態列
   */
  public abstract LinkedList operators(int operator);

  /**
   * 解を報告する
   */
  public abstract void reportSolution();

  /**
   * ノードの状態が同じかどうかを確かめる．
   * @param node 比較するノード
   * @return boolean
   */
  public abstract boolean isStateEqual(Object node);

  /**
   * ゴールまでのコストの見積もり
   * @return hhat
   */
  public abstract int hhat();

  /**
   * ノードを展開する
   * @return 先頭が後継ノード列（なければnull），最後がこのノードの列
   */
  public abstract LinkedList graphExpand();
}
