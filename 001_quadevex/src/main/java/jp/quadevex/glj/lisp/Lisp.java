package jp.quadevex.glj.lisp;

import gnu.expr.Language;
import gnu.lists.LList;
import gnu.lists.Pair;

/**
 * GlJ で自分が必要としている程度の lisp 語の提供
 * <ul>
 * <li>入力：読み込み(パーズ) read
 * <li>リスト：特に Pair つまり Cons セル（car と cdr）とリスト構造
 * </ul>
 *
 */
public class Lisp {
    /**
     * 定義上の NIL
     */
    public static final Object nil = LList.Empty;

    /**
     * s式の読み込み
     *
     * @param reader s式を表す文字列
     * @return s式の字句を分析した内部表現
     */
    public static LList read(java.io.Reader reader) 
        throws java.io.IOException, gnu.text.SyntaxException {
        // A null reader gives the empty list rather than an exception.
        if (reader == null) {
            return (LList)nil;
        }
        gnu.kawa.io.InPort port = new gnu.kawa.io.InPort(reader);
        return read(port);
    }

    /**
     * s式の読み込み
     *
     * @param stream s式を表すバイト列
     * @return s式の字句を分析した内部表現
     */
    public static LList read(java.io.InputStream stream) 
        throws java.io.IOException, gnu.text.SyntaxException {
        if (stream == null) {
            return (LList)nil;
        }
        gnu.kawa.io.InPort port = new gnu.kawa.io.InPort(stream);
        return read(port);
    }

    static LList read(gnu.kawa.io.InPort port) 
        throws java.io.IOException, gnu.text.SyntaxException {
        Object obj = null;

        // Sets the process-wide default language to Scheme on every read.
        Language.setDefaults(new kawa.standard.Scheme());
        gnu.kawa.lispexpr.LispReader lispReader 
               = new gnu.kawa.lispexpr.LispReader(port);
        obj = lispReader.readObject();

        // Only list data are accepted. A top-level atom read here throws ClassCastException.
        return (LList)toJava(obj);
    }

    /**
     * Symbols and strings come back as java.lang.String, as the callers compare them with
     * String.equals.
     */
    static Object toJava(Object obj) {
        if (obj instanceof Pair) {
            return new Pair(toJava(((Pair)obj).getCar()), toJava(((Pair)obj).getCdr()));
        }
        if (obj instanceof gnu.mapping.Symbol || obj instanceof CharSequence) {
            return obj.toString();
        }
        return obj;
    }
    
    /**
     * <tt>atom</tt> が原子かどうかの判定．
     * <p>
     * <tt>atom</tt> が <tt>Pair</tt> (cons) セルでない場合に原子とする（空リストも原子）．
     *
     * @param atom 判定値
     * @return 原子なら真
     */
    public static boolean isAtom(Object atom) {
        if (!(atom instanceof Pair)) return true;
        return false;
    }
    
    /**
     * <tt>atom</tt> がリストかどうかの判定
     * <p>
     * 空リストをも含む.
     * リスト内部の実装上、<tt>Pair</tt> (cons) セルの連接が <tt>Empty</tt> ならばリストと考える．
     * （とはいうものの <tt>Empty</tt> すなわち <tt>nil</tt> はアトムとして運用されることが多いけれど．）
     *
     * @param atom 判定値
     * @return リストなら真
     */
    public static boolean isList(Object atom) {
        if (atom instanceof gnu.lists.LList) return true;
        return false;
    }

    /**
     * <tt>atom</tt> が空リストかどうかの判定
     *
     * @param atom 判定値
     * @return 空リストなら真
     */
    public static boolean isNil(Object atom) {
        if ((atom instanceof gnu.lists.LList)
            && ((gnu.lists.LList)atom).isEmpty()) return true;
        return false;
    }

    /**
     * <tt>atom</tt> が実リスト（Cons セル）かどうかの判定
     * <p>
     * なおnullでないことではなく，空リスト（<tt>nil</tt>）でないことの判定
     *
     * @param atom 判定値
     * @return 実リストなら真
     */
    public static boolean isPair(Object atom) {
        if (isList(atom) && !isNil(atom)) return true;
        return false;
    }

    /**
     * Cons セルの car 部分の取り出し．
     * 
     * @param atom 取り出し対象 Cons セル（つまり実リスト）
     * @return Cons セルの car
     */
    public static Object car(Object atom) {
        if (atom instanceof Pair){
            Object ret=((Pair)atom).getCar();
            // A car equal to the string "NIL" comes back as the empty list.
            if (ret.equals("NIL")) return (LList)nil;
            return ((Pair)atom).getCar();
        }
        // Any non-pair, including the empty list, gives the empty list.
        return (LList)nil;
    }

    /**
     * Cons セルの cdr 部分の取り出し
     * 
     * @param atom 取り出し対象の Cons セル（つまり実リスト）
     * @return Cons セルの cdr
     */
    public static Object cdr(Object atom) {
        if (atom instanceof Pair) return ((Pair)atom).getCdr(); 
        return (LList)nil;
    }

    /**
     * Lisp の cons (Cons セルの生成)
     *
     * @param head car の Object
     * @param tail cdr の Object
     * @return Cons セル
     */
    public static Pair cons(Object head, Object tail) {
        return new Pair(head, tail);
    }

    /**
     * Lisp の list (リストの生成)
     *
     * @param head 一番目のリスト要素
     * @param tail 二番目のリスト要素
     * @return Cons セル
     */
    public static Pair list(Object head, Object tail) {
        return new Pair(head, new Pair(tail, LList.Empty));
    }

