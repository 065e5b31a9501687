package com.brivorio.brivorio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.brivorio.popups.ManualListLayout;
import com.brivorio.popups.TranslationView;

import java.util.LinkedList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import unnamed.CharacterBox;
import unnamed.OrientationClickListener;
import unnamed.RecognizeClickListener;
import unnamed.RecognizedText;
import unnamed.Recognizer;
import unnamed.ResultAnimationListener;
import unnamed.ResultInterpolator;
import unnamed.ToggleButtonsRunnable;
import unnamed.Translation;

/**
 * Drawing surface for handwritten input. Strokes are kept as Paths. recognize() rasterizes them
 * and boxes each character. draw() then scales and moves the strokes aside so the result panel
 * fits next to them.
 */
public class DrawView extends View implements View.OnTouchListener {
	private RecognizedText recognitionResult = null;
	private FrameLayout resultLayout;
	private TranslationView translationView;
	private FrameLayout manualLayout;
	private AnimationSet animationSet = null;
	public Button recognitionButton;
	private float scale;
	private int maxCoord;
	private int minCoord;
	private int resultOffset;
	private int availableWidth;
	private int availableHeight;
	private Bitmap snapshot = null;

	private ResultInterpolator animationInterpolator;
	private LinkedList<Path> paths;
	private Paint boxPaint; 
	private Paint strokePaint;
	private Path currentPath;
	public boolean vertical;
	private boolean manualMode;
	private float margin;
	private float scaleLimit;
	private float strokeWidth;

	public Recognizer recognizer;

