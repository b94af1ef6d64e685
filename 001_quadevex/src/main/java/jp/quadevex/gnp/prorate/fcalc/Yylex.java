package jp.quadevex.gnp.prorate.fcalc;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scanner of the fare-calculation string for ProrateFCalcImpl. yylex() skips blanks and returns
 * the code of the longest token that matches there (the first listed on a tie); a character that
 * starts no token comes back alone as 256. Up to END (or an ROE read in its place) the fare
 * construction is read; after it, the rate and the taxes.
 */
public class Yylex {

    static final String NUM = "[0-9]+(\\.[0-9]+)?";

    // 区間（出発地・目的地）付きの加算額 "D TYOLAX150.00"
    static final String PAIR = " ?[A-Z]{3} ?[A-Z]{3} ?" + NUM;

    // 運賃構成の字句
    static final Object[][] FARE_TOKENS = {
        { "\\(", 40 }, { "\\)", 41 }, { "<", 60 }, { ">", 62 },
        { "/", 257 },
        { "END", 340 },
        { "ROE ?" + NUM, 341 },
        { "[A-Z]{3}", 260 },
        { "X/[A-Z]{3}", 261 },
        { "X/[A-Z]/[A-Z]{3}", 262 },
        { "E/[A-Z]{3}", 264 },
        { "[A-Z]/[A-Z]{3}", 265 },
        { "-[A-Z]{3}", 266 },
        { NUM, 280 },
        { "M" + NUM, 281 },
        { "[0-9]+M" + NUM, 282 },
        { "M/IT", 331 },
        { "/?IT", 346 },
        { "[A-Z]{3}IT", 347 },
        { "[A-Z0-9]{2}", 270 },
        { "[A-Z0-9]{2}\\([A-Z]{2}\\)", 271 },
        { "//", 272 },
        { "D/?" + PAIR, 290 },
        { "EX-ST" + PAIR, 330 },
        { "[0-9]*S ?" + NUM, 300 },
        { "Q ?([A-Z]{3} ?[A-Z]{3} ?)?" + NUM, 301 },
        { "P ?([A-Z]{3} ?[A-Z]{3} ?)?" + NUM, 310 },
        { "BHC" + PAIR, 312 },
        { "DMC" + PAIR, 315 },
        { "CTM" + PAIR, 317 },
        { "LESS ?" + NUM, 318 },
        { "[A-Z]{3}" + NUM, 324 },
    };

    // END以降の字句
    static final Object[][] END_TOKENS = {
        { "END", 340 },
        { "ROE ?" + NUM, 342 },
        { "XT", 343 },
        { NUM + "[A-Z]{2}", 344 },
        { "XF ?([A-Z]{3}" + NUM + ")+", 345 },
    };

    static final Pattern[][] patterns = { compile(FARE_TOKENS), compile(END_TOKENS) };

    // 解析状態 0: 運賃構成, 1: END以降
    int state = 0;

    Reader reader;

    String text = null;

    int pos = 0;

    String yytext = "";

    /**
     * Set once the end of input has been reached, also by a last token that ends there.
     * ProrateFCalcImpl drops the last counted point of a pass that did not get here.
     */
    public boolean get_end = false;

    // ENDを読んだ
    public boolean hpn_end = false;

    public Yylex(Reader reader) {
        this.reader = reader;
    }

    static Pattern[] compile(Object[][] tokens) {
        Pattern[] p = new Pattern[tokens.length];
        for ( int i = 0; i < tokens.length; i++ )
            p[i] = Pattern.compile((String) tokens[i][0]);
        return p;
    }

    public int yylex() throws IOException {
        if ( text == null ) {
            StringBuffer buf = new StringBuffer();
            int c;
            while ( (c = reader.read()) >= 0 )
                buf.append((char) c);
            text = buf.toString();
        }
        while ( pos < text.length()
                && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t') )
            pos++;
        if ( pos >= text.length() ) {
            get_end = true;
            return -1;
        }

        // 最長一致の字句を選ぶ
        Object[][] tokens = (state == 0) ? FARE_TOKENS : END_TOKENS;
        int code = 256;
        int end = pos + 1;
        for ( int i = 0; i < tokens.length; i++ ) {
            Matcher m = patterns[state][i].matcher(text);
            m.region(pos, text.length());
            if ( m.lookingAt()
                    && (m.end() > end || (m.end() == end && code == 256)) ) {
                end = m.end();
                code = ((Integer) tokens[i][1]).intValue();
            }
        }
        yytext = text.substring(pos, end);
        pos = end;
        if ( pos >= text.length() ) get_end = true;

        if ( code == 340 ) hpn_end = true;
        if ( code == 340 || code == 341 ) state = 1;
        return code;
    }

    public String yytext() {
        return yytext;
    }

    // 読み終えた文字数
    public int getPos() {
        return pos;
    }
}
