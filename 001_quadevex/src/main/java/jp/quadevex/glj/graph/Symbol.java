package jp.quadevex.glj.graph;

/**
 * 変数や述語名を記述するやつ
 *
 */
class Symbol {
  static int id=0;
  String name;
  String type;
  
  /**
   * 変数名を代入．クラス内部の記法を用いる
   *
   * @param name シンボル名
   * @return シンボル名
   */
  String putName(String name) {
    // The shared counter is appended, so each call yields a fresh name. For example, "x" then "y"
    // become "x0" and "y1".
    this.name = name+id;
    id=id+1;
    return this.name;
  }

  /**
   * 変数名のタイプを代入,クラス内部の記法を用いる
   * @param type シンボル名のタイプ
   * @return シンボル名のタイプ
   */ 
  String putType(String type) {
    this.type=type;
    return this.type;
  }


  /**
   * 変数名を問い合わせる
   * 
   * @return シンボル名
   */
  String getName() {
    return name;
  }

  /**
   * 変数名のタイプを問い合わせる
   *
   * @return シンボル名のタイプ
   */
  String getType() {
    return type;
  }

  @Override
  public String toString() {
    return "@"+name;
  }
}
