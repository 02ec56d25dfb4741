/*
 * Lays out up to 64 ScrView slots as a 1, 4, 9 or 16-pane grid on a SurfaceView and paints the
 * visible slots onto its surface. A Timer task runs every 33 ms and, when any slot reports data
 * ready, locks the surface canvas and draws every visible slot; putNoData also draws at once.
 * Callers push bitmaps and overlay text by channel, and findView maps each channel ID to a slot
 * index. setScrMode chooses which slots are visible and sets their rectangles, paging by group
 * when the mode is unchanged. In digital zoom mode, pinch and drag gestures set scaleFactor and
 * posX/posY, and only the focused slot is drawn, scaled and clamped to cover the view. Many
 * mutators lock on mSurfaceHolder, the same object the timer locks while drawing.
 */
package kr.co.telviren.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class MultiScrView extends SurfaceView implements SurfaceHolder.Callback {
	public static final String DEBUG_TAG = "[MultiScrView]";
	static final int IMAGE_X_POS = 0;
	static final int IMAGE_Y_POS = 0;
	
	
	/**
	 * mView is sized from this initial value, so a later change alters only the paging and
	 * wraparound arithmetic in setScrMode; loops over mView.length still visit all 64 slots.
	 */
	public int MAX_CH = 64;		// MAX 채널이 변경될수 있기 때문에 변수로 사용
	/**
	 * The index is the slot's screen position, while getID gives its channel; restoreView reorders
	 * the slots so that slot i holds ID i.
	 */
	protected ScrView[] mView = new ScrView[MAX_CH];
	public Lib_Scr_Mode mScrMode = Lib_Scr_Mode.SCR4;
	public Lib_Scr_Mode mPrevScrMode = Lib_Scr_Mode.SCR4;
	
	/**
	 * mFirstScrNo is the slot drawn at the top-left of the current page; mFocusScrNo is the
	 * selected slot used by zoom, getFocusChannel and getCurrentImage.
	 */
	protected int mFirstScrNo = 0;
	protected int mFocusScrNo = 0;
	protected Boolean mEnableOSD = true;
	protected Boolean mShowPTZButton = false;
	protected boolean DZoomMode = false;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; both the timer task and
	 * drawCurrentImage draw nothing while it is false.
	 */
	protected boolean isRunningDraw = false ;
	/**
	 * Once set, surfaceChanged and drawCurrentImage return without doing anything.
	 */
	public boolean terminate = false;
	
	protected SurfaceHolder mSurfaceHolder;
	protected Context context;
	
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Touch positions are stored divided by scaleFactor, so drag deltas are in unscaled units that
	 * match the translate applied after the canvas scale.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private int activePointerId = INVALID_POINTER_ID;

    private ScaleGestureDetector scaleDetector;
    /**
     * Kept within 1 to 5 by ScaleListener and reset to 1 only when zoom mode is entered;
     * focusX/focusY is the pivot for the canvas scale.
     */
    private float scaleFactor = 1.f;
    private float posX;
    private float posY;
    private float focusX;
    private float focusY;
    /**
     * The value -1 marks no previous focus, so the first onScale of a gesture adds no pan.
     */
    private float lastFocusX = -1;
    private float lastFocusY = -1;
    /**
     * Set in setDZoomMode to the view size divided by the focused slot's image size, then used to
     * build the matrix passed to that slot's doDraw.
     */
    float sx, sy;
    Matrix matrix;

    private Timer timer = new Timer();
    private TimerTask mTimer;
    private boolean mbNoData = false;
    /**
     * Cleared while a timer pass is drawing and set again afterwards; while it is false, timer
     * passes skip drawing.
     */
    public boolean mbDrawFlag = true;
    
    // 해상도(가로+세로) 기준값, 이하이면 작은 글꼴 사용
    int W_H = 3000;
    
    /**
     * Creates all 64 slots up front, passing the array index, asks for an RGB_565 surface and
     * starts the timer. The timer task draws nothing until surfaceCreated sets isRunningDraw.
     */
    public MultiScrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < mView.length; i++) {
			mView[i] = new ScrView(i, context);
		}
		
		//SurfaceHolder Init
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		mSurfaceHolder.addCallback(this);
		this.context = context;
		
		TimerMethod();
	}
    
    public boolean isDZoomMode() {
    	return DZoomMode;
    }
    
    /**
     * Runs under the holder lock so a timer draw never sees half-reset zoom state. Entering the
     * mode resets pan and zoom and creates a new detector. Leaving it nulls the detector, so the
     * scaleDetector call in onTouchEvent throws and its catch drops the gesture.
     */
    public void setDZoomMode(boolean mode) {
    	synchronized (mSurfaceHolder) {
        	DZoomMode = mode;
        	if (DZoomMode) {
        		
        		posX = 0.0f;
        		posY = 0.0f;
        		scaleFactor = 1.0f;
        		setClickable(true);
        		matrix = new Matrix();

        		int width = getWidth() ;
    			int height = getHeight() ;
        		
    			// -=- xpos, ypos setting -=-
        		sx = width /(float) mView[mFocusScrNo].getImageWidth();
        		sy = height /(float) mView[mFocusScrNo].getImageHeight();
        		matrix.setScale(sx, sy);
        		matrix.postTranslate(0.0f + sx,0.0f + sy);
        		
        		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        	}
        	else {
        		setClickable(false);
        		scaleDetector = null;
        	}
        	
		}
	}
    
    /**
     * Only stores the modes and indices; the grid changes on the next setScrMode, such as the one
     * surfaceChanged makes.
     */
    public void InitMultiView(Lib_Scr_Mode mod, Lib_Scr_Mode preMode, int f_no, int focus_no)
    {
    	mScrMode = mod;
    	mPrevScrMode = preMode;
    	
    	mFirstScrNo = f_no;
    	mFocusScrNo = focus_no;
    }
    
    /**
     * A larger maxch leaves MAX_CH unchanged. The font size is then pushed to each slot below
     * MAX_CH.
     */
    public void setMaxCh(int maxch)
    {
    	if (maxch <MAX_CH) {
			MAX_CH = maxch;	
			
			for(int i=maxch;i<MAX_CH;i++) {
				mView[i] = null;
			}
		}
    	
    	for (int i = 0; i < MAX_CH; i++) {
			mView[i].setFontSize(getfontSize());
		}
    }
    
    
    /**
     * Example: a 1920x1080 display sums to 3000, which is not above W_H, so the size is 25; a
     * 2560x1600 display sums to 4160 and gets 40.
     */
    public int getfontSize() {
    	int fontSize = 25;
    	
    	//사용하고 있는 디바이스 해상도 확인
		Resources resource = context.getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		if ( (dm.widthPixels + dm.heightPixels) <= W_H) {
			fontSize = 25;
		}
		else {
			fontSize = 40 ;
		}
		return fontSize;
    }
    
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (terminate)
			return;
		
		// With scrmodechange true, setScrMode skips paging and focus logic and only resizes the
		// current page's panes to the new width and height.
		setScrMode(mScrMode, true, true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isRunningDraw = true ;
		// A surface made again after surfaceDestroyed gets a new Timer and draw task.
		if (mTimer == null) {
			timer = new Timer();
			TimerMethod();
		}

		//SurfaceHolder Create & Update
		mSurfaceHolder = getHolder();
		// nIndex is incremented before use, so slot 0 gets "[01]" and slot 63 gets "[64]", by
		// position and not by ID.
		int nIndex = 0;
		for (int i = 0; i < mView.length; i++) {
			nIndex++;
			if (mView[i] != null) {
				mView[i].setTitle(
						String.format("[%02d]", nIndex));
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		isRunningDraw = false ;
		// Cancels the draw task and its Timer; surfaceCreated starts new ones.
		stopTimer();
	}

	public void setLogoImage(Bitmap img) {
		
		// Taken under the holder lock so the logo does not change while a timer pass is drawing.
		synchronized (mSurfaceHolder) {
						
			for (int i = 0; i < mView.length; i++) {
				if (mView[i] != null) {
					mView[i].setLogo(img);
				}
			}
		}
	}
	
	/**
	 * Draws on the canvas locked from the holder. With mdscr -1 it draws every visible slot;
	 * otherwise it draws only slot mdscr, which is indexed directly with no null check.
	 */
	public void drawCurrentImage (
			Canvas canvas, int mdscr){
		if (mSurfaceHolder == null)
			return;
		
		if (terminate)
			return;		

		Canvas c = null;

	    try {
	    	if (isRunningDraw) {
				// lockCanvas returns null when the surface is not ready; the early return still
				// runs finally, which sees c as null and unlocks nothing.
				c = mSurfaceHolder.lockCanvas();
				if( c == null ) {
					Log.d(DEBUG_TAG,"[debug]=======<drawCurrentImage>======= 허얼~ ");
					return;
				}
						
				// With PorterDuff CLEAR, every pixel is reset before the slots are drawn, so areas
				// no pane covers do not keep the last frame.
				c.drawColor(Color.LTGRAY, PorterDuff.Mode.CLEAR);	//마지막 스크린 색 
				
						
				//자식 컨트롤들을 출력한다.
				if( DZoomMode ) {
					
					// The view rectangle is mapped through the canvas matrix to find where the
					// scaled content's edges fall, and posX/posY are then clamped so no edge moves
					// inside the view. Example: a 1000-wide view with no prior transform,
					// scaleFactor 2 and focusX 500 maps to left -500 and right 1500, so posX is
					// held between -250 and 250.
					c.scale(scaleFactor, scaleFactor, focusX, focusY);
					
					RectF r = new RectF();
					r.left = 0;
					r.top = 0;
					r.right = this.getRight() - this.getLeft();
					r.bottom = this.getBottom() - this.getTop();
							
					c.getMatrix().mapRect(r);
					
					// 패닝 처리
					
			        if (r.left + posX*scaleFactor > 0) {
			        	posX = (0 - r.left)/scaleFactor;
			        }
			        if (r.right + posX*scaleFactor < (this.getRight() - this.getLeft())) {
			        	posX = ((this.getRight() - this.getLeft()) - r.right)/scaleFactor; 
			        }
			        
			        if (r.top + posY*scaleFactor > 0) {
			        	posY = (0 - r.top)/scaleFactor;
			        }
			        if (r.bottom + posY*scaleFactor < (this.getBottom() - this.getTop())) {
			        	posY = ((this.getBottom() - this.getTop()) - r.bottom)/scaleFactor; 
			        }
					
					
					// Applied after the scale, so a pan of posX moves the picture posX*scaleFactor
					// screen pixels, matching the clamps above.
					c.translate(posX, posY);
					
					
					// isRunningDraw is checked again because surfaceDestroyed can clear it during
					// this pass; the canvas is then posted at once and c is nulled so finally does
					// not post it twice.
					if (isRunningDraw)
						mView[mFocusScrNo].doDraw(c, matrix, scaleFactor);
					else {
						mSurfaceHolder.unlockCanvasAndPost(c);
						c = null;
						return;
					}
				} else {
					//no -1 일 때는 전부 다, 아니면 한개의 창만
						if (mdscr == -1) {
                            for (int i = 0; i < mView.length; i++) {
                                if (mView[i] != null && mView[i].mIsHidden == false) {
                                    mView[i].doDraw(c, null, 1);
                                }
                            }
                        } else { /*Full Screen */
                            if (mView[mdscr].mIsHidden == false)
                                mView[mdscr].doDraw(c, null, 1);
                        }
	                
					
				}			
			}

		} catch (Throwable t) {
			t.printStackTrace();				
		} finally {
			if( c != null ) {
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * Under the holder lock, each mode hides and deselects every slot, then picks mFirstScrNo and
	 * the focus, then lays out the panes. If scrmodechange is false and the mode is unchanged, it
	 * pages forward or back and keeps the focus offset; if the mode differs, it shows the page
	 * holding the focus. If scrmodechange is true, it keeps mFirstScrNo. Any Throwable is
	 * swallowed, which leaves the slots as far as they were updated.
	 */
	public void setScrMode(Lib_Scr_Mode scrmode, Boolean movingdirection, Boolean scrmodechange) {
		if (mSurfaceHolder == null)
			return;
		
		synchronized (mSurfaceHolder) {
			try {
				Thread.sleep(30, 0);
			} catch (Exception e) {
			}
			try {
				switch (scrmode) {
					case SCR1:
						for (int i = 0; i < mView.length; i++) {
							if (mView[i] != null) {
								mView[i].mIsHidden = true;
								mView[i].mIsSelected = false;
							}
						}
						
						if( scrmodechange == false ) {
							if (mScrMode == scrmode) {
								if (movingdirection)
									mFirstScrNo++;
								else
									mFirstScrNo--;
								// Wraps around: with MAX_CH 16, stepping forward from 15 gives 0
								// and stepping back from 0 gives 15. The next check keeps the
								// index at 0 if MAX_CH is 0.
								if (mFirstScrNo == MAX_CH)
									mFirstScrNo = 0;
				                else if (mFirstScrNo < 0)
				                	mFirstScrNo = MAX_CH - 1;
								if (mFirstScrNo < 0)
									mFirstScrNo = 0;
					
								mFocusScrNo = mFirstScrNo;
								mView[mFirstScrNo].mIsSelected = true;
							}
							else {
								// On entering single-pane mode, the focused slot becomes the one
								// shown.
								mFirstScrNo = mFocusScrNo;
								mView[mFocusScrNo].mIsSelected = true;
							}
						}
						
						mView[mFirstScrNo].mIsHidden = false;
				        mView[mFirstScrNo].setX(0);
				        mView[mFirstScrNo].setY(0);
				        mView[mFirstScrNo].setWidth(getWidth());
				        mView[mFirstScrNo].setHeight(getHeight());
						mView[mFirstScrNo].printOutRight = true ;
						break;
						
					case SCR4:
						for (int i = 0; i < mView.length; i++) {
							if (mView[i] != null) {
								mView[i].mIsHidden = true;
								mView[i].mIsSelected = false;
							}
						}
						
						if( scrmodechange == false ) {
							if (mScrMode == scrmode) {
								// Example with MAX_CH 16, first 4 and focus 6: the offset is 2,
								// nTemp is (4+3)/4 = 1, forward gives 2, so first becomes 8 and
								// focus becomes 10. Adding 3 rounds the page number up, so a
								// clamped start that is not a multiple of 4 counts as the next
								// page.
								int relative_no = mFocusScrNo - mFirstScrNo;
								int nTemp = (mFirstScrNo + 3)/4;
								if (movingdirection)
									nTemp++;
								else
									nTemp--;
				
		                        if (nTemp > (MAX_CH -1)/4)
		                            nTemp = 0;
		                        else if (nTemp < 0)
		                            nTemp = ((MAX_CH -1)/4);
								mFirstScrNo = nTemp*4;
								
		                        // Keeps four panes inside MAX_CH. Example with MAX_CH 10: page 2
		                        // starts at 8, and 8+3 >= 10, so the start becomes 6 and overlaps
		                        // the previous page.
		                        if (mFirstScrNo + 3 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 3;
		                        
								mFocusScrNo = mFirstScrNo + relative_no;
								mView[mFirstScrNo + relative_no].mIsSelected = true;
							}
							else {
								// Aligns the page on the focus: a focus of 6 gives a start of 4.
								mFirstScrNo = mFocusScrNo/4*4;
	
		                        if (mFirstScrNo + 3 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 3;
								mView[mFocusScrNo].mIsSelected = true;
	                            if (mFirstScrNo < 0)
	                                mFirstScrNo = 0;
							}
						}
						{
							int nView = mFirstScrNo;
					        // Integer division can leave a gap: a 1001-pixel width gives panes 500
					        // wide at x 0 and 500, ending at 1000.
					        int w = getWidth()/2;
					        int h = getHeight()/2;
					        for (int i = 0, rect_y = 0; i < 2; i++) {
					        	int rect_x = 0;
					            for (int j = 0; j < 2; j++) {
									mView[nView].mIsHidden = false;
									mView[nView].setX(rect_x);
									mView[nView].setY(rect_y);
									mView[nView].setWidth(w);
									mView[nView].setHeight(h);
					                rect_x += w;
									mView[nView].printOutRight = true ;
									nView++;
								}
								rect_y += h;
							}
							
						}
						break;
						
					case SCR9:
						for (int i = 0; i < mView.length; i++) {
							if (mView[i] != null) {
								mView[i].mIsHidden = true;
								mView[i].mIsSelected = false;
							}
						}
						
						if( scrmodechange == false ) {
							if (mScrMode == scrmode) {
								int relative_no = mFocusScrNo - mFirstScrNo;
								// Same paging as the 4-pane mode in steps of 9; with MAX_CH 64 the
								// pages run from 0 to 7 ((63)/9 = 7), and the last one is clamped
								// to start at 55.
								int nTemp = (mFirstScrNo + 8)/9;
								if (movingdirection)
									nTemp++;
								else
									nTemp--;
				
		                        if (nTemp > (MAX_CH -1)/9)
		                            nTemp = 0;
		                        else if (nTemp < 0)
		                            nTemp = ((MAX_CH -1)/9);
								mFirstScrNo = nTemp*9;
								
		                        if (mFirstScrNo + 8 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 8;
		                        
								
	                            // With MAX_CH below 9, (MAX_CH-1)-8 is negative, for example -5
	                            // for MAX_CH 4, so the start is raised to 0.
	                            if (mFirstScrNo < 0)
	                                mFirstScrNo = 0;
								mFocusScrNo = mFirstScrNo + relative_no;
								mView[mFirstScrNo + relative_no].mIsSelected = true;
							}
							else {
								mFirstScrNo = mFocusScrNo/9*9;
	
		                        if (mFirstScrNo + 8 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 8;
	                            if (mFirstScrNo < 0)
	                                mFirstScrNo = 0;
								mView[mFocusScrNo].mIsSelected = true;
							}
							
						}
						{
							int nView = mFirstScrNo;
				            int w = getWidth()/3;
				            int h = getHeight()/3;
					        for (int i = 0, rect_y = 0; i < 3; i++) {
							 int rect_x = 0;
					            for (int j = 0; j < 3; j++) {
									mView[nView].mIsHidden = false;
									mView[nView].setX(rect_x);
									mView[nView].setY(rect_y);
									mView[nView].setWidth(w);
									mView[nView].setHeight(h);
					                rect_x += w;
									// printOutRight is set true in the 1- and 4-pane layouts and
									// false in the 9- and 16-pane layouts.
									mView[nView].printOutRight = false ;
									nView++;
								}
								rect_y += h;
							}
						}
						break;
						
					case SCR16:	
						for (int i = 0; i < mView.length; i++) {
							if (mView[i] != null) {
								mView[i].mIsHidden = true;
								mView[i].mIsSelected = false;
							}
						}
						
						if( scrmodechange == false ) {
							if (mScrMode == scrmode) {
								int relative_no = mFocusScrNo - mFirstScrNo;
								// Same paging in steps of 16; with MAX_CH 64 there are pages 0 to
								// 3, starting at 0, 16, 32 and 48.
								int nTemp = (mFirstScrNo + 15)/16;
								if (movingdirection)
									nTemp++;
								else
									nTemp--;
				
								if (nTemp > (MAX_CH -1)/16)
									nTemp = 0;
				                else if (nTemp < 0)
				                    nTemp = ((MAX_CH -1)/16);
								mFirstScrNo = nTemp*16;
								
								if (mFirstScrNo + 15 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 15;
		                        
	                            if (mFirstScrNo < 0)
	                                mFirstScrNo = 0;
								mFocusScrNo = mFirstScrNo + relative_no;
								mView[mFirstScrNo + relative_no].mIsSelected = true;
							}
							else {
								mFirstScrNo = mFocusScrNo/16*16;
								
								if (mFirstScrNo + 15 >= (MAX_CH))
		                            mFirstScrNo = (MAX_CH - 1) - 15;
	                            if (mFirstScrNo < 0)
	                                mFirstScrNo = 0;
								mView[mFocusScrNo].mIsSelected = true;
							}
						}
						{
							int nView = mFirstScrNo;
                            int w = getWidth() / 4;
                            int h = getHeight() / 4;
					        for (int i = 0, rect_y = 0; i < 4; i++) {
					        	int rect_x = 0;
					            for (int j = 0; j < 4; j++) {
									mView[nView].mIsHidden = false;
									mView[nView].setX(rect_x);
									mView[nView].setY(rect_y);
									mView[nView].setWidth(w);
									mView[nView].setHeight(h);
					                rect_x += w;
									mView[nView].printOutRight = false ;
									nView++;
								}
								rect_y += h;
							}
							
						}
						break;
				}
				
				
				// Updated only after the layout, so the mode comparisons above see the previous
				// mode.
				mScrMode = scrmode;
	
				Log.i(DEBUG_TAG, " [ MAX_CH = " + MAX_CH +  "] "+ 
						"[ mFirstScrNo = " + mFirstScrNo + 
						"] [ mScrMode = " + mScrMode + "]");
			} catch (Throwable t) {
			}
		}
	}
	
	/**
	 * Clears every selection, then selects the first visible slot containing the point. If no slot
	 * is hit, nothing stays selected and mFocusScrNo keeps its old value.
	 */
	public void changeFocus(int x, int y) {
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null)
				mView[i].mIsSelected = false;
		}
		
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null) {
				if (mView[i].hitTest(x, y) && (mView[i].mIsHidden == false)) {
					mFocusScrNo = i;
					mView[mFocusScrNo].mIsSelected = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the index of the first visible slot containing the point, or -1 if none does.
	 */
	public int hitTestView(int x, int y) {
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null)
				if (mView[i].hitTest(x, y) && (mView[i].mIsHidden == false))
					return i;
		}
		return -1;
	}

	public Boolean hitTestPlayControl(int x, int y) {
		int h = getHeight();
		// Bounds are strict: with a height of 1000, only y from 901 to 999 counts as the play
		// control band.
		if (y > (h*0.9) && y < (h))
			return true;
		return false;
	}
	
	public Boolean hitTestFullmodeTopbar(int x, int y) {
		int h = getHeight();
		// Top 10% band, excluding y 0; the two swipe tests below use the outer 10% of the width
		// the same way.
		if (y < (h*0.1) && y > (0))
			return true;
		return false;
	}

	
	public Boolean hitLeftSwipTest(int x, int y) {
		int w = getWidth();
		if (x < (w*0.1) && x > (0))
			return true;
		return false;
	}
	
	public Boolean hitRightSwipTest(int x, int y) {
		int w = getWidth();
		if (x > (w*0.9) && x < (w))
			return true;
		return false;
	}
	
	/**
	 * Linear search by channel ID. When no slot has that ID it returns 0, so data for an unknown
	 * channel goes to slot 0.
	 */
	public int findView(int ch) {
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null) {
				if (ch == mView[i].getID()) {
					return i;
				}
			}
		}
		return 0;
	}

	public void clearScr() {
		
		synchronized (mSurfaceHolder) {
			
			for (int i = 0; i < mView.length; i++)
				{
					if (mView[i] != null) {
						mView[i].putImage(null);
					}
				}
			
		}
	}
	
	/**
	 * Indexes the slot by position, unlike putImage, which maps the channel through findView.
	 */
	public void clearScr(int ch) {
		
		synchronized (mSurfaceHolder) {
			mView[ch].putImage(null);
		}
	}
	
	public void putImage(int ch, Bitmap Image) {
		
		synchronized (mSurfaceHolder) {
			// Images for hidden slots are dropped; findView is called twice and gives the same
			// index both times.
			if ( mView[findView(ch)].mIsHidden == false)
				mView[findView(ch)].putImage(Image);
		}
	}
	
    public void putImageTimestamp(int ch, long timestamp, String [] corners, String [] posData
    		) 
    {
    	
		synchronized (mSurfaceHolder) {
			if (mView[findView(ch)].mIsHidden == false)
				mView[findView(ch)].putImageTimestamp(timestamp, corners, posData);
		}
    }
	
	/**
	 * Not locked. On OutOfMemoryError the error is printed and a collection is requested instead
	 * of the error being thrown on.
	 */
	public void setRightBottomText(int ch, String rightbottom) {
		try {
			mView[findView(ch)].setRightBottomText(rightbottom);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} 
	}
	
    
	/**
	 * Returns the focused slot's channel ID, not its index.
	 */
	public int getFocusChannel() {
		return mView[mFocusScrNo].getID();
	}
	
	public void setOSDEnable(Boolean enable) {
		
		// Returns early when the value is unchanged, so the slots are told only on a change.
		if (mEnableOSD == enable) {
			return;
		} else {
			mEnableOSD = enable;
		}
		
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null)
				mView[i].enableOSD(enable);
		}
	}

	/**
	 * Flags the visible slots, then redraws at once instead of waiting for the timer, which draws
	 * only when a slot has data ready.
	 */
	public void putNoData(Boolean t) {
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null && 
					mView[findView(i)].mIsHidden == false) {
				mView[i].putNoData(t);
			}
		}
		// All visible slots are drawn together, with one canvas lock.
		drawCurrentImage(null, -1);
	}
	
	public void setWideEnable(Boolean enable) {
		for (int i = 0; i < mView.length; i++) {
			if (mView[i] != null)
				mView[i].setWide(enable);
		}
	}
	
	public Bitmap getCurrentImage() {
		try {
			// Any Throwable, for example from a null focused slot, gives null here and an empty
			// title below.
			return mView[mFocusScrNo].getCurrentImage();
		} catch (Throwable t) {
			return null;
		}
	}

	public String getCurrentTitle() {
		try {
			return mView[mFocusScrNo].getCurrentTitle();
		} catch (Throwable t) {
			return "";
		}
	}
	
	public Boolean isZooming() {
		try {
			// scaleFactor is reset only when zoom mode is entered, so this can stay true after
			// setDZoomMode(false).
			if (scaleFactor > 1.f)
				return true;
			else
				return false;
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * For each position i, finds the slot j at or after i whose ID is i and swaps it into place,
	 * moving the focus with it when that slot is selected; the last position is left with the one
	 * ID remaining. setScrMode then gets the current mode with scrmodechange false, so it takes
	 * its paging branch and moves one page forward.
	 */
	protected void restoreView() {
		for (int i = 0; i < (mView.length - 1); i++) {
			int j;
			for (j = i; j < mView.length; j++) {
				if (mView[j].getID() ==  i)
					break;
			}
			
			if (mView[j].mIsSelected)
				mFocusScrNo = i;
			
			ScrView temp = mView[i];
			mView[i] = mView[j];
			mView[j] = temp;
			
		}
		setScrMode(mScrMode, true, false);
		
	}

    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are consumed and ignored while the focused slot has no image.
		if (mView[mFocusScrNo].mImage == null) {
			return true;
		}
		
		// Let the ScaleGestureDetector inspect all events.
		final int action = ev.getAction();
		try {	
			// Outside zoom mode the detector is null, so this call throws, the catch below
			// swallows it and the event is still consumed.
			scaleDetector.onTouchEvent(ev);
			switch (action & MotionEvent.ACTION_MASK) {
		    	case MotionEvent.ACTION_DOWN: {
		        final float x = ev.getX() / scaleFactor;
		        final float y = ev.getY() / scaleFactor;
	
		        // Remember where we started (for dragging)
		        lastTouchX = x;
		        lastTouchY = y;
		        
		        
		        // Save the ID of this pointer (for dragging)
		        activePointerId = ev.getPointerId(0);
			
		        break;
		    }
	
		    case MotionEvent.ACTION_MOVE: {	        	
		        // Find the index of the active pointer and fetch its position
		        final int pointerIndex = ev.findPointerIndex(activePointerId);
		        final float x = ev.getX(pointerIndex) / scaleFactor;
		        final float y = ev.getY(pointerIndex) / scaleFactor;
		        // Only move if the ScaleGestureDetector isn't processing a gesture.
		        if (!scaleDetector.isInProgress()) {
		            final float dx = x - lastTouchX;
		            final float dy = y - lastTouchY;
		            
		            posX += dx;
		            posY += dy;	
		            
		            postInvalidate();
		        }
	
		        lastTouchX = x;
		        lastTouchY = y;
		        
		        
		        break;
		    }
	
		    case MotionEvent.ACTION_UP: {
		        activePointerId = INVALID_POINTER_ID;
		        break;
		    }
	
		    case MotionEvent.ACTION_CANCEL: {
		        activePointerId = INVALID_POINTER_ID;
		        break;
		    }
	
		    case MotionEvent.ACTION_POINTER_UP: {
		        // The index of the lifted pointer comes from the action bits; the remaining
		        // pointer, index 0 or 1, becomes active, and its position is re-read so the next
		        // move gives no jump.
		        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
		                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		        final int pointerId = ev.getPointerId(pointerIndex);
		        if (pointerId == activePointerId) {
		            // This was our active pointer going up. Choose a new
		            // active pointer and adjust accordingly.
		            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		            lastTouchX = ev.getX(newPointerIndex) / scaleFactor;
		            lastTouchY = ev.getY(newPointerIndex) / scaleFactor;
		            activePointerId = ev.getPointerId(newPointerIndex);
		        }
		        break;
		    }
		}
		} catch (Exception e) {
		}
		return true;
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws under the same lock as the timer, so the two never lock the surface canvas at
		// once.
		synchronized (mSurfaceHolder) {
			drawCurrentImage(canvas, -1);
		}
	}

	private void TimerMethod() {
		// Each pass draws only if some slot reports mbDataReady. An Exception in a pass is caught
		// and answered with a collection request, so the Timer thread keeps running for later
		// passes.
		mTimer = new TimerTask() {
			@Override
			public void run() {
				try {
					if (isRunningDraw == true ) {
						
						if (mbDrawFlag) {
							mbDrawFlag = false;
							boolean hasData = false;
							
							for (int i = 0; i < mView.length; i++) {
								if (mView[i] != null) {
									if ( mView[i].mbDataReady) {
										hasData = true;
										break;
									}
								}
							}
							
							if (hasData){
								synchronized (mSurfaceHolder) {
									drawCurrentImage(null, -1);
								}
							}
							mbDrawFlag = true;
						}
					}
				} catch (Exception e) {
					System.gc();
				}
			}
		};
		// Fixed-delay scheduling every 33 ms, starting at once, gives about 30 passes a second.
		timer.schedule(mTimer, 0, 33);
	}
	
	 /**
	  * A cancelled Timer cannot schedule again, so nulling mTimer makes surfaceCreated build a new
	  * Timer and task.
	  */
	 private void stopTimer() {
	        if(mTimer != null) mTimer.cancel();
	        mTimer = null;
	        timer.cancel();
	    }
	
	
    /**
     * onScaleBegin clears the last focus so a new pinch starts without a pan jump.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        
    	@Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
		    lastFocusX = -1;
		    lastFocusY = -1;
    		
    		return true;
    	}

    	@Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: a scale of 4 times a step of 1.5 gives 6, which the clamp below cuts to 5.
            // The pan moves by how far the pinch focus moved, in screen pixels.
            scaleFactor *= detector.getScaleFactor();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            if (lastFocusX == -1)
            	lastFocusX = focusX;
            if (lastFocusY == -1)
            	lastFocusY = focusY;
            posX += focusX - lastFocusX;
            posY += focusY - lastFocusY;
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 5.0f));
            
            lastFocusX = focusX;
            lastFocusY = focusY;
            
            invalidate();
            return true;
    	}
    }

	
}
