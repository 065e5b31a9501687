/*
 * Turns a list of tokenized words into one styled text for the view, with up to three segments per
 * word. AffixMatcher marks a part of the surface, and only that part gets a ReadingSpan holding
 * the converted matching slice of the reading. Every segment is followed by a zero-width space.
 * Words that are not known get a background color over their whole range. setParsedWords builds
 * the text word by word in list order, then shows it.
 */
package com.brivorio.brivorio.tokenizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import java.util.LinkedList;
import java.util.List;

import unnamed.AffixMatcher;
import unnamed.AppResources;
import unnamed.KanaConverter;
import unnamed.PopupListener;
import unnamed.ReadingSpan;
import unnamed.TokenizedWord;
import unnamed.WordSegment;

public class AnalyserTextView extends AppCompatTextView {

    private PopupListener popupListener;
    private int backgroundColor = 0x331166FF;

    public AnalyserTextView(Context context) {
        super(context);
    }

    public AnalyserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);
    }

    public AnalyserTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, context);
    }

    /**
     * Converts each char on its own through KanaConverter and joins the results in order; an empty
     * input yields an empty string.
     */
    public static String transformString( String text ) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            sb.append( KanaConverter.convert( text.charAt(i) ) );
        }
        return sb.toString();
    }

    private void appendWord( SpannableStringBuilder ssb, TokenizedWord word ) {
        int start = ssb.length();

        String surf = word.surface();
        String read = word.reading();

        List<WordSegment> cutWords = new LinkedList<>();
        // A negative result means no match, so the whole surface becomes one segment with no
        // reading.
        int match_start  = AffixMatcher.matchStart( surf );
        int match_end;

        if (match_start < 0) {
            cutWords.add( new WordSegment( surf, null ) );
        }
        else {
            match_end = AffixMatcher.matchEnd(surf);

            int surface_end = surf.length();
            // This is always read.length(). The reading is sliced from match_start, as if the
            // prefix has the same length in surface and reading, and it ends as many chars before
            // its end as the surface has after match_end. For example, surface length 3, reading
            // length 5, match 0..1 gives reading_end 5 and a slice end of 5 - (3 - 1) = 3.
            int reading_end = surface_end + (read.length() - surf.length());

            if (match_start > 0)
                cutWords.add( new WordSegment( surf.substring( 0, match_start), null ) );

            cutWords.add( new WordSegment(
                    surf.substring(match_start, match_end),
                    transformString( read.substring( match_start, reading_end - (surface_end - match_end) )) ));

            if (match_end < surface_end)
                cutWords.add( new WordSegment( surf.substring( match_end, surface_end), null ) );
        }

        // append the cut word
        for (WordSegment segment : cutWords) {
            int word_start = ssb.length();
            ssb.append( segment.text );

            // Segments with a null or empty reading are appended without a ReadingSpan.
            boolean sep = segment.reading != null && !segment.reading.isEmpty();

            if (sep) {
                ssb.setSpan(new ReadingSpan( segment.reading ), word_start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The separator goes after every segment and falls inside the word's range, so the
            // unknown-word background below covers it too.
            ssb.append( "\u200B" );
        }

        if (!word.isKnown()) {
            ssb.setSpan( new BackgroundColorSpan( backgroundColor ), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        // The finally block recycles the typed array even if reading the color throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AppResources.styleable.kanjiViews, 0, 0);
        try {
            // When the attribute is absent, the field initializer stays.
            backgroundColor = ta.getInt(24, backgroundColor);
        } finally {
            ta.recycle();
        }
    }

    public void setParsedWords( List<TokenizedWord> parsedWords ) {
        // The movement method is set before the text so that clickable spans in it respond to
        // taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (TokenizedWord word : parsedWords) {
            appendWord( ssb, word );
        }

        // A trailing space is always appended, so an empty word list still shows a single space.
        ssb.append( " " );

        setText(ssb);
    }

    public void setPopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }
}
