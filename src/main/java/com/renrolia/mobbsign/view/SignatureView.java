/*
 * Shows a signature image over a framed box and lets the user drag it with one finger or
 * pinch-scale it with two, keeping both the image and the box inside the view. onTouch reads the
 * current imageMatrix and picks a mode on ACTION_DOWN or ACTION_POINTER_DOWN. On each ACTION_MOVE
 * it rebuilds imageMatrix from initialMatrix, the snapshot taken when the gesture began, then
 * moves or resizes signatureBox through its layout margins to match. A pinch step that breaks the
 * size or bounds limits falls back to savedMatrix, the last accepted state. The translate and
 * scale methods set imageMatrix from initialMatrix directly, and an optional
 * SignatureBoxOnTouchListener receives the image origin after handled events.
 */
package com.renrolia.mobbsign.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrolia.mobbsign.repackage.NetworkUtils;
import com.renrolia.mobbsign.repackage.SignatureResult;

public class SignatureView extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Box geometry relative to the image: the box's left and top edges sit boxPaddingLeft and
	 * boxPaddingTop before the image origin, and the box is boxExtraWidth and boxExtraHeight
	 * larger than the scaled image; setSignatureBoxBackgroundResource replaces all four values.
	 */
	private int boxPaddingLeft = 10;
	private int boxExtraWidth = 20;
	private int boxPaddingTop = 10;
	private int boxExtraHeight = 20;

    private Rect parentRect = new Rect();
	
    private ImageView signatureImageView;
    private RelativeLayout signatureBox;

	/**
	 * imageMatrix is what the image view shows; initialMatrix is the snapshot each move or pinch
	 * step is rebuilt from, so offsets and scales are totals since the gesture began rather than
	 * per-event increments.
	 */
	private Matrix imageMatrix = new Matrix();
	private Matrix initialMatrix = new Matrix();
	/**
	 * The last accepted matrix of the current pinch, set when the pinch starts.
	 */
	private Matrix savedMatrix;
	/**
	 * 0 is idle, 1 dragging, 2 pinching; only ACTION_DOWN sets 1 and only ACTION_POINTER_DOWN sets
	 * 2.
	 */
	int touchMode = 0;
	PointF touchStart = new PointF();
	PointF pinchCenter = new PointF();
	float pinchSpacing = 1f;
	/**
	 * Scaled image size of the last accepted state, set on ACTION_DOWN and after each accepted
	 * pinch step; the shrink guard in ACTION_MOVE compares against it.
	 */
	private float lastImageWidth, lastImageHeight;

	/**
	 * Image origin at drag start, truncated to int, used by the move clamping.
	 */
	int startX = 0;
	int startY = 0;

	/**
	 * When false, the next touch outside the image leaves the box visible and only sets this flag,
	 * so the box is hidden on the touch after that.
	 */
	boolean boxShown = false;

	private Context context;

	private SignatureResult signatureInfo;

	private SignatureBoxOnTouchListener touchListener;

	public SignatureView(Context context) {
		super(context);

		this.context = context;
		
		signatureImageView = new SignatureImageView(context);

		setBackgroundColor(Color.TRANSPARENT);
		
		signatureBox = new RelativeLayout(this.context);
		View signatureLine  = new View(this.context);
		signatureLine.setBackgroundColor(Color.argb(76, 178,178,178));
		signatureBox.addView(signatureLine);
		ShapeDrawable rect = new ShapeDrawable(new RectShape());
		rect.getPaint().setColor(Color.argb(178, 178,178,178));
		rect.getPaint().setStyle(Paint.Style.STROKE);
		rect.getPaint().setStrokeWidth(5.0f);  
		signatureBox.setPadding(2, 2, 2, 2);
		signatureBox.setBackgroundDrawable(rect);	

	
		RelativeLayout.LayoutParams paramsBox  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(signatureBox, paramsBox);
	
		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		signatureImageView = new ImageView(context);
		addView(signatureImageView, paramsImage);
	}

	public Rect getParentRect() {
		return parentRect;
	}

	public ImageView getSignatureImageView() {
		return signatureImageView;
	}
	
	public Matrix getSignatureMatrix() {
		return imageMatrix;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Reused for every matrix read in this call, including the listener's final read.
		float[] matrixValues = new float[9];
		
		// no actions with empty image
		if(signatureImageView.getDrawable() == null)
			return false;

		float imageNewWidth, imageNewHeight;

		boolean draw = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) { 
		case MotionEvent.ACTION_DOWN:
			imageMatrix.getValues(matrixValues);
			lastImageWidth = signatureImageView.getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
			lastImageHeight = signatureImageView.getDrawable().getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];
			
			// a touch in the corner area above and right of the image does nothing
			imageNewWidth = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicWidth();
			imageNewHeight = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicHeight();
			
			// With the default padding values and an image at translation (50, 80) scaled to 200
			// wide, this zone is x between 250 and 270 and y between 70 and 80.
			if(event.getX() > imageNewWidth + matrixValues[Matrix.MTRANS_X] && event.getX() < imageNewWidth + matrixValues[Matrix.MTRANS_X] + boxExtraWidth 
			   && event.getY() > matrixValues[Matrix.MTRANS_Y] - boxPaddingTop && event.getY() < matrixValues[Matrix.MTRANS_Y])
			{
				draw = false;
				touchMode = 0;
			}
			else if(event.getX() > matrixValues[Matrix.MTRANS_X] && event.getX() < imageNewWidth + matrixValues[Matrix.MTRANS_X] 
					&& event.getY() > matrixValues[Matrix.MTRANS_Y] && event.getY() < imageNewHeight + matrixValues[Matrix.MTRANS_Y])	{					
				// Snapshot the matrix and the touch point so each ACTION_MOVE can apply the total
				// finger offset to this snapshot.
				initialMatrix.set(imageMatrix);
				touchStart.set(event.getX(), event.getY());	
				imageMatrix.getValues(matrixValues);
				startX = (int) matrixValues[Matrix.MTRANS_X];
				startY = (int) matrixValues[Matrix.MTRANS_Y];
				touchMode = 1;
				
				signatureBox.setVisibility(View.VISIBLE);
				boxShown = true;
				return true;
			}
			else {
				// Touch outside the image: hide the box if it was shown, and return before the
				// listener call below.
				if(boxShown)
					signatureBox.setVisibility(View.GONE);
				boxShown = true;
				return false;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; a new pinch needs a new ACTION_POINTER_DOWN.
			touchMode = 0;		
			draw = false;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			draw = false;
			break;
		
		case MotionEvent.ACTION_MOVE:
			matrixValues = new float[9];
			imageMatrix.getValues(matrixValues);
			imageNewWidth = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicWidth();
			imageNewHeight = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicHeight();
	
			if (touchMode == 1)
			{
				// move only while the finger is over the image
				if(event.getX() > matrixValues[Matrix.MTRANS_X] && event.getX() < matrixValues[Matrix.MTRANS_X] + imageNewWidth 
						&& event.getY() > matrixValues[Matrix.MTRANS_Y] && event.getY() < matrixValues[Matrix.MTRANS_Y] + imageNewHeight)
				{
					float deltaX = 0, deltaY = 0;
					// Right and bottom clamp: the delta is how far the box's far edge would pass
					// the view's width or height. With the defaults, startX 50, an image 200 wide,
					// a view 300 wide and a drag of +50: 50+20-10+200+50 = 310, so deltaX is 10
					// and the image lands at x 90, with the box ending exactly at 300.
					if(startX + boxExtraWidth - boxPaddingLeft + imageNewWidth + event.getX() - touchStart.x >= getWidth())
						deltaX = startX + boxExtraWidth - boxPaddingLeft + imageNewWidth + event.getX() - touchStart.x - getWidth();
					if(startY + boxExtraHeight - boxPaddingTop + imageNewHeight + event.getY() - touchStart.y >= getHeight())
						deltaY = startY + boxExtraHeight - boxPaddingTop + imageNewHeight + event.getY() - touchStart.y - getHeight();
					
					// Left and top clamp, checked after the far-edge one so it wins when the box
					// is wider than the view: startX 50 dragged by -60 gives 50-10-60 = -20, so
					// deltaX is -20, finalX is -40 and the image sits at x 10 with the box margin
					// at 0.
					if(startX - boxPaddingLeft + event.getX() - touchStart.x <= 0)
						deltaX = startX - boxPaddingLeft + event.getX() - touchStart.x;
					if(startY - boxPaddingTop + event.getY() - touchStart.y <= 0)
						deltaY = startY - boxPaddingTop + event.getY() - touchStart.y;
					
					float finalX = event.getX() - touchStart.x - deltaX, finalY = event.getY() - touchStart.y - deltaY;
									
					// translate matrix to the end point
					imageMatrix.set(initialMatrix);
					imageMatrix.postTranslate(finalX, finalY);		
//					it must update the layout to avoid cut.
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(signatureBox.getLayoutParams());
					imageMatrix.getValues(matrixValues);
					int signMarginLeft = (int)matrixValues[Matrix.MTRANS_X];
					int signMarginTop = (int)matrixValues[Matrix.MTRANS_Y];
					// Box margins follow the image origin minus the paddings so the frame keeps
					// surrounding the image; the box size stays as it is while dragging.
					marginParams.setMargins(signMarginLeft-boxPaddingLeft, signMarginTop-boxPaddingTop, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					signatureBox.setLayoutParams(layoutParams);

					draw = true;
				}
			}
			else if (touchMode == 2) 
			{
				float newSpacing = NetworkUtils.spacing(event);
				if (newSpacing > 10f) 
				{
					initialMatrix.getValues(matrixValues);

					// scale around the pinch center
					imageMatrix.set(initialMatrix);
					// The scale is relative to the pinch start: a spacing of 200 against a
					// starting 100 doubles the initialMatrix size around pinchCenter, whatever
					// earlier steps did.
					float scale = newSpacing / pinchSpacing;
					imageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
					
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(signatureBox.getLayoutParams());
					imageMatrix.getValues(matrixValues);
					imageNewWidth = matrixValues[Matrix.MSCALE_X] * this.signatureImageView.getDrawable().getIntrinsicWidth();
					imageNewHeight = matrixValues[Matrix.MSCALE_Y] * this.signatureImageView.getDrawable().getIntrinsicHeight();
					
					// prevent zoom out very much
					if(imageNewWidth < lastImageWidth && imageNewHeight < lastImageHeight)
						if(imageNewWidth > 120 && imageNewHeight > 120)
						{
						}
						else 
						{
							// Shrinking in both dimensions is allowed only while both stay above
							// 120; otherwise the last accepted matrix is restored and draw stays
							// false, so the view keeps its previous state.
							imageMatrix.set(savedMatrix);
							draw = false;
							break;
						}

					int signMarginLeft = (int)matrixValues[Matrix.MTRANS_X];
					int signMarginTop = (int)matrixValues[Matrix.MTRANS_Y];
					// Reject the step unless the image's top-left clears the paddings and the
					// box's right and bottom edges stay inside the view. With the defaults and a
					// view 300 wide, a margin of 50 allows an image width of 230 (50+230+20-10 =
					// 290) but not 240 (300).
					if (!(signMarginLeft > boxPaddingLeft && signMarginTop > boxPaddingTop && imageNewWidth + signMarginLeft + boxExtraWidth - boxPaddingLeft < getWidth() && imageNewHeight + signMarginTop + boxExtraHeight - boxPaddingTop < getHeight())) 
					{
						imageMatrix.set(savedMatrix);
						draw = false;
						break;
					} 
					marginParams.setMargins(signMarginLeft-boxPaddingLeft, signMarginTop-boxPaddingTop, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
					// Unlike dragging, scaling also resizes the box to the scaled image plus the
					// extras.
					layoutParams.width = (int) imageNewWidth + boxExtraWidth;
					layoutParams.height = (int) imageNewHeight + boxExtraHeight;
					
					lastImageWidth =  imageNewWidth;
					lastImageHeight = imageNewHeight;
					
					signatureBox.setLayoutParams(layoutParams);
					draw = true;
					// Record this step as the fallback for the next rejected one.
					savedMatrix.set(imageMatrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			matrixValues = new float[9];
			imageMatrix.getValues(matrixValues);
			imageNewWidth = matrixValues[Matrix.MSCALE_X] * signatureImageView.getDrawable().getIntrinsicWidth();
			imageNewHeight = matrixValues[Matrix.MSCALE_X] * signatureImageView.getDrawable().getIntrinsicHeight();		
			// on a small image one finger over it is enough, otherwise both must be
			if (imageNewWidth < 100 || imageNewHeight < 100) 
			{
				if(event.getX(0) > matrixValues[Matrix.MTRANS_X] && event.getX(0) < matrixValues[Matrix.MTRANS_X] + imageNewWidth 
						&& event.getY(0) > matrixValues[Matrix.MTRANS_Y] && event.getY(0) < matrixValues[Matrix.MTRANS_Y] + imageNewHeight 
						|| event.getX(1) > matrixValues[Matrix.MTRANS_X] && event.getX(1) < matrixValues[Matrix.MTRANS_X] + imageNewWidth 
						&& event.getY(1) > matrixValues[Matrix.MTRANS_Y] && event.getY(1) < matrixValues[Matrix.MTRANS_Y] + imageNewHeight)
				{
					pinchSpacing = NetworkUtils.spacing(event);
					// A spacing above 10 is required, which also keeps the divisor of the
					// ACTION_MOVE scale computation above 10.
					if (pinchSpacing > 10f) 
					{
						initialMatrix.set(imageMatrix);
						// savedMatrix is created here, when the pinch starts, so it exists before
						// any pinch step can restore it.
						savedMatrix = new Matrix(imageMatrix);
						NetworkUtils.midPoint(pinchCenter, event);
						touchMode = 2;
					}
				} 
			}
			else if(event.getX(0) > matrixValues[Matrix.MTRANS_X] && event.getX(0) < matrixValues[Matrix.MTRANS_X] + imageNewWidth 
					&& event.getY(0) > matrixValues[Matrix.MTRANS_Y] && event.getY(0) < matrixValues[Matrix.MTRANS_Y] + imageNewHeight 
					&&event.getX(1) > matrixValues[Matrix.MTRANS_X] && event.getX(1) < matrixValues[Matrix.MTRANS_X] + imageNewWidth 
					&& event.getY(1) > matrixValues[Matrix.MTRANS_Y] && event.getY(1) < matrixValues[Matrix.MTRANS_Y] + imageNewHeight)
			{
				pinchSpacing = NetworkUtils.spacing(event);
				if (pinchSpacing > 10f) {
					initialMatrix.set(imageMatrix);
					savedMatrix = new Matrix(imageMatrix);
					NetworkUtils.midPoint(pinchCenter, event);
					touchMode = 2;
				}
			}
			break;
		}
		// Listener gets the image's current screen origin and the touch position after every event,
		// even a refused one.
		if(draw)
			((SignatureView) view).getSignatureImageView().setImageMatrix(imageMatrix);
		if(touchListener != null)
		{
			imageMatrix.getValues(matrixValues);
			imageNewWidth = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicWidth();
			imageNewHeight = matrixValues[Matrix.MSCALE_X] * ((SignatureView) view).getSignatureImageView().getDrawable().getIntrinsicHeight();
			
			touchListener.onTouch(event, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], event.getX(), event.getY());
		}
	
		// Handled moves and pinch steps also end here, so they report the event as not consumed;
		// only the ACTION_DOWN that starts a drag returns true.
		return false;
	}

	/**
	 * Clears the matrices and the gesture state.
	 */
	public void reset()
	{
		// Only the matrices and gesture fields are replaced. The image view keeps its current
		// matrix until a method that calls setImageMatrix runs, and lastImageWidth, startX and
		// boxShown keep their values.
		imageMatrix = new Matrix();
		initialMatrix = new Matrix();
		savedMatrix = new Matrix();
		touchMode = 0;
		touchStart = new PointF();
		pinchCenter = new PointF();
		pinchSpacing = 1f;
	}
	
	public void scaleAndTranslateTo(PointF translate, PointF finalSize, double widthScale, double heightScale, double widthBox, double heightBox)
	{
		// preScale applies the scale in image space before initialMatrix, and postTranslate adds
		// the offset in view space, so the image origin lands at initialMatrix's translation plus
		// translate.
		imageMatrix.set(initialMatrix);
		imageMatrix.preScale((float) widthScale, (float) heightScale);
		imageMatrix.postTranslate(translate.x, translate.y);
		signatureImageView.setImageMatrix(imageMatrix);
		// fix margins
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(signatureBox.getLayoutParams());
		// The box is placed at translate itself, without subtracting the paddings, and is sized
		// from widthBox and heightBox.
		marginParams.setMargins((int)translate.x, (int)translate.y, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		layoutParams.width = (int) widthBox;
		layoutParams.height = (int) heightBox;
		signatureBox.setLayoutParams(layoutParams);
	}
	
	public void setParentRect(Rect rect) {
		this.parentRect = rect;
	}

	public void setSignatureBoxBackgroundResource(int backgroundResourceID, int paddingLeft, int paddingTop, int extraWidth, int extraHeight) {
		// The new background replaces the stroked frame drawable, and removeAllViews drops the
		// line view added in the constructor; the new paddings and extras feed every later clamp
		// and box size.
		signatureBox.setBackgroundColor(Color.TRANSPARENT);
		signatureBox.setBackgroundResource(backgroundResourceID);

		boxPaddingLeft = paddingLeft;
		boxPaddingTop = paddingTop;
		boxExtraWidth = extraWidth;
		boxExtraHeight = extraHeight;
		
		signatureBox.removeAllViews();
	}
	
	public void setSignatureBoxOnTouchListener(SignatureBoxOnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setSignatureImageView(ImageView signatureImageView) {
		// Only the field changes. onTouch and the translate methods then read the drawable from
		// this view and set matrices on it; adding it to a layout is left to the caller.
		this.signatureImageView = signatureImageView;
	}

	public void setSignatureInfo(SignatureResult signatureResult) {
		signatureInfo = signatureResult;
		
		// The box is sized to the bitmap plus the extras and placed at the result's origin minus
		// the paddings, matching the geometry the touch code keeps.
		if (signatureResult != null && signatureInfo.getBitmap() != null) {
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					signatureInfo.getBitmap().getWidth() + boxExtraWidth, signatureInfo.getBitmap().getHeight() + boxExtraHeight);
			
			marginParams.leftMargin = (int) signatureResult.getOrigin().x - boxPaddingLeft;
			marginParams.topMargin = (int) signatureResult.getOrigin().y - boxPaddingTop;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			signatureBox.setLayoutParams(layoutParams);
			signatureBox.setVisibility(View.VISIBLE);
		}
		
		// Reset even for a null result, so the first touch outside the image afterwards leaves the
		// box shown.
		boxShown = false;		
	}

	public void traslateToPoint(PointF origin) {
		// Places the image at initialMatrix plus origin; the box and the recorded image sizes are
		// left unchanged.
		imageMatrix.set(initialMatrix);
		imageMatrix.postTranslate(origin.x, origin.y);
		signatureImageView.setImageMatrix(imageMatrix);
	}
	
	public void traslateToStart() {
		imageMatrix.set(initialMatrix);
		// Needs setSignatureInfo to have been called with a non-null result first, since the
		// origin is read from it; the offset subtracts the last recorded touch start.
		imageMatrix.postTranslate(signatureInfo.getOrigin().x - touchStart.x, signatureInfo.getOrigin().y - touchStart.y);
		signatureImageView.setImageMatrix(imageMatrix);
	}
	
}
