/*
 * Draws one video tile on a Canvas: a decoded frame (or a logo as fallback) fitted into the tile,
 * a thin border, and text overlays in the corners plus a column of status lines. Callers set the
 * tile rectangle with setX/setY/setWidth/setHeight and give a decoder and handle through
 * SetVideoCodec. They mark new data with SetDataReady and then call doDraw, which decodes into
 * mImage only while the handle is non-zero and the ready flag is set, then clears the flag.
 * getScaledImage and getDrawXY share the fields mDrawX/mDrawY/mDrawWidth/mDrawHeight with doDraw,
 * which draws the picture at that rectangle. Overlay text comes from the arrays filled by
 * putImageTimestamp, and putImage resets the corner texts to empty.
 */
package kr.co.telviren.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lib.core.video.decoder.VideoDecoder;

public class ScrView
{
	/**
	 * Length of mPOSText; putImageTimestamp copies exactly this many entries and doDraw draws each
	 * one.
	 */
	public static final int POS_MAX = 5;
	public int mX; //!< X position
	public int mY; //!< Y position
	/**
	 * The picture rectangle inside the tile. The setters reset it to the tile rectangle, and the
	 * scaling helpers then shrink and centre it to keep the source aspect ratio.
	 */
	protected int mDrawX;
	protected int mDrawY;
	public int mWidth; //!< width
	public int mHeight; //!< height
	protected int mDrawWidth;
	protected int mDrawHeight;
	/**
	 * When false, doDraw skips the top-right and both bottom-right corner texts.
	 */
	public boolean printOutRight = true;
	

	public boolean mIsHidden = false; //!< isHidden

	public boolean mIsSelected = false;
	public String mCAMName = new String();
	protected String mPrintOutTitle = new String();
	
	
	protected Context context;

	protected Bitmap mLogoBitmap;
	protected Boolean mEnableOSD = true;
	protected Boolean mEnableWide = false;
	protected int mID = -1;
	protected int displayW = 0;
	protected int displayH = 0;
	protected Bitmap mImage = null;
	protected Boolean mStartMove = false;
	protected Boolean mShowBlank = false;
	
	protected String rightTop = "";
	protected String rightBottom = "";
	protected String leftBottom = "";
	protected String leftTop = "";
	protected String centerData = "";
	/**
	 * Indexed by the SCT_ constants below. Entries are null until putImage or putImageTimestamp
	 * fills them, and doDraw reads their length when the OSD is on.
	 */
	protected String[] mScrCorner = null;
	protected int SCT_TOP_LEFT = 0;
	protected int SCT_TOP_RIGHT = 1;
	protected int SCT_BOTTOM_LEFT = 2;
	protected int SCT_BOTTOM_LEFT2 = 3;
	protected int SCT_BOTTOM_RIGHT = 4;
	protected int SCT_BOTTOM_RIGHT2 = 5;
	protected int SCT_MAX = 6;	

	protected long m_curVideoTime = 0;
	
	/**
	 * Entries stay null until putImageTimestamp copies posData in.
	 */
	private String[] mPOSText = null;

	/**
	 * Handle passed to the decoder; zero makes doDraw skip decoding and clear rightBottom.
	 */
	protected long mCodec_id = 0;
	protected VideoDecoder mVDecoder = null;
	
	
	/**
	 * Set by SetDataReady and cleared by doDraw after its decode attempt, so each ready signal
	 * gives at most one decode.
	 */
	protected boolean mbDataReady = true;
	/**
	 * Tile size at the last decode. doDraw crops mImage directly only while the tile still has
	 * this size, and rescales otherwise.
	 */
	private int mPrevW = 0;
	private int mPrevH = 0;
	/**
	 * While true, a failed or skipped decode shows the scaled logo. doDraw clears it the first
	 * time it takes the frame path.
	 */
	private boolean m_bFirstData = true;
	/**
	 * When true, doDraw still allocates mImage but never calls the decoder, so ret stays -1.
	 */
	public boolean mbSkipImage = false;
	public int fontSize = 25;
	
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	public void setFirstData(boolean bFirst)
	{
		m_bFirstData = bFirst;
	}
	
	public void SetVideoCodec(VideoDecoder decoder, long nCodecID )
	{
		mVDecoder = decoder;
		mCodec_id = nCodecID;
	}	
	
	public void SetDataReady(boolean bReady )
	{
		mbDataReady = bReady;
	}	
	
