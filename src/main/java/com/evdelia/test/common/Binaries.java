package com.evdelia.test.common;

/**
* Binaries object - image as it is<br>
*  you can pack it to someway - for example in tet/messages aggregation  
* 
*/
public class Binaries
{
		
  /**
   * These type codes are not read or written anywhere in this class, and isBitmap is kept
   * separately from them.
   */
  public static final int IMAGE = 0; // binary content is an image (jpg, png, etc.)
  public static final int BITMAP = 1; // binary content is a bitmap
  public static final int CUTTING = 2; // binary content is a cutting (square fragment of an image)	

	private byte[] attach;
	private boolean isBitmap;
	private int width;
	private int height;
	
	private int frameMinX;
  private int frameMaxX;
  private int frameMinY;
  private int frameMaxY;

	/**
	 * For already encoded content such as an image file. It is not a bitmap, and width, height and
	 * the frame bounds stay 0.
	 */
	public Binaries(byte[] attach)
	{
		this.attach = attach;
		isBitmap = false;
		width = 0;
		height = 0;
	}

	public Binaries(byte[] attach, int width, int height)
	{
		this.attach = attach;
		isBitmap = true;
		this.width = width;
		this.height = height;
	}

	/**
	 * Only this constructor sets the frame bounds. The other constructors leave them at 0.
	 */
	public Binaries(byte[] attach, int width, int height, int frameMinX, int frameMinY, int frameMaxX,
	    int frameMaxY)
	{
		this.attach = attach;
		isBitmap = true;
		this.width = width;
		this.height = height;
		this.frameMinX = frameMinX;
		this.frameMinY = frameMinY;
		this.frameMaxX = frameMaxX;
		this.frameMaxY = frameMaxY;
	}

	public byte[] getAttach()
	{
		return attach;
	}

	public void setAttach(byte[] attach)
	{
		this.attach = attach;
	}

	public boolean isBitmap()
	{
		return isBitmap;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setBitmap(boolean isBitmap)
	{
		this.isBitmap = isBitmap;
	}

	/**
	 * @return Returns the frameMinX.
	 */
	public int getFrameMinX()
	{
		return frameMinX;
	}

	/**
	 * @return Returns the frameMaxX.
	 */
	public int getFrameMaxX()
	{
		return frameMaxX;
	}

	/**
	 * @return Returns the frameMinY.
	 */
	public int getFrameMinY()
	{
		return frameMinY;
	}

	/**
	 * @return Returns the frameMaxY.
	 */
	public int getFrameMaxY()
	{
		return frameMaxY;
	}

  public void clear()
  {
    // Only the byte array is dropped. The sizes, frame bounds and bitmap flag are kept.
    attach = null;
  }	

  @Override
  public Binaries clone()
	{
		// The clone shares the same byte array. The constructor always marks it as a bitmap, so
		// the flag is copied afterwards.
		Binaries clone = new Binaries(attach, width, height, frameMinX, frameMinY, frameMaxX, frameMaxY);
		clone.setBitmap(this.isBitmap);
		return clone;
	}
}