	public DrawView(Context context) {
		super(context);
		init();
	}
	/**
	 * The attribute constructors read dimensions before init(), so strokePaint gets strokeWidth.
	 * The one-argument constructor leaves strokeWidth, scaleLimit and margin at 0.
	 */
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, context);
	}
	public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs, context);
	}
	
	
	//Getters
	private float getTopOffset() {
		// In horizontal mode the strokes are moved up to this offset, just below the upper bar
		// plus the margin.
		return margin + Brivorio_main.upperBarHeight;
	}
	private int getHorizontalPadding() {
		return resultLayout.getPaddingLeft() + resultLayout.getPaddingRight();
	}
	public static AnimationSet getAnimationSet(DrawView drawView) {
		return drawView.animationSet;
	}
	public static Button getRecognitionButton(DrawView drawView) {
		return drawView.recognitionButton;
	}
	public static FrameLayout getResultLayout(DrawView drawView) {
		return drawView.resultLayout;
	}
	public static TranslationView getTranslationView(DrawView drawView) {
		return drawView.translationView;
	}
	
	
	private void init() {
		animationInterpolator = new ResultInterpolator();
		paths = new LinkedList<Path>();
		strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		vertical = false;
		manualMode = false;

		boxPaint = new Paint();
		boxPaint.setColor(getResources().getColor(R.color.BaseRed));
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(2);

		currentPath = null;

		setOnTouchListener(this);
	}
	
	private void readAttributes(AttributeSet attrs, Context context) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.kanjiViews, 0, 0);
		
		try {
			strokeWidth = a.getDimension(R.styleable.kanjiViews_strokeWidth, 0);
			scaleLimit = a.getFloat(R.styleable.kanjiViews_scaleLimit, 0);
			margin = a.getDimension(R.styleable.kanjiViews_margin, 0);
		} finally {
			// Recycled in finally so the TypedArray is returned even if a read throws.
			a.recycle();
		}
		
		init();
	}
	
	/**
	 * With a result showing, this replays the animation with fillBefore on and fillAfter off, so
	 * the view ends untransformed. With no result, it undoes the last stroke.
	 */
	private void resetState(Button recognitionButton) {
		if(animationSet != null) {
			// The user requested a reset of the display, and animation has
			// begun, so we already called recognition
			animationSet.setInterpolator(animationInterpolator);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(false);
			animationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis());
			this.setAnimation(animationSet);
			((View)this.getParent()).invalidate();
			// draw() builds a new animation whenever recognitionResult is set, and onTouch ignores
			// input while animationSet is set. Both must be cleared for drawing to resume.
			animationSet = null;
			translationView.notifyCopyListener();
			resultLayout.setVisibility(View.INVISIBLE);
			// If a recognition was requested, recognitionResult exists, so we
			// need to delete it in order to avoid displaying the boxes again
			// later on.
			recognitionResult.characters.clear();
			recognitionResult = null;
		}
		else {
			// pollLast on an empty list returns null, so undo with no strokes does nothing.
			paths.pollLast();
			currentPath = null;
			invalidate();
		}
		// With manualMode false, the next press of the recognition button runs recognize() again.
		manualMode = false;

		manualLayout.removeAllViews();
		manualLayout.setVisibility(View.INVISIBLE);
		translationView.notifyCopyListener();
		recognitionButton.setText(R.string.recognition);
	}
	
	
	//------------------------------------------------------------------
	// Methods for external calls that will redirect to internal methods 
	//------------------------------------------------------------------
	public static void resetRecognition(
		DrawView drawView, Button recognitionButton) {
		
		drawView.resetState(recognitionButton);
	}
	
	/**
	 * Returns false only when nothing is drawn. Otherwise it returns true, even if the recognizer
	 * gives back null.
	 */
	private boolean recognize() {
		if (paths.isEmpty()){
			return false;
		}

		if (recognitionResult != null) //If there is memory allocated
			recognitionResult.characters.clear();
		// The pixel matrix is attached only for this call and detached at the end.
		recognizer.pixels = getRawPixels();
		recognitionResult = recognizer.recognizeCharacters();
		// In vertical mode each box is transposed in place. For example, left 10, top 40, right
		// 30, bottom 90 becomes left 40, top 10, right 90, bottom 30.
		if(recognitionResult != null && vertical) { 
			for(CharacterBox cb : recognitionResult.characters) {
				int tmp;
				Rect rect = cb.bounds;
				tmp = rect.right;
				rect.right = rect.bottom;
				rect.bottom = tmp;
				tmp = rect.left;
				rect.left = rect.top;
				rect.top = tmp;
			}
		}
		if(recognitionResult != null) {
			// Measures the extent of the text across the line: x in vertical mode, y in horizontal
			// mode.
			minCoord = Integer.MAX_VALUE;
			maxCoord = 0;
			if(vertical) {
				for(CharacterBox cb : recognitionResult.characters) {
					Rect frame = cb.bounds;
					minCoord = frame.left < minCoord ? frame.left : minCoord;
					maxCoord = frame.right > maxCoord ? frame.right : maxCoord;
				}
				if (maxCoord - minCoord > scaleLimit * this.getWidth()) {
					// With width 1080, span 600 and limit 0.5, the span exceeds 540 and
					// scale = 0.5 * 1080 / 600 = 0.9, so the strokes take 540.
					scale = scaleLimit * ((float)this.getWidth()/(maxCoord-minCoord));
				}
				else {
					scale = 1f;
				}
				// The scaled strokes sit at the right edge, so the panel gets the width left of
				// them.
				resultOffset = (int)((maxCoord-minCoord) * scale
					+ Brivorio_main.popUpMargin);
				availableWidth = this.getWidth() -
					resultOffset - getHorizontalPadding();
				availableHeight = this.getHeight() - getVerticalPadding();
			}
			else {
				for(CharacterBox cb : recognitionResult.characters) {
					Rect frame = cb.bounds;
					minCoord = frame.top < minCoord ? frame.top : minCoord;
					maxCoord = frame.bottom > maxCoord ? frame.bottom : maxCoord;
				}
				if (maxCoord - minCoord > scaleLimit * this.getHeight()) {
					scale = scaleLimit * ((float)this.getHeight()/(maxCoord-minCoord));
				}
				else {
					scale = 1f;
				}
				// The scaled strokes sit at the top under the bar, so the panel starts below them.
				resultOffset = (int)((maxCoord-minCoord) * scale
					+ Brivorio_main.popUpMargin + getTopOffset());
				availableHeight = 
					this.getHeight() - resultOffset - getVerticalPadding();
				availableWidth = this.getWidth() - getHorizontalPadding();
			}
			
			// Added after the available sizes are computed, so the top padding shifts where the
			// panel starts without shrinking it.
			resultOffset += resultLayout.getPaddingTop();
			
			// This call is used in the dictionary lookup
			recognizer.setCharacters(recognitionResult.characters);
			// Must follow the dimension computation above, because layoutResult reads
			// availableWidth, availableHeight and resultOffset.
			layoutResult();
			invalidate();
		}
		
		recognizer.pixels = null;
		
		return true;
	}
	
	private int getVerticalPadding() {
		return resultLayout.getPaddingBottom() + resultLayout.getPaddingTop();
	}
	
	/**
	 * Joins the recognized characters, looks them up and sizes resultLayout. The height is capped
	 * at the free area and otherwise follows the translation content.
	 */
	private void layoutResult() {
		// Concatenate the recognized characters into the lookup text
		String text = "";
		int count = this.recognitionResult.getCharacterCount();
		for (int i = 0; i < count; i++) {
			text = text + this.recognitionResult.getCharacter(i).getText();
		}
		Translation item =
			this.recognizer.lookup(text);
		FrameLayout.LayoutParams layParam =
			(FrameLayout.LayoutParams) this.resultLayout.getLayoutParams();
		
		int height = translationView.layoutItems(item.items,
			availableWidth - 
				getHorizontalPadding() - 
				layParam.leftMargin -
				layParam.rightMargin);
		
		if(vertical) {
			layParam.height =
				Math.min(getHeight() -
					layParam.topMargin -
					layParam.bottomMargin, height + getVerticalPadding());
			layParam.width = 
				availableWidth - layParam.leftMargin - layParam.rightMargin;
			// Vertical: the panel stays at the top, left of the strokes. Horizontal: it is moved
			// down by resultOffset, below the strokes.
			resultLayout.setTranslationY(0F);
		} 
		else {
			layParam.height =
				Math.min(availableHeight -
					layParam.topMargin -
					layParam.bottomMargin, height + getVerticalPadding());
			layParam.width = 
				getWidth() -
				getHorizontalPadding() -
				layParam.leftMargin -
				layParam.rightMargin;
			resultLayout.setTranslationY(resultOffset);
		}
		resultLayout.setLayoutParams(layParam);
		translationView.setParHeight(
			layParam.height - resultLayout.getPaddingTop() * 2);
	}
	
	
	/**
	 * Unlike resetState, this drops every stroke. Duration 1 ms makes the undoing animation finish
	 * almost at once.
	 */
	public static void clearDrawing(
		DrawView drawView, Button recognitionButton) {
		
		drawView.paths.clear();
		
		if(drawView.animationSet != null) {
			// The user requested a reset of the display
			// and the animation had already begun, so we also need to delete
			// the stored animation and recognition result
			drawView.animationSet.setInterpolator(
				drawView.animationInterpolator);
			drawView.animationSet.setDuration(1);
			drawView.animationSet.setFillBefore(true);
			drawView.animationSet.setFillAfter(false);
			drawView.animationSet.setStartTime(
				AnimationUtils.currentAnimationTimeMillis());
			drawView.setAnimation(drawView.animationSet);
			drawView.animationSet = null;
			drawView.resultLayout.setVisibility(View.INVISIBLE);
			
			drawView.translationView.notifyCopyListener();
			// If a recognition was requested, recognitionResult exists, so we
			// need to delete it in order to avoid displaying the boxes again
			// later on
			drawView.recognitionResult.characters.clear();
			drawView.recognitionResult = null;
		} 
		
		drawView.currentPath = null;
		drawView.animationSet = null;
		drawView.invalidate();
		drawView.manualMode = false;
		drawView.manualLayout.removeAllViews();
		drawView.manualLayout.setVisibility(View.INVISIBLE);
		drawView.translationView.notifyCopyListener();
		recognitionButton.setText(R.string.recognition);
	}
	
	/**
	 * Three states. When not in manualMode, it recognizes. When the manual list is showing, it
	 * returns to the translation. Otherwise it builds the manual list. The button text names the
	 * next action.
	 */
	public static void toggleManual(
		DrawView drawView, Button recognitionButton) {
		if(drawView.manualMode) {
			//Are we in Manual or Translation mode?
			if(drawView.manualLayout.getVisibility() == View.VISIBLE) {
				//In manual mode, turn to translation mode
				drawView.layoutResult();
				drawView.resultLayout.setVisibility(View.VISIBLE);
				drawView.translationView.notifyCopyListener();
				drawView.manualLayout.setVisibility(View.INVISIBLE);
				recognitionButton.setText(R.string.manual);
			} else {
				//In translation mode, go to manual mode
				FrameLayout manualLayout = drawView.manualLayout;
				
				if(drawView.vertical) {
					manualLayout.setY(0f);
					// Places the manual panel immediately left of the scaled strokes.
					manualLayout.setX(drawView.getWidth() - drawView.resultOffset
						- manualLayout.getResources().getDimension(
							R.dimen.manual_size));
				} else {
					manualLayout.setY(drawView.resultOffset);
					manualLayout.setX(0f);
				}
				
				LayoutInflater inflater =
					(LayoutInflater) manualLayout.getContext().getSystemService
							( Context.LAYOUT_INFLATER_SERVICE );
				
				// Builds one scrolling candidate list per recognized character, aligned with that
				// character's box.
				for(CharacterBox cb : drawView.recognitionResult.characters) {
					FrameLayout layout; //Base layout, horizontal or vertical
					if(drawView.vertical) {
						// Layout when in horizontal orientation ...
						layout = (HorizontalScrollView)inflater.inflate(
							R.layout.list_layout_horizontal, 
						 	manualLayout, false);
						// Maps the box edge through the same scale about the view centre that
						// draw() uses as pivot. For example, height 1000, top 200, scale 0.5 gives
						// 500 - 300 * 0.5 = 350.
						float layoutOffset =
							drawView.getHeight()/2 -
								(drawView.getHeight()/2 -
									cb.bounds.top) * drawView.scale;
						layout.setY(layoutOffset);
					}
					else {
						// ... and in vertical orientation
						layout = (ScrollView)inflater.inflate(
							R.layout.list_layout,
						 	manualLayout, false);
						float layoutOffset =
							drawView.getWidth() / 2 -
								(drawView.getWidth()/2 -
									cb.bounds.left) * drawView.scale;
						layout.setX(layoutOffset);
					}
					manualLayout.addView(layout);
			
					// Create and add the manual list items to the layout
					((ManualListLayout) layout.findViewById(R.id.manual_linear)
						).setCharacters(cb, inflater);
				}
					
				//Show manual layout, change button state
				recognitionButton.setText(R.string.translate);
				drawView.manualLayout.setVisibility(View.VISIBLE);
				drawView.resultLayout.setVisibility(View.INVISIBLE);
				drawView.translationView.notifyCopyListener();
			}
		} else {
			// manualMode is set only when recognition ran, so pressing with an empty canvas leaves
			// everything unchanged.
			if (drawView.recognize()) {
				recognitionButton.setText(R.string.manual);
				drawView.translationView.notifyCopyListener();
				drawView.manualMode = true;
			}
		}		
	}
	
	public static void toggleOrientation(
		DrawView drawView, Button orientationButton) {
		
		// Flips the orientation and tells the recognizer.
		drawView.vertical = !drawView.vertical;
		drawView.setVerticalText(orientationButton);
		drawView.recognizer.setVertical(drawView.vertical);

		// Existing boxes were computed for the old orientation, so a shown result is reset.
		if(drawView.animationSet != null) {
			// The user requested a reset of the display, and animation has
			// begun, so we already called recognition
			// Simulate the effect of the reset button, calling the reset function
			drawView.resetState(drawView.recognitionButton);
		}	
	}
	
	
	//------------------------
	// The actual view methods 
	//------------------------
	private void setVerticalText(Button orientationButton) {
		if(this.vertical)
			orientationButton.setText(getResources().getString(R.string.vertical));
		else
			orientationButton.setText(getResources().getString(R.string.horizontal));
	}

	/**
	 * The first draw with recognitionResult set builds and starts the AnimationSet. In vertical
	 * mode the scale pivots on the right edge of the strokes and the translation moves that edge
	 * to width - margin. In horizontal mode the pivot is the top of the strokes, which moves to
	 * getTopOffset(). fillAfter keeps that final placement.
	 */
	@Override
	public void draw(Canvas canvas) {	
		super.draw(canvas);
		if(snapshot == null) { // Bitmap is null during normal drawing
			canvas.drawColor(Color.WHITE);
			for(Path path : paths) {
				canvas.drawPath(path, strokePaint);
			}
			if(recognitionResult != null) {
				for(CharacterBox cb: recognitionResult.characters) {
					Rect frame = cb.bounds;
					canvas.drawRect(frame.left, frame.top, frame.right, frame.bottom,  boxPaint);
				}
			}
			// Built once per result: a new animation on every draw kept restarting it.
			if(recognitionResult != null && animationSet == null) {
				ScaleAnimation scaleAnimation;
				if(vertical) {
					scaleAnimation = new ScaleAnimation(1F, scale, 1F, scale, maxCoord, this.getHeight()/2);
				}
				else {
					scaleAnimation = new ScaleAnimation(1F, scale, 1F, scale, this.getWidth()/2, minCoord);
				}
				animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation;
				if(vertical) {
					translateAnimation = new TranslateAnimation(0, this.getWidth() - maxCoord - margin, 0, 0);
				}
				else 
				{
					translateAnimation = new TranslateAnimation(0, 0, 0, -minCoord + getTopOffset());
				}
				animationSet.addAnimation(scaleAnimation);
				animationSet.addAnimation(translateAnimation);
				animationSet.setDuration(300);
				animationSet.setFillBefore(false);
				animationSet.setFillAfter(true);
				// Starts 10 ms ahead of the current animation time.
				animationSet.setStartTime(
					AnimationUtils.currentAnimationTimeMillis() + 10);
				animationSet.setAnimationListener(
					new ResultAnimationListener(this));
				this.setAnimation(animationSet);
				((View)this.getParent()).invalidate();
			}
		}
		else {
			// Draws the stored snapshot once, then releases it
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(snapshot, 0, 0, null);
			snapshot.recycle();
			snapshot = null;
		}
	}

	
	// Returns the raw pixels for OpenCV to use, as a 2-dimensional matrix
	public Mat getRawPixels() {
		// The drawing cache is enabled only for this capture and is destroyed and disabled
		// afterwards.
		setDrawingCacheEnabled(true);
		Bitmap cache = getDrawingCache(true);
		Mat image = new Mat(cache.getWidth(), cache.getHeight(), CvType.CV_8UC1);
		Utils.bitmapToMat(cache, image);
		cache.recycle();
		Mat imgGray = new Mat();
		Mat imgGaus = new Mat();
		Imgproc.cvtColor(image, imgGray, Imgproc.COLOR_RGBA2GRAY, 1);
		Imgproc.GaussianBlur(imgGray, imgGaus, 2.0, 1);
		// The two intermediate matrices are released here. Only imgGaus is returned, and the
		// caller owns it.
		Mat.n_release(image.nativeObj);
		Mat.n_release(imgGray.nativeObj);
		destroyDrawingCache();
		setDrawingCacheEnabled(false);
		return imgGaus;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false while a result is shown leaves the touch unconsumed, so no strokes are
		// added over it.
		if(animationSet != null)
			return false;
		int maskaction = event.getActionMasked();
		if (event.getPointerCount() > 1) {
			// We do not care about multi-touch gestures, and reject them
			// because Android seems to have problems with them
			return true;
		}

		// get pointer coordinates; only the first pointer is handled
		float x = event.getX(0);
		float y = event.getY(0);

		switch (maskaction) {
			case MotionEvent.ACTION_DOWN:
				currentPath = new Path();
				paths.addLast(currentPath);
				currentPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Relies on ACTION_DOWN having created currentPath for this gesture.
				currentPath.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_DOWN: //touch-down occured
			case MotionEvent.ACTION_POINTER_UP: //touch-up occured
			default:
				break;
		}
		invalidate();
		return true;
	}
	
	public void setButtons(
		Button recognitionButton,
		ImageButton resetButton, ImageButton clearButton,
		Button orientationButton) {
		
		// Posted, so it runs later on the UI thread rather than during this call.
		this.post(
			new ToggleButtonsRunnable(this, clearButton, resetButton));
		this.recognitionButton = recognitionButton;
		this.recognitionButton.setOnClickListener(
			new RecognizeClickListener(this));
		// The orientation button gets this listener, and its label is set to match the current
		// mode.
		orientationButton.setOnClickListener(new OrientationClickListener(this));
		setVerticalText(orientationButton);
	}
	
	public void setContextViews(FrameLayout resultLayout,
		TranslationView translationView, FrameLayout manualLayout) {
		this.resultLayout = resultLayout;
		// When the translation view is removed, the old view's copy listener is detached first.
		if(translationView == null && this.translationView != null) {
			this.translationView.setCopyListener(null);
		}
		this.translationView = translationView;
		this.manualLayout = manualLayout;
	}
}