	/**
	 * When hidden, recycles and drops the frame, so the next visible doDraw allocates a fresh
	 * bitmap of the current size.
	 */
	boolean IsShowView()
	{
		if (mIsHidden == true)
		{
			// 보이지 않아야 할 때 Image Clear 한다.
			if (mImage != null)
				mImage.recycle();
			mImage = null;
			return false;
		}
		return true;
	}
	
	int getID()
	{
		return mID;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Keeps the draw rectangle equal to the tile until the next scaling computation.
	 */
	public synchronized void setWidth(int width)
	{
		mWidth = width;
		mDrawWidth = mWidth;
	}
	
	public synchronized void setHeight(int height)
	{
		mHeight = height;
		mDrawHeight = mHeight;
	}

	public synchronized void setTitle(String title) {
		mCAMName = title;
	}

	public ScrView(int id, Context ctx) {		
		
		mID = id;
		context = ctx;
		mScrCorner = new String[SCT_MAX];
		mPOSText = new String[POS_MAX];
	}
	public synchronized void setX(int xPos) {
		mX = xPos;
		mDrawX = mX;
	}

	public synchronized void setY(int yPos) {
		mY = yPos;
		mDrawY = mY;
	}
	
	/**
	 * A null bitmap recycles and drops the current frame. A non-null one replaces the reference.
	 * Either way all corner texts become empty strings.
	 */
	public synchronized void putImage(Bitmap bmp)
	{
		if (bmp == null)
		{
			if (mImage != null)
			{
			   mImage.recycle();
			}
			mImage = null;
		}
		else
		    mImage = bmp;

		for (int i = 0; i < SCT_MAX; i++)
			mScrCorner[i] = "";		
	}

	/**
	 * Stores timeStamp into mCodec_id, so doDraw uses it as the decoder handle. corners needs at
	 * least SCT_MAX entries and posData at least POS_MAX entries.
	 */
	public synchronized void putImageTimestamp(long timeStamp, String[] corners, String[] posData)	
	{		
		mCodec_id = timeStamp;		
		for (int i = 0; i < SCT_MAX; i++)
			mScrCorner[i] = corners[i];		
		for (int i = 0; i < POS_MAX; i++)
			mPOSText[i] = posData[i];		
	}	
	
	public synchronized void setLogo(Bitmap bmp)
	{
		try
		{
			mLogoBitmap = bmp;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
		}
	}

	public synchronized void setRightBottomText(String str)
	{
		try
		{
			rightBottom = str;	
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Example: a 640x360 tile is landscape, and a 640x480 source has ratio 1.33 (not above 1.45),
	 * so the width is 360*4/3=480 and mDrawX = (640-480)/2 + x = 80 + x. Both scales are 0.75. In
	 * a 360x640 portrait tile the same source gives 480/640=0.75 > 0.6, so height 270 and mDrawY =
	 * 185 + y. Wide mode stretches to the full tile at (x, y). Returns null if the bitmap cannot
	 * be made or the source is null.
	 */
	public synchronized Bitmap getScaledImage(Bitmap resizeSrc, int x, int y)
	{
		try
		{	
			Bitmap resizedBitmap = null;
			Matrix matrix = new Matrix();

			int dw = this.getWidth();
			int dh = this.getHeight();

			int sw = resizeSrc.getWidth();
			int sh = resizeSrc.getHeight();

			if(dw > dh)
			{
				mDrawY = y;
				// Landscape mode
				if((float)sw / sh > 1.45) // 16:9
					mDrawWidth = (dh*16/9);
				else // 4:3
					mDrawWidth = (dh*4/3);

				mDrawHeight = dh;

				if(this.getWidth() < mDrawWidth)
				{
					mDrawX = x;
					mDrawWidth = this.getWidth();
				}
				else
					mDrawX = (this.getWidth() - mDrawWidth)/2 + x;
			}
			else
			{
				mDrawX = x;
				// Portrait mode
				if((float)sh / sw > 0.6) // 4:3
					mDrawHeight = (dw*3/4);
				else // 16:9
					mDrawHeight = (dw*9/16);

				mDrawWidth = dw;

				if((this.getHeight()-mDrawHeight) < 0)
				{
					mDrawY = y;
					mDrawHeight= this.getHeight();
				}
				else
					mDrawY = (this.getHeight() - mDrawHeight)/2 + y;
			}

			float scaleWidth = ((float)mDrawWidth / sw);
			float scaleHeight = ((float)mDrawHeight / sh);

			if(mEnableWide == true)
			{
				scaleWidth = ((float)dw / sw);
				scaleHeight = ((float)dh / sh);

				mDrawY = y;
				mDrawX = x;
			}
			matrix.postScale(scaleWidth, scaleHeight);

			try
			{
				resizedBitmap = Bitmap.createBitmap(resizeSrc, 0, 0, sw, sh, matrix, true);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				System.gc();
			}
	
			return resizedBitmap;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Same geometry as getScaledImage without creating a bitmap. doDraw uses it to know how much
	 * of the view-sized frame to crop. On an exception the previous draw fields stay.
	 */
	public void getDrawXY(Bitmap resizeSrc, int x, int y)
	{
		try
		{
			int dw = this.getWidth();
			int dh = this.getHeight();

			int sw = resizeSrc.getWidth();
			int sh = resizeSrc.getHeight();

			if(dw > dh)
			{
				mDrawY = y;
				// Landscape mode
				if((float)sw / sh > 1.45) // 16:9
					mDrawWidth = (dh*16/9);
				else // 4:3
					mDrawWidth = (dh*4/3);

				mDrawHeight = dh;

				if(this.getWidth() < mDrawWidth)
				{
					mDrawX = x;
					mDrawWidth = this.getWidth();
				}
				else
					mDrawX = (this.getWidth() - mDrawWidth)/2 + x;
			}
			else
			{
				mDrawX = x;
				// Portrait mode
				if((float)sh / sw > 0.6) // 4:3
					mDrawHeight = (dw*3/4);
				else // 16:9
					mDrawHeight = (dw*9/16);

				mDrawWidth = dw;

				if((this.getHeight()-mDrawHeight) < 0)
				{
					mDrawY = y;
					mDrawHeight= this.getHeight();
				}
				else
					mDrawY = (this.getHeight() - mDrawHeight)/2 + y;
			}

			if(mEnableWide == true)
			{
				mDrawY = y;
				mDrawX = x;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Any interruption is swallowed, which clears the thread's interrupt flag.
	 */
	public void _sleep_(int msec)
	{
		try
		{
		  Thread.sleep(msec);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	public void doDraw(Canvas canvas, Matrix matrix, float zoom)
	{
		try
		{
			if (mIsHidden)
				return;
			
			int w = this.getWidth();
			int h = this.getHeight();
			int ret = -1;

			if (mCodec_id != 0)
			{
				// 디코딩 가능할 때만 decoding 수행
				if (mbDataReady)
				{
			
					if (mImage == null)
					{
						mImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);				
						if (mbSkipImage == false)
						{
						  // The last argument is 1 whenever mImage was just allocated and 0 when a
						  // same-sized bitmap is reused.
						  ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 1);
						  if (ret < 0) // Decoding error일 때 재시도 한다.
						  {
						     // A single retry after 200 ms; the sleep blocks whichever thread is
						     // drawing.
						     _sleep_(200);
						     ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 1);
						  }
						}
					}
					else
					{
						if (mImage.getWidth() != w || mImage.getHeight() != h)
						{
							mImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
							if (mbSkipImage == false)
							{
								ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 1); // 강제로 이미지를 생성시킨다.
								if (ret < 0) // Decoding error일 때 재시도 한다.
								{
									_sleep_(200);
									ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 1);
								}
							}
						}
						else
						{
							if (mbSkipImage == false)
							{
							  ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 0);
							  if (ret < 0) // Decoding error일 때 재시도 한다.
							  {
								 _sleep_(200);
							     ret = mVDecoder.getdecodeVideoImage(mCodec_id, w, h, mImage, 0);
							  }
							}
						}
					}

					// Recording the size here is what later allows the direct crop path.
					mPrevW = this.getWidth();
					mPrevH = this.getHeight();
					mbDataReady = false;
				}
			}
			else
			{
				rightBottom = "";
				ret = -1;
			}

			// Tile rectangle in screen coordinates. The matrix argument only decides whether the
			// canvas's current matrix is applied. A negative left or top means the tile starts
			// off-screen.
			RectF bounds = new RectF();
			bounds.left   = mX;
			bounds.top    = mY;
			bounds.right  = mX+mWidth;
			bounds.bottom = mY+mHeight;

			if(matrix != null)
			{
				Matrix cm = canvas.getMatrix();
				cm.mapRect(bounds);
			}

			float view_x = mX;
			float view_y = mY;

			Paint p = new Paint();
			
			try
			{
				Bitmap bTemp;
				
				// Shows the logo until the first frame path is taken.
				if(ret < 0 && m_bFirstData == true)
				{
					bTemp = getScaledImage(mLogoBitmap, (int)view_x, (int)view_y);
				}
				else
				{
					m_bFirstData = false;
				
					if (mPrevW == this.getWidth() && mPrevH == this.getHeight() && mImage != null)
					{
						if (mImage == null)
							bTemp = mLogoBitmap;
						else
						    bTemp = mImage;
						getDrawXY(mImage, (int)view_x, (int)view_y);
						// The decoder puts the picture in the top-left mDrawWidth x mDrawHeight of the view-sized mImage.
						bTemp = Bitmap.createBitmap(bTemp, 0, 0, mDrawWidth, mDrawHeight);
					}
					else
					{
						if (mImage == null)
							bTemp = getScaledImage(mLogoBitmap, (int)view_x, (int)view_y);
						else
						    bTemp = getScaledImage(mImage, (int)view_x, (int)view_y);
					}
				}

				// Drawn at the offsets computed by the scaling helper, so letterbox bars are left
				// unpainted.
				if(!bTemp.isRecycled())
				{
					if(mStartMove)
					{
						canvas.drawBitmap(bTemp, mDrawX, mDrawY, p);
					}
					else
					{
						canvas.drawBitmap(bTemp, mDrawX, mDrawY, null);
					}
				
				}

				p.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
				
				// Keep the border line inside the visible area
				if (bounds.left < 0)
					view_x = (0 - bounds.left)/zoom;
				
				if (bounds.top < 0)
					view_y = (0 - bounds.top)/zoom;				
				
				// Example: mapped left -200 at zoom 2 gives view_x 100, so the border starts at
				// the visible edge in tile coordinates.
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(1);
				canvas.drawRect(view_x, view_y, mWidth+view_x-1, mHeight+view_y-1, p);

			}
			catch (Exception e)
			{
			}

			// The Paint's default text size, read before any setTextSize and used as the reference
			// for fitting the title.
			float txtSize = p.getTextSize();

			if(mEnableOSD) // top/left
			{
				p.setStyle(Paint.Style.FILL);
				p.setStrokeWidth(1);
				p.setColor(Color.WHITE);

				float scale = context.getResources().getDisplayMetrics().density;
				
				view_x = (int)(bounds.left < 0 ? (0 - bounds.left)/zoom : mX); // left
				view_y = (int)(bounds.top < 0 ? (0 - bounds.top)/zoom : mY); // top						

				int txt_size = fontSize;
				
				// Measured with the default text size, from the top-left corner text, or from the
				// tile title when that corner is empty.
				float titleWidth = (int)Math.ceil((double)(mScrCorner[SCT_TOP_LEFT].length() == 0 ?  p.measureText(mCAMName) : p.measureText(mScrCorner[SCT_TOP_LEFT])));

				// Example: default size 12, title width 120 and tile width 640 give 12*640/120 =
				// 64. That exceeds fontSize 25 at zoom 1, so 25 is used. A narrower result is
				// divided by zoom instead.
				float size = (int)((txtSize * mWidth)/titleWidth);  // 화면 전체에 predict 값
				float maxSize = txt_size/zoom;

				if(size > maxSize)
					p.setTextSize(maxSize);
				else
					p.setTextSize(size/zoom);

				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				p.setShadowLayer(1,1,1, Color.BLACK);

				// Half the text size serves as the side margin, and the font spacing as the line
				// step.
				float txtH = p.getTextSize()/2;
				float editHeight = p.getFontSpacing();

				float text_x = view_x + txtH;
				float text_y = view_y + editHeight;
				
				if(mScrCorner[SCT_TOP_LEFT].length() == 0)
				{
					p.setColor(Color.WHITE);
					canvas.drawText(mCAMName, text_x, text_y, p);	
				}
				else
				{
					p.setColor(Color.WHITE);

					canvas.drawText(mScrCorner[SCT_TOP_LEFT], text_x, text_y, p);					
				}
				float nWidth = 0;

				// Overwrites the top-right corner text with "[ZOOM]", which stays in mScrCorner
				// until the corners are refilled.
				if(zoom > 1.0f)
				{
					mScrCorner[SCT_TOP_RIGHT] = String.format("[%s]", "ZOOM");
					p.setColor(Color.YELLOW);
				}
				else{
					p.setColor(Color.WHITE);					
				}				
				
				nWidth  = (float)Math.ceil(p.measureText(mScrCorner[SCT_TOP_RIGHT]));
				// Right-aligns the text: tile width over zoom, minus the text width and margin.
				text_x = mWidth/zoom + view_x - (nWidth + txtH);
				
				if(printOutRight)
					canvas.drawText(mScrCorner[SCT_TOP_RIGHT], text_x, text_y, p);

				p.setColor(Color.WHITE);		
				
				// Bottom 1
				text_y = mHeight/zoom + view_y - editHeight - (editHeight/2);
				text_x = view_x + txtH;

				nWidth = (float)Math.ceil(p.measureText(mScrCorner[SCT_BOTTOM_LEFT]));
				canvas.drawText(mScrCorner[SCT_BOTTOM_LEFT], text_x, text_y, p);

				// Bottom 2, aligned with bottom 1 on the left
				text_y = mHeight/zoom + view_y - (editHeight/2);
				canvas.drawText(mScrCorner[SCT_BOTTOM_LEFT2], text_x, text_y, p);



				// The bottom-right texts use the same two baselines as the bottom-left ones: 1.5
				// and 0.5 font spacings above the bottom edge.
				nWidth  = (float)Math.ceil(p.measureText(mScrCorner[SCT_BOTTOM_RIGHT]));
				text_x = mWidth/zoom + view_x - (nWidth + txtH);
				text_y = mHeight/zoom + view_y - editHeight - (editHeight/2);				

				if(printOutRight)
					canvas.drawText(mScrCorner[SCT_BOTTOM_RIGHT], text_x, text_y, p);					



				// draw right2
				nWidth  = (float)Math.ceil(p.measureText(mScrCorner[SCT_BOTTOM_RIGHT2]));
				text_x = mWidth/zoom + view_x - (nWidth + txtH);
				text_y = mHeight/zoom + view_y - (editHeight/2);

				if(printOutRight)
					canvas.drawText(mScrCorner[SCT_BOTTOM_RIGHT2], text_x, text_y, p);					

				// POS status
				for( int i = 0; i < POS_MAX; i++)
				{
					// Each line sits at view_x + titleWidth + 100 and view_y + text size + 100 +
					// 50*i. These are fixed pixel offsets not divided by zoom, so i=2 lands 200 px
					// below the first baseline offset.
					text_x = view_x + titleWidth;
					text_y = view_y + p.getTextSize();

					text_x += 100 ; 
					text_y += 100 + (i * 50);				

					canvas.drawText(mPOSText[i], text_x, text_y, p);
				}
			}
			p.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(1);
		}
		catch (Exception e)
		{
		}
	}

   /**
    * Inclusive on all edges and tests the whole tile, not the picture rectangle. With mX 0 and
    * width 640, x 640 still hits.
    */
   public synchronized Boolean hitTest(int x, int y)
   {
	   Boolean bHit = false;

	   if(((mX <= x) && x <= (mX+this.getWidth())) && ((mY <= y) && y <= (mY+this.getHeight())))
	   {
		   bHit = true;
	   }

	   return bHit;
   }

   public void enableOSD(Boolean newState) // Whether on-screen data should be displayed or drawn
   {
	   mEnableOSD = newState;
   }

  /**
   * Only sets leftBottom, and false leaves it unchanged. doDraw draws corners from mScrCorner, not
   * from this field.
   */
  public void putNoData(Boolean newState) // No data is shown.
  {
	  if(true == newState)
		  leftBottom = "NoData";
  }

  public void setWide(Boolean newState) // Whether to fill the view size
  {
	  mEnableWide = newState;
  }

  /**
   * Prefers the decoded frame and falls back to the logo, so it can return null when neither is
   * set.
   */
  public Bitmap getCurrentImage()
  {
	  return mImage == null?mLogoBitmap:mImage;
  }

  /**
   * Returns mPrintOutTitle, not the tile title set by setTitle.
   */
  public String getCurrentTitle()
  {
	  return mPrintOutTitle;
  }

  public void setCurrVideoTime(long lTime)
  {
	  m_curVideoTime = lTime;
  }

  public long getcurVideoTime()
  {
	  return m_curVideoTime;
  }

  public synchronized void setBlankDraw(Boolean bBlank)
  {
	  mShowBlank = bBlank;
  }

  /**
   * Frame width first, then logo width, and 0 when neither bitmap exists; getImageHeight follows
   * the same order.
   */
  public int getImageWidth()
  {
	  Bitmap p = (mImage != null)?mImage : mLogoBitmap;

	  if (p == null)
		  return 0;

	 return  p.getWidth();
  }

  public int getImageHeight()
  {
	  Bitmap p = (mImage != null)?mImage : mLogoBitmap;

	  if(p == null)
		  return 0;

	  return p.getHeight();
  }

}