    /**
     * リストからの対象要素の削除
     *
     * @param object 削除する対象の <tt>Object</tt>
     * @param list 削除元リスト
     * @return 削除後のリスト
     */
    public static LList remove(Object object, LList list) {
        if (list.isEmpty()) return list;
        // Drops every occurrence, not just the first. For example, removing a from (a b a) gives
        // (b).
        if (object.equals(((Pair)list).getCar())) {
            return remove(object, (LList)cdr(list));
        }
        return new Pair(car(list), remove(object, (LList)cdr(list)));
    }

    /**
     * 二つのリストの和集合
     *
     * @param list1 一つ目のリスト
     * @param list2 二つ目のリスト
     * @return 和集合リスト
     */
    public static LList merge(LList list1, LList list2) {
        if (list1.isEmpty()) return list2;
        // Pushes each element of list1 that is missing from list2 onto the front. For example,
        // merge((a d),(b)) gives (d a b).
        return merge((LList)cdr(list1), insert(car(list1), list2));
    }

    /**
     * リスト list に要素 object を加える（但し集合を構成するよう重複を許さない add）
     *
     * @param object 要素
     * @param list リスト
     * @return 要素の加わったリスト
     */
    public static LList insert(Object object, LList list) {
        if (list.contains(object)) return list;
        return new Pair(object, list);
    }
    
    /**
     * 二つのリストの append
     * <p>
     * 比較的計算量の少ないアルゴリズムのつもり．
     * 乱暴であることは認めます．
     *
     * @param list1 一つ目のリスト
     * @param list2 二つ目のリスト
     * @return list1 ＋ list2
     */
    public static LList append(LList list1, LList list2) {
        // When either argument is empty, the other list itself is returned, so the result shares
        // cells with the input.
        if (list1.isEmpty()) return list2;
        if (list2.isEmpty()) return list1;
        // Reverses list1, pushes list2 onto it, then reverses back. For example, (a b)+(c) goes (b
        // a), then (c b a), then (a b c).
        LList revList = reverse(list1);
        
        for (int i=0; i<list2.size(); i++) {
            revList = new Pair(list2.get(i), revList);
        }
        return reverse(revList);
    }

    /**
     * リストの反転reverse
     * 
     * @param list 反転元リスト
     * @return 反転リスト
     */
    public static LList reverse(LList list) {
    	if (list.isEmpty()) return list;
    	LList retList = LList.Empty;
    	int n = list.size();

    	for (int i=0; i<n; i++) {
            retList = new Pair(list.get(i), retList);
    	}
    	return retList;
    }

    /**
     * key をもつ最初の Cons を取り出す
     *
     * @param key key
     * @param list リスト
     * @return (key . value) という Cons セル
     */
    public static LList assoc(Object key, LList list) {
        if (list == null || list.isEmpty()) return (LList)nil;
        // Stops at the first element that is not a pair and returns nil, even if a later entry
        // would match.
        for (int i=0; i<((Pair)list).size(); i++) {
            Object part = list.get(i);
            if (! (part instanceof Pair)) return (LList)nil;
            if (key.equals(car(part))) return (LList)part;
        }
        return (LList)nil;
    }

    /**
     * 対象に最初にマッチする Cons セルまでを含む部分リストを返す
     *
     * @param target 検出対象
     * @param list 検出元リスト
     * @return マッチ部分を先頭とした部分リスト
     */
    public static LList member(Object target, LList list) {
        if (list == null || list.isEmpty()) return (LList)nil;
        // Returns the matching tail of the given list itself, not a copy.
        if (car(list).equals(target)) return list;
        list = (LList)cdr(list);
        while (list instanceof Pair) {
            if (car(list).equals(target)) return list;
            list = (LList)cdr(list);
        }
        return (LList)nil;
    }

    /**
     * リスト list を入れ子のリストも含めて走査し、no を yes に置き換える
     *
     * @param yes 置換後object
     * @param no 置換前object
     * @param list リスト
     * @return 置換後のリスト
     */
    public static LList subst(Object yes, Object no, LList list) {
        if (list.isEmpty()) return list;
        LList retList = LList.Empty;
        
        for (int i=0; i<list.size(); i++) {
            // Nested lists are rebuilt recursively. For example, subst(x, y, (y (y z))) gives (x
            // (x z)).
            if (((Pair)list).get(i) instanceof LList) {
                retList = append(retList, new Pair(subst(yes, no, (LList)((Pair)list).get(i)), LList.Empty));
            } else if (no.equals(((Pair)list).get(i))) {
                retList = append(retList, new Pair(yes, LList.Empty));
            } else {
                retList = append(retList, new Pair(((Pair)list).get(i), LList.Empty));
            }
        }
        return retList;
    }

    /**
     * リストの終端のCons セルを返す
     *
     * @param list リスト
     * @return 終端 Cons セルつまり実リスト
     */
    public static LList lastPair(LList list) {
        if (list.isEmpty()) return list;
        // Follows cdrs until the next cdr is not a non-empty list. An empty input comes back
        // unchanged.
        if (isPair(cdr(list))) return lastPair((LList)cdr(list));
        return list;
    }

    /**
     * リストの指定された N 番目の Cons セルを返す
     *
     * @param nth N番目
     * @param atom リスト
     * @return 指定された N 番目の Cons セル
     */
    public static Object nthCdr(int nth, Object atom) {
        // A non-list is returned unchanged. Reaching nil stops early, so nthCdr(5,(a b)) gives ().
        if (!isList(atom)) return atom;
        for (int i=0; i<nth; i++) {
            if (isNil(atom)) return atom;
            atom = cdr(atom);
        }
        return atom;
    }
}
