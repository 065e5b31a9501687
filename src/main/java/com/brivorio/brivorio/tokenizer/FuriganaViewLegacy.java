/*
 * Lays out tokenized words as wrapped rows of WordLayout items and draws each one with its top and
 * bottom text layers, plus a rounded background for words that are not hidden. setWordList wraps
 * the tokens and clears the height cache. onMeasure then calls measureHeight, which lays out and
 * positions every word and caches the height for one list object and one width. Taps,
 * moveSelection and other touches all update selectedIndex, which draw uses to pick the highlight
 * paint, and report the chosen word to the PopupListener. SavedState carries the word data and the
 * cached size across instance-state saves.
 */
package com.brivorio.brivorio.tokenizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppResources;
import unnamed.PopupListener;
import unnamed.TokenizedWord;
import unnamed.WordLayout;

public class FuriganaViewLegacy extends View {

    /**
     * Holds the word list and the cached height and width so the view can be rebuilt after its
     * state is restored.
     */
    static class SavedState extends BaseSavedState {
        private final int height;
        private final int width;
        private final ArrayList<WordLayout> words;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState, ArrayList<WordLayout> words, int height, int width) {
            super(superState);
            this.words = words;
            this.height = height;
            this.width = width;
        }

        /**
         * The reads must follow the order writeToParcel uses: height, width, word count, then one
         * Bundle per word.
         */
        private SavedState(Parcel in) {
            super(in);
            this.height = in.readInt();
            this.width = in.readInt();
            int length = in.readInt();

            this.words = new ArrayList<WordLayout>(length);
            for (int i = 0; i < length; i++) {
                Bundle b = in.readBundle();
                WordLayout wl = new WordLayout( b );
                this.words.add( wl );
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.height);
            out.writeInt(this.width);

            // A null list is written as count 0, so it is restored as an empty list rather than
            // null.
            if (words == null) {
                out.writeInt(0);
            } else {
                out.writeInt(words.size() );

                for (WordLayout word : words) {
                    Bundle b = new Bundle();

                    // Only surface, reading, stem, term and entries are stored per word; bounds
                    // and offsets are not.
                    b.putString("surf", word.surface);
                    b.putString("read", word.reading);
                    b.putString("stem", word.stem);
                    b.putString("term", word.term);

                    b.putIntArray("ent", word.entries);
                    out.writeBundle(b);
                }
            }
        }
    }

    /**
     * Style values read from the layout attributes; initPaints copies them into the paints.
     */
    private float topTextSize;
    private int topTextColor;
    private float bottomTextSize;
    private int bottomTextColor;
    private int selectedColor;
    private int normalColor;
    private float wordSpacing;
    private float rubyGap;
    private float outlineWidth;

    private PopupListener popupListener;
    private final GestureDetector gestureDetector;
    private Paint topPaint;
    private Paint bottomPaint;
    private Paint selectedPaint;
    private Paint normalPaint;

    private ArrayList<WordLayout> wordList = new ArrayList<WordLayout>();
    /**
     * The list that measureHeight last laid out. It is compared by identity with wordList to
     * decide whether the cached height can be reused.
     */
    private ArrayList<WordLayout> layoutWordList;
    /**
     * Index into wordList of the highlighted word, or -1 for none.
     */
    public int selectedIndex = -1;

    // measure cache
    private int cachedHeight;
    /**
     * A cachedHeight of zero or less forces measureHeight to lay out again.
     */
    private int cachedWidth;

    // extra padding at the end of the view
    private float extraPadding = 0;

    // minimum height
    private int minHeight = 0;

    public FuriganaViewLegacy(Context context) {
        super(context);
        // Without attributes every size and color field stays zero when the paints are built.
        initPaints();
        gestureDetector = createGestureDetector(context);
    }

    public FuriganaViewLegacy(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);
        gestureDetector = createGestureDetector(context);
    }

    public FuriganaViewLegacy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, context);
        gestureDetector = createGestureDetector(context);
    }

    /**
     * Synchronized on the same monitor as setWordList, so the list and the cache fields are not
     * swapped during a layout.
     */
    private synchronized int measureHeight(int maxWidth) {
        // The cache is reused only if the list object, the width and a positive height all match.
        if (!(this.layoutWordList != wordList || this.cachedWidth != maxWidth || this.cachedHeight <=0)) {
            return this.cachedHeight;
        }

        this.layoutWordList = wordList;
        this.cachedWidth  = maxWidth;

        // An empty list returns 0 without setting cachedHeight, so the next call lays out again.
        if (wordList == null || wordList.isEmpty()) return 0;

        int currentWidth = 0;
        int rowHeight  = 0;
        // Starting at minus the gap means the first row's baseline ends at that row's height. With
        // gap 4 and rows of height 20 and 30, the first row is placed at 20 and the second at 54.
        int yoffset = -(int)this.rubyGap;

        List<WordLayout> rowWordList = new LinkedList<WordLayout>();

        for (WordLayout word : wordList) {
            word.layout(topPaint, bottomPaint, this.outlineWidth);
            int extraLines = word.getExtraLines();

            // The test uses the word's width without the spacing. A word with extra lines starts a
            // new row even at the start of a row, and then an empty row adds only the gap.
            if ((currentWidth + word.getWidth()) > maxWidth || extraLines > 0) {
                yoffset += rowHeight + this.rubyGap;
                for (WordLayout row : rowWordList) row.placeAt(yoffset, this.rubyGap );
                // Extra lines beyond the first reserve space equal to the previous row's height
                // plus the gap for each line.
                if (extraLines > 1) {
                    yoffset += (rowHeight + this.rubyGap) * (extraLines-1);
                }
                rowWordList = new LinkedList<WordLayout>();
                rowHeight = 0;
                currentWidth = 0;
            }

            rowHeight = Math.max( rowHeight, (int)word.bounds.height() );
            rowWordList.add( word );

            word.setOffset( currentWidth );
            // A word at the start of a row that skips leading space does not advance the width, so
            // the next word gets the same offset.
            if (!(currentWidth <= 0 && word.skipsLeadingSpace())) {
                currentWidth += word.getWidth() + this.wordSpacing;
            }
        }

        // The last row is placed here because the loop only places rows when a break occurs.
        yoffset += rowHeight + this.rubyGap;

        for (WordLayout row : rowWordList) {
            row.placeAt(yoffset, this.rubyGap );
        }

        yoffset += this.extraPadding;

        // minHeight is applied to the computed height, including the extra padding.
        if (yoffset < minHeight) yoffset = minHeight;

        return (this.cachedHeight = yoffset);
    }

    private GestureDetector createGestureDetector(Context ctx) {
        return new GestureDetector( ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                try {
                    final float x = e.getX();
                    final float y = e.getY();

                    // selectedIndex is the loop variable, so on a hit it already holds the tapped
                    // word's index. Edges are excluded and the first word in list order wins.
                    for (selectedIndex = 0; selectedIndex < wordList.size(); ++selectedIndex) {
                        WordLayout word = wordList.get(selectedIndex);

                        boolean useWord =
                               (x > word.bounds.left)
                            && (x < word.bounds.right)
                            && (y > word.bounds.top)
                            && (y < word.bounds.bottom);

                        if (useWord) {
                            showPopup(word);
                            return true;
                        }
                    }

                    // no word selected
                    selectedIndex = -1;

                    return false;
                } finally {
                    // The view is redrawn on both paths so the highlight follows selectedIndex.
                    invalidate();
                }
            }
        });
    }

    private void initPaints() {
        topPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setTextSize(topTextSize);
        topPaint.setColor(topTextColor);

        bottomPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setTextSize(bottomTextSize);
        bottomPaint.setColor(bottomTextColor);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AppResources.styleable.kanjiViews, 0, 0);
        try {
            // Sizes default to 0 except the outline width, which defaults to 2. The paints are
            // built only after all values are read.
            topTextSize = ta.getDimension(13, 0f);
            bottomTextSize = ta.getDimension(11, 0f);

            topTextColor = ta.getInt(12, 0xff000000);
            bottomTextColor = ta.getInt(10, 0xff444444);

            selectedColor = ta.getInt(24, 0x331166ff);
            normalColor = ta.getInt(21, 0xa0ff6c62);

            wordSpacing = ta.getDimension(26, 0);
            rubyGap = ta.getDimension(14, 0);
            outlineWidth = ta.getDimension(7, 2f);
            extraPadding = ta.getDimension(2, 0);
        } finally {
            ta.recycle();
        }

        initPaints();
    }

    private void showPopup( WordLayout word ) {
        // A null listener makes every popup call a no-op.
        if (popupListener == null) return;

        // A null word sends null bounds and a null word, which signals that nothing is selected.
        if (word == null)
            popupListener.show( null, null );
        else
            popupListener.show( word.bounds, word );
    }

    public final void moveSelection(int currentSelection, int change) {
        int newSelection = currentSelection;
        // Steps by change and skips hidden words. For example, with 5 words, current 3, change 1
        // and word 4 hidden, it reaches 5 and returns with the selection unchanged.
        do {
            newSelection += change;
            if (newSelection >= wordList.size() || newSelection < 0) {
                return;
            }
        } while (wordList.get(newSelection).isHidden());

        showPopup( wordList.get(newSelection) );
        invalidate();
        selectedIndex = newSelection;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (wordList == null || wordList.isEmpty()) return;

        // Every word's layers are drawn, including hidden ones; only the rounded background
        // depends on isHidden.
        for (int i = 0; i < wordList.size(); ++i) {
            WordLayout word = wordList.get(i);
            if (!word.isHidden()) {
                Paint selPaint = i == selectedIndex ? selectedPaint : normalPaint;

                if (!word.isHidden()) {
                    canvas.drawRoundRect(word.bounds, 5, 5, selPaint);
                }
            }

            WordLayout.drawLayer( word.topLayer, topPaint, canvas );
            WordLayout.drawLayer( word.bottomLayer, bottomPaint, canvas );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the spec's size alone, so it depends on the available width.
        int height = measureHeight(maxWidth);
        setMeasuredDimension(widthMeasureSpec, height );
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Positions and bounds are not saved, so the restored list is laid out again at the next
        // measure.
        this.wordList = ss.words;
        this.cachedWidth = ss.width;
        this.cachedHeight = ss.height;
        // A null here never matches the restored list, so measureHeight lays out again even though
        // the width and height match.
        this.layoutWordList = null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState, wordList, this.cachedHeight, this.cachedWidth);
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events the detector reports as handled end here. Others, such as a single tap that hit
        // no word, clear the selection and send an empty popup.
        if (this.gestureDetector.onTouchEvent( ev ))
            return true;

        selectedIndex = -1;
        invalidate();
        showPopup( null );
        return super.onTouchEvent( ev );
    }

    public void setMinHeight(int minHeight) {
        // Takes effect the next time measureHeight recomputes; the cached height is not cleared
        // here.
        this.minHeight = minHeight;
    }

    public void setPopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setWordList(List<TokenizedWord> words) {
        synchronized (this) {
            selectedIndex = -1;
            // A new list object breaks the identity check in measureHeight, so the cached layout
            // is not reused.
            ArrayList<WordLayout> wList = new ArrayList<WordLayout>( words.size() );

            for (TokenizedWord word : words) {
                WordLayout wLay = new WordLayout(word);
                wList.add(wLay);
            }

            wordList = wList;
            cachedHeight = -1;

            // When a width is already known, layout runs right away at that width; requestLayout
            // then asks for a new measure.
            if (cachedWidth > 1)
                measureHeight(cachedWidth);

            requestLayout();
            invalidate();
        }
    }
}
