/*
 * Draws filled rectangles and textured quads through an OpenGL ES 1.1 handle. It keeps the current
 * colour, global alpha, clip rectangle, rotation, scale and pivot as shared state that later draws
 * read. reset must supply the GL handle before any draw, because every draw path calls into _gl.
 * fillRect and the main textured drawImage can record their rectangle's edges into one of eight
 * anchor slots, and can snap their position or size to edges loaded earlier by
 * setDrawAlignedToAnchor or kept live by startDrawAligned. The index-based drawImage overloads
 * look up a texture region in the image table, scale it to the current screen and pass normalized
 * crop coordinates to the main drawImage, while startSpriteBatch, addToSpriteBatch and
 * endSpriteBatch collect quads on one texture and issue them in a single draw call.
 */
package com.talriro.minigolfcommon.game;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Font;

// 2D graphics for OpenGL, with lcdui-style anchor constants
public class GraphicsGL
{
  // ***********************************************************************************************
  //! Member Variables
  // ***********************************************************************************************

  //! Constants
  public static final int DOTTED = 1;
  public static final int SOLID = 0;
  /**
   * Anchor bits for drawImage(DC3DTexture, ...): RIGHT and HCENTER choose the horizontal
   * reference, BOTTOM and VCENTER the vertical one, and with neither set the point is the top-left
   * corner.
   */
  public static final int BASELINE = 64;
  public static final int HCENTER=1;
  public static final int VCENTER=2;
  public static final int LEFT=4;
  public static final int TOP=16;
  public static final int RIGHT=8;
  public static final int BOTTOM=32;

  /**
   * When false, drawImage by index scales the width with the height factor and recentres it; when
   * true, width and height use their own factors.
   */
  private boolean _ignoreAspectRatio = false;

  // Drawing Anchor Alignment flags;
  private int MAX_ANCHORS = 8;
  /**
   * OR of ALIGN_* bits applied to the next draw; fillRect and drawImage clear it once
   * _nextDrawAnchorCount runs out, unless continuous alignment is on.
   */
  private int _nextDrawAlignment = 0;
  /**
   * Anchor slot the next draw writes its edges into; -1 means no slot is written, and only values
   * 0 to MAX_ANCHORS-1 are stored.
   */
  private int _nextDrawAnchorIndex = -1;
  /**
   * Draws left before the anchor index and alignment reset; each fillRect or textured drawImage
   * decrements it once.
   */
  private int _nextDrawAnchorCount = 1;
  /**
   * True between startDrawAligned and endDrawAligned; while set, each textured draw stores itself
   * in slot 0 and the following draw aligns to it.
   */
  private boolean _drawContinuousAligned = false;
  /**
   * Edges and centres copied from an anchor slot, which the next aligned draw snaps to.
   */
  private int _nextDrawLeftEdge;
  private int _nextDrawRightEdge;
  private int _nextDrawTopEdge;
  private int _nextDrawBottomEdge;
  private int _nextDrawCentreX;
  private int _nextDrawCentreY;
  /**
   * Edges of up to MAX_ANCHORS recorded rectangles, one entry per slot; left is kept at or below
   * right even for negative widths, and the 'bottom' entry holds the smaller y while 'top' holds
   * the larger.
   */
  private int[] _anchorLeftEdges = new int[MAX_ANCHORS];
  private int[] _anchorRightEdges = new int[MAX_ANCHORS];
  private int[] _anchorTopEdges = new int[MAX_ANCHORS];
  private int[] _anchorBottomEdges = new int[MAX_ANCHORS];

	/**
	 * Each alignment bit names which edge of the next draw moves to which edge of the anchor; the
	 * cross pairs use bits 0 to 3, same-edge pairs bits 4 to 7 and centring bits 8 and 9, so any
	 * combination can be ORed together.
	 */
	public static final int ALIGN_NONE				= 0;

	public static final int ALIGN_LEFT_TO_PREV_RIGHT_EDGE		= 1;
	public static final int ALIGN_RIGHT_TO_PREV_LEFT_EDGE		= 1<<1;
	
	public static final int ALIGN_LEFT_TO_PREV_LEFT_EDGE		= 1<<4;
	public static final int ALIGN_RIGHT_TO_PREV_RIGHT_EDGE		= 1<<5;
	
	public static final int ALIGN_TOP_TO_PREV_TOP_EDGE			= 1<<6;
	public static final int ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE	= 1<<7;
	
	public static final int ALIGN_TOP_TO_PREV_BOTTOM_EDGE		= 1<<3;
	public static final int ALIGN_BOTTOM_TO_PREV_TOP_EDGE		= 1<<2;

	public static final int ALIGN_CENTRE_X_TO_CENTRE			= 1<<8;
	public static final int ALIGN_CENTRE_Y_TO_CENTRE			= 1<<9;

  // Color
  private float _currentR;
  private float _currentG;
  private float _currentB;
  /**
   * Global alpha multiplied into every fill and textured draw; setColor(int) resets it to 1.
   */
  private float _currentA;
  /**
   * Chooses the blend source factor: true blends with GL_SRC_ALPHA, false with GL_ONE, the usual
   * choice for colours already multiplied by alpha.
   */
  private boolean _useSourceAlpha = true;

	// Rect vertices for fill
	private float[] _vertices = new float[4*3];
	/**
	 * Two triangles (0,1,3) and (0,3,2) over a quad whose vertices are stored as (x,y), (x+w,y),
	 * (x,y+h), (x+w,y+h).
	 */
	private byte[] _indices = {0, 1, 3, 0, 3, 2};
	private float[] _texcoords = {0,0, 1,0, 0,1, 1,1};
  /**
   * Scratch arrays refilled on each textured draw before being copied into the direct buffers GL
   * reads.
   */
  private float[] _tempTexcoordArray = new float[8];
  private float[] _tempVertexArray = new float[12];

  /**
   * Growable sprite batch arrays holding 12 vertex floats, 6 indices and 8 texture coordinates per
   * sprite, with _spriteNum counting sprites added since startSpriteBatch.
   */
  private float[] _batchVertices;
  private byte[] _batchIndices;
  private float[] _batchTexCoords;
  /**
   * Direct buffers handed to GL for the batch; endSpriteBatch replaces them when the arrays
   * outgrow their capacity.
   */
  private FloatBuffer _batchVertexBuffer;
  private ByteBuffer _batchIndexBuffer;
  private FloatBuffer _batchTexCoordBuffer;
  private int _spriteNum;

  // Clipping Rect
  private int _clipX,_clipY,_clipWidth,_clipHeight;

  // Other parameters
  private Font _currentFont;
  /**
   * Transform used by the main drawImage: rotation in turns (times 360 for degrees), per-axis
   * scale, and a pivot that is passed through GLRenderer's scaling at draw time.
   */
  private float _currentRotation;
  private float _currentScaleX;
  private float _currentScaleY;
  private float _currentTexBorderX;
  private float _currentTexBorderY;
  private int _currentTexCoordX;
  private int _currentTexCoordY;
  private int _currentPivotX;
  private int _currentPivotY;

  // GL
  private GL11 _gl;

  /**
   * Direct buffers reused by the single-quad draws; the index buffer holds the fixed quad indices
   * copied once in the constructor.
   */
  private FloatBuffer vertexBuffer;
  private ByteBuffer indexBuffer;
  private FloatBuffer texcoordBuffer;

  /**
   * Texture bound by endSpriteBatch for every sprite in the current batch.
   */
  private int _batchTexture;

// --------------------------------------------------------------------------------------------
//! Constructor

  public GraphicsGL()
  {
    // Rebuilds the same quad indices and texture coordinates as the field initialisers; elements 0
    // and 3 of the index array stay zero from array creation.
    _indices = new byte[6];
    _indices[1] = 1;
    _indices[2] = 3;
    _indices[4] = 3;
    _indices[5] = 2;

    _texcoords = new float[8];
    _texcoords[0] = 0; _texcoords[1] = 0;
    _texcoords[2] = 1; _texcoords[3] = 0;
    _texcoords[4] = 0; _texcoords[5] = 1;
    _texcoords[6] = 1; _texcoords[7] = 1;

    _tempTexcoordArray = new float[8];
    _tempVertexArray = new float[12];
    _batchVertices = null;
    _batchIndices = null;
    _batchTexCoords = null;
    _batchVertexBuffer = null;
    _batchIndexBuffer = null;
    _batchTexCoordBuffer = null;
    _spriteNum = 0;

    // room for the 12 vertex coordinates of a rectangle (4 corners x 3)
    vertexBuffer = BufferUtils.newFloatBuffer(12);

    // a byte is 1 byte, so 1 * 6
    indexBuffer = BufferUtils.newByteBuffer(_indices.length);

    // The indices never change, so they are copied into the direct buffer once here and only
    // rewound afterwards.
    BufferUtils.copy(_indices, 0, indexBuffer, _indices.length);
    indexBuffer.position(0);

    // allocate memory for our 8 values.
    texcoordBuffer = BufferUtils.newFloatBuffer(_texcoords.length);
    // Texture coordinates are copied now so the buffer is filled, though each textured draw
    // overwrites them before use.
    BufferUtils.copy(_texcoords, texcoordBuffer,_texcoords.length, 0);
    texcoordBuffer.position(0);
  }

// --------------------------------------------------------------------------------------------
//! Set Additional Parameters

  public void setUseSourceAlpha(boolean value)
  {
    _useSourceAlpha = value;
  }

// --------------------------------------------------------------------------------------------
//! Set GL handle

  public void reset(GL11 gl)
  {
    // Must run before drawing: stores the GL handle and resets scale and alpha to 1 and the clip
    // fields to a 320x480 rectangle without calling glScissor; colour, rotation and pivot keep
    // their previous values.
    this._gl = gl;
    _currentScaleX = 1;
    _currentScaleY = 1;
    _currentA = 1;
    _currentTexBorderX=0; _currentTexBorderY=0;
    _clipX=_clipY=0;
    _clipWidth=320;_clipHeight=480;

    // Rewinds the shared buffers so the next copy and the next GL read start at element 0.
    vertexBuffer.position(0);
    indexBuffer.position(0);
    texcoordBuffer.position(0);
  }

// --------------------------------------------------------------------------------------------
//! Get GL Interface

  public GL10 getGL()
  {
    return _gl;
  }

  public float getAlpha()
  {
    return _currentA;
  }

// --------------------------------------------------------------------------------------------
//! Fill Rectangle

  public void fillRect(int x, int y, int width, int height)
  {
    fillRect(x, y, width, height, _currentR, _currentG, _currentB, _currentA);
  }

// --------------------------------------------------------------------------------------------
//! Fill Rectangle

  public void fillRect(int x, int y, int width, int height, int rgba)
  {
    // Unpacks an ARGB int with alpha in bits 24-31, red 16-23, green 8-15 and blue 0-7, each
    // scaled by 1/256 so 0xFF gives 255/256 rather than 1; for example 0x80FF0000 gives r=0.996,
    // g=0, b=0, a=0.5.
    float INV_256 = 1.0f / 256.0f;
    fillRect(x, y, width, height, ((rgba >>> 16) & 0xFF) * INV_256, ((rgba >>> 8) & 0xFF) * INV_256, ((rgba) & 0xFF) * INV_256, ((rgba >>> 24) & 0xFF) * INV_256);
  }

// --------------------------------------------------------------------------------------------
//! Fill Rectangle

  public void fillRect(int x, int y, int width, int height, float r, float g, float b, float a)
  {
		// Check the anchor alignment for this draw
		if( ( ( _nextDrawAlignment & ALIGN_RIGHT_TO_PREV_LEFT_EDGE ) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE ) )
			width = _nextDrawLeftEdge - x;
		
		// Check the anchor alignment for this draw
		if( ( ( _nextDrawAlignment & ALIGN_LEFT_TO_PREV_RIGHT_EDGE ) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE ) )
			x = _nextDrawRightEdge;
		
		// Check the anchor alignment for this draw
		if( ( ( _nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_TOP_EDGE ) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE ) )
			height = _nextDrawTopEdge - y;
		
		// Check the anchor alignment for this draw
		if( ( ( _nextDrawAlignment & ALIGN_TOP_TO_PREV_BOTTOM_EDGE ) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE ) )
        if(height < 0)
          y = _nextDrawBottomEdge;
        else
			    y = _nextDrawBottomEdge - height;

    // By now alignment may have changed the rectangle: ALIGN_RIGHT_TO_PREV_LEFT_EDGE stretches
    // width to end at the anchor's left edge, ALIGN_LEFT_TO_PREV_RIGHT_EDGE moves x onto its right
    // edge, and the vertical pair does the same with height and y; for example x=10 with an anchor
    // left edge of 50 gives width 40.
    float xn=x, yn=y, w=width,h=height;

    // Corners in the order the fixed indices expect: (x,y), (x+w,y), (x,y+h), (x+w,y+h), all at
    // z=0.
    _vertices[0]=xn;  _vertices[1]=yn;    _vertices[2]=0;
    _vertices[3]=xn+w;_vertices[4]=yn;    _vertices[5]=0;
    _vertices[6]=xn;  _vertices[7]=yn+h;  _vertices[8]=0;
    _vertices[9]=xn+w;_vertices[10]=yn+h; _vertices[11]=0;

    BufferUtils.copy(_vertices, vertexBuffer, _vertices.length, 0 );
    vertexBuffer.position(0);

    // Blending and the vertex array are enabled only around this draw, so the call returns with
    // both disabled.
    _gl.glEnable(GL10.GL_BLEND);
    if(_useSourceAlpha)
      _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    else
      _gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);

    // The passed alpha is scaled by the global alpha before it becomes the flat colour of the
    // quad.
    float finalAlpha = (a * _currentA);
    _gl.glColor4f(r,g,b,finalAlpha);

    _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glFrontFace(GL10.GL_CCW);

    _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer );
    _gl.glDrawElements(GL10.GL_TRIANGLES,_indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

    _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glDisable(GL10.GL_BLEND);

		// Records the drawn rectangle in the anchor slot, normalising a negative width or height
		// so left is at most right and 'bottom' holds the smaller y; for example x=100 with width
		// -30 stores left 70 and right 100.
		if( (_nextDrawAnchorIndex >= 0) && (_nextDrawAnchorIndex < MAX_ANCHORS) )
		{
			_anchorLeftEdges[ _nextDrawAnchorIndex ] = (width < 0) ? (x + width) : x;
			_anchorRightEdges[ _nextDrawAnchorIndex ] = (width >= 0) ? (x + width) : x;
			_anchorBottomEdges[ _nextDrawAnchorIndex ] = (height < 0) ? (y + height) : y;
			_anchorTopEdges[ _nextDrawAnchorIndex ] = (height >= 0) ? (y + height) : y;
		}
		// Each draw uses up one of the count; at zero both the slot index and the alignment flags
		// clear, so later draws neither record nor align.
		_nextDrawAnchorCount--;
		if( _nextDrawAnchorCount <= 0 )
		{
			_nextDrawAnchorIndex = -1;
			_nextDrawAlignment = 0;
		}
  }

// --------------------------------------------------------------------------------------------
//! Draw Rectangle

  public void drawRect(int x, int y, int width, int height)
  {
  }


// --------------------------------------------------------------------------------------------
//! Draw Line

  public void drawLine(int x1, int y1, int x2, int y2)
  {

  }

// --------------------------------------------------------------------------------------------
//! Draw Circle

  public void drawCircle(float radius, int vertices, int x, int y)
  {
    // Approximates the circle with 'vertices' chords passed to drawLine, stepping the angle by
    // 2π/vertices from 0 so the last point returns to the start; with vertices=4, radius 10 at
    // (0,0) the points are (10,0), (0,10), (-10,0), (0,-10) and back, and a count of 0 draws
    // nothing.
    float angle = 0;
    float increase = (float)(2 * Math.PI) / vertices;


    float px = x + (float)Math.cos(angle) * radius;
    float py = y + (float)Math.sin(angle) * radius;

    for( int i=0; i < vertices; ++i )
    {
      angle += increase;
      float nx = x + (float)Math.cos(angle) * radius;
      float ny = y + (float)Math.sin(angle) * radius;

      drawLine((int)px, (int)py, (int)nx, (int)ny);

      px = x + (float)Math.cos(angle) * radius;
      py = y + (float)Math.sin(angle) * radius;
    }
  }


// --------------------------------------------------------------------------------------------
//! Draw DC3D Texture at x,y

  public void drawImage(DC3DTexture image, int x, int y, int anchor)
  {
    // Turns the anchor point into a top-left corner using the texture's own size, then draws the
    // whole texture; RIGHT takes precedence over HCENTER and BOTTOM over VCENTER, so a 64x32
    // texture at (100,50) with HCENTER|VCENTER starts at (68,34).
    int width = (int)image.getWidth();
    int height = (int)image.getHeight();

    int ax, ay;

    if ((anchor & RIGHT) != 0)
        ax = (int)(x - image.getWidth());
    else if ((anchor & HCENTER) != 0)
        ax = (int)(x - image.getWidth() / 2);
    else
        ax = x;

    if ((anchor & BOTTOM) != 0)
        ay = (int)(y - image.getHeight());
    else if ((anchor & VCENTER) != 0)
        ay = (int)(y - (image.getHeight()/ 2));
    else
        ay = y;

    drawImage(image.getTextureId(), ax, ay, width, height);
  }

// --------------------------------------------------------------------------------------------
//! Draw Grab Texture at x,y

  public void drawImage(int glTexture, int x, int y, int width, int height)
  {
    // Full texture: crop origin 0,0 and size 1,1 in normalized texture coordinates.
    drawImage(glTexture, x, y, width, height, 0, 0, 1, 1);

  }

// --------------------------------------------------------------------------------------------
//! Main function for drawing a rectangle with an image

  public void drawImage(int glTexture, int x, int y, int width, int height, float cropX, float cropY, float cropW, float cropH)
  {
    // Check the anchor alignment for this draw
		if( !_drawContinuousAligned || (_nextDrawAnchorIndex != -1) )
		{
			// Alignment runs whenever continuous mode is off, and in continuous mode only once an
			// anchor index is set, which happens after the first draw; centring comes first so the
			// edge flags below can still override x or y, e.g. centre 100 and width 40 gives x=80.
			if( ( ( _nextDrawAlignment & ALIGN_CENTRE_X_TO_CENTRE ) == ALIGN_CENTRE_X_TO_CENTRE ) )
				x = _nextDrawCentreX - (width >> 1);
			if( ( ( _nextDrawAlignment & ALIGN_CENTRE_Y_TO_CENTRE ) == ALIGN_CENTRE_Y_TO_CENTRE ) )
				y = _nextDrawCentreY - (height >> 1);

			// Within each pair the first flag wins: stretching to end at the anchor's left edge
			// takes precedence over moving onto it.
			if( ( ( _nextDrawAlignment & ALIGN_RIGHT_TO_PREV_LEFT_EDGE ) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE ) )
				width = _nextDrawLeftEdge - x;
			else if( ( ( _nextDrawAlignment & ALIGN_LEFT_TO_PREV_LEFT_EDGE ) == ALIGN_LEFT_TO_PREV_LEFT_EDGE ) )
				x = _nextDrawLeftEdge;

			// Moving onto the anchor's right edge takes precedence over stretching to end at it.
			if( ( ( _nextDrawAlignment & ALIGN_LEFT_TO_PREV_RIGHT_EDGE ) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE ) )
				x = _nextDrawRightEdge;
			else if( ( ( _nextDrawAlignment & ALIGN_RIGHT_TO_PREV_RIGHT_EDGE ) == ALIGN_RIGHT_TO_PREV_RIGHT_EDGE ) )
				width = _nextDrawRightEdge - x;

			if( ( ( _nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_TOP_EDGE ) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE ) )
				height = _nextDrawTopEdge - y;
			else if( ( ( _nextDrawAlignment & ALIGN_TOP_TO_PREV_TOP_EDGE ) == ALIGN_TOP_TO_PREV_TOP_EDGE ) )
				y = _nextDrawTopEdge;

			// With negative height the quad spans y+height to y, so y itself is placed on the
			// stored bottom edge; with positive height y moves so y+height meets it, e.g. bottom
			// 200 and height 50 gives y=150.
			if( ( ( _nextDrawAlignment & ALIGN_TOP_TO_PREV_BOTTOM_EDGE ) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE ) )
        if(height < 0)
          y = _nextDrawBottomEdge;
        else
  				y = _nextDrawBottomEdge - height;
			else if( ( ( _nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE ) == ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE ) )
          height = _nextDrawBottomEdge - y;

		}

    // Unbinds any buffer objects so the pointers passed below are read from the client-side
    // buffers rather than taken as offsets.
    _gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    _gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);


    float TEX_X = cropX; // The texture coordinates must have cropX and y offset too
    float TEX_Y = cropY;
    float TEX_R = TEX_X + cropW; // Right
    float TEX_B = TEX_Y + cropH; // Bottom

    // The two vertices at y take the lower texture row TEX_B and the two at y+height take TEX_Y,
    // flipping the image vertically relative to texture order.
    _tempTexcoordArray[0] = TEX_X; _tempTexcoordArray[1] = TEX_B;
    _tempTexcoordArray[2] = TEX_R; _tempTexcoordArray[3] = TEX_B;
    _tempTexcoordArray[4] = TEX_X; _tempTexcoordArray[5] = TEX_Y;
    _tempTexcoordArray[6] = TEX_R; _tempTexcoordArray[7] = TEX_Y;

    BufferUtils.copy(_tempTexcoordArray, texcoordBuffer, _tempTexcoordArray.length, 0);
    texcoordBuffer.position(0);

    // The modelview matrix is reset on each call, so no transform carries over from earlier draws;
    // the pivot transform below is pushed and popped around this quad.
    _gl.glMatrixMode(GL10.GL_MODELVIEW);
    _gl.glLoadIdentity();

    _gl.glDisable(GL10.GL_DEPTH_TEST);
    _gl.glEnable(GL10.GL_TEXTURE_2D);
    _gl.glBindTexture(GL10.GL_TEXTURE_2D, glTexture);

    // A GL error after binding is printed to standard output, but the draw still goes ahead.
    int bindError = _gl.glGetError();
    if(bindError != 0)
    {
      System.out.println(bindError);
    }


    _gl.glEnable(GL10.GL_BLEND);

    if(_useSourceAlpha)
      _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    else
      _gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);

    _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    _gl.glFrontFace(GL10.GL_CCW);

    _gl.glPushMatrix();

    // Rotate and scale around the pivot point
    int scaledPivotX = GLRenderer.scaleToCurrentWidth(_currentPivotX);
    int scaledPivotY = GLRenderer.scaleToCurrentHeight(_currentPivotY);
    // The scaled pivot Y is flipped against GLRenderer._height, so it is measured from the
    // opposite edge to the one used by the caller.
    int pivotY = GLRenderer._height - scaledPivotY;
    int dx = x - scaledPivotX;
    int dy = y - pivotY;
    // x - dx equals scaledPivotX and y - dy equals pivotY, so this moves the origin to the pivot
    // and the rotate and scale act about it before the matching translate back; pivot (160,240)
    // with x=100 gives dx=-60 and x-dx=160.
    _gl.glTranslatef(x - dx, y - dy, 0.0f);
    // Rotation is stored in turns and negated, so 0.25 becomes a -90 degree glRotatef; magnitudes
    // under 0.001 skip the call.
    if( Math.abs(_currentRotation) >= 0.001f )
      _gl.glRotatef(-_currentRotation * 360.0f, 0.0f, 0.0f, 1.0f);
    _gl.glScalef(_currentScaleX, _currentScaleY, 1.0f);

    _gl.glTranslatef(-(x-dx), -(y-dy), 0.0f);

    // Set the correct vertex coordinates for drawing
		_tempVertexArray[0] = x;
		_tempVertexArray[1] = y;
		_tempVertexArray[2] = 0.0f;

		_tempVertexArray[3] = x + width;
		_tempVertexArray[4] = y;
		_tempVertexArray[5] = 0.0f;

		_tempVertexArray[6] = x;
		_tempVertexArray[7] = y + height;
		_tempVertexArray[8] = 0.0f;

		_tempVertexArray[9] = x + width;
		_tempVertexArray[10] = y + height;
		_tempVertexArray[11] = 0.0f;

    BufferUtils.copy(_tempVertexArray, vertexBuffer, _tempVertexArray.length, 0);
    vertexBuffer.position(0);

    _gl.glFrontFace(GL10.GL_CCW);

    _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    _gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);


    // Set colour to white to undo modulate by colour of previous image
		_gl.glColor4f(1.0f, 1.0f, 1.0f, _currentA);
		// Finally draw the object
    _gl.glDrawElements(GL10.GL_TRIANGLES,_indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

    if(_gl.glGetError() != 0)
    {
      System.out.println(_gl.glGetError());
    }

    _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    // Restores the matrix pushed before the pivot transform.
    _gl.glPopMatrix();

    _gl.glDisable(GL10.GL_TEXTURE_2D);
    _gl.glDisable(GL10.GL_BLEND);

		// In continuous mode each draw writes slot 0, so the next draw aligns to the one just
		// drawn.
		if( _drawContinuousAligned )
			_nextDrawAnchorIndex = 0;
		
		// Records the final rectangle, after alignment, with the same normalisation of negative
		// sizes as fillRect.
		if( (_nextDrawAnchorIndex >= 0) && (_nextDrawAnchorIndex < MAX_ANCHORS) )
		{
			_anchorLeftEdges[ _nextDrawAnchorIndex ] = (width < 0) ? (x + width) : x;
			_anchorRightEdges[ _nextDrawAnchorIndex ] = (width >= 0) ? (x + width) : x;
			_anchorBottomEdges[ _nextDrawAnchorIndex ] = (height < 0) ? (y + height) : y;
			_anchorTopEdges[ _nextDrawAnchorIndex ] = (height >= 0) ? (y + height) : y;
		}
		_nextDrawAnchorCount--;
		// Continuous mode keeps the index and flags until endDrawAligned; otherwise they clear
		// once the count is used up.
		if( !_drawContinuousAligned && (_nextDrawAnchorCount <= 0) )
		{
			_nextDrawAnchorIndex = -1;
			_nextDrawAlignment = 0;
		}
		// Copies the edges just recorded into the next-draw edges, so the chain continues without
		// another setDrawAlignedToAnchor call; centre values are not refreshed here.
		if( _drawContinuousAligned )
		{
			_nextDrawLeftEdge = _anchorLeftEdges[ _nextDrawAnchorIndex ];
			_nextDrawRightEdge = _anchorRightEdges[ _nextDrawAnchorIndex ];
			_nextDrawBottomEdge = _anchorBottomEdges[ _nextDrawAnchorIndex ];
			_nextDrawTopEdge = _anchorTopEdges[ _nextDrawAnchorIndex ];
		}
	}
// --------------------------------------------------------------------------------------------
//! Draw Image at the top-left at x,y

  public void drawImage(int imageIndex, int x, int y)
  {
    // Unscaled, fully opaque (alpha 255) draw of an entry from the image table.
    this.drawImage(imageIndex, x, y, 1.0f, 1.0f, 0xff);
  }

// --------------------------------------------------------------------------------------------
//! Draw Image at the top-left at x,y

  public void drawImage(int imageIndex, int x, int y, int alpha)
  {
    this.drawImage(imageIndex, x, y, 1.0f, 1.0f, alpha);
  }

// --------------------------------------------------------------------------------------------
//! Draw Image at the top-left at x,y

  public void drawImage(int imageIndex, int x, int y, float scaleX, float scaleY)
  {
    this.drawImage(imageIndex, x, y, scaleX, scaleY, 0xff);
  }

// --------------------------------------------------------------------------------------------
//! Draw Image at the top-left at x,y

  public void drawImage(int imageIndex, int x, int y, float scaleX, float scaleY, int alpha)
  {
    // Any exception thrown inside, for example from an index beyond the table, ends the call
    // without drawing.
    try
    {
      // Grab the image info from the info array
      byte[] imageInfo = iWrapper.getImageInfo();

      DC3DTexture[] imageTextures = iWrapper.getImageTextures();

      // Each entry is 9 bytes, 1 for the texture index and 2 each for 4 shorts
      int startIdx = imageIndex * 9;

      // The entry's first byte selects which texture in imageTextures holds the image.
      int textureIdx = imageInfo[startIdx];

      // Check that texture exists
      if( imageTextures[ textureIdx ].getTextureId() == 0 )
      {
        // A texture id of 0 is treated as not loaded, so the draw is skipped with a message.
        System.out.println("Empty resource " + imageIndex + "  " + textureIdx);
        return;
      }

      // **** Grab the properties for the image i.e. width,height and location on texture
      float textureX = iWrapper.readShort(imageInfo, startIdx+1);
      float textureY = iWrapper.readShort(imageInfo, startIdx+3);
      float textureW = iWrapper.readShort(imageInfo, startIdx+5);
      float textureH = iWrapper.readShort(imageInfo, startIdx+7);

      // Padded dimensions are the divisors that turn pixel positions into 0..1 texture
      // coordinates: textureX 64 and textureW 32 on a 256-wide padded texture give crop 0.25 and
      // width 0.125.
      float TEX_W = imageTextures[ textureIdx ].getPaddedWidth();
      float TEX_H = imageTextures[ textureIdx ].getPaddedHeight();

      // Converts a y measured from the top of a 320-high space into the y of the image's lower
      // edge measured from the other side, e.g. y=0 with textureH 40 gives 280.
      y = 320-y-(int)textureH;

      int scaledWidth;

      // With aspect kept, width uses the height scale so the image keeps its proportions; height
      // always uses the height scale.
      if( _ignoreAspectRatio )
        scaledWidth = GLRenderer.scaleToCurrentWidth((int)(textureW * scaleX));
      else
        scaledWidth = GLRenderer.scaleToCurrentHeight((int)(textureW * scaleX));

      int scaledHeight = GLRenderer.scaleToCurrentHeight((int)(textureH * scaleY));

      int scaledX = GLRenderer.scaleToCurrentX(x);
      int scaledY = GLRenderer.scaleToCurrentY(y);

     if( !_ignoreAspectRatio )
      {
        // Keep the image centred where the width-stretched image would have been
        int origScaledWidth = GLRenderer.scaleToCurrentWidth((int)(textureW * scaleX));
        // Example: a width-stretched size of 120 and a kept size of 100 at scaledX 40 give centre
        // 100 and a new x of 50.
        float scaledXCenter = (float)scaledX + (float)origScaledWidth / 2;
        float scaledXModified = scaledXCenter - (float)scaledWidth / 2;
        scaledX = (int)scaledXModified;
      }

      // The 0..255 alpha is folded into the global alpha for this draw only and restored in
      // finally even if the draw throws; global 0.5 with alpha 128 gives about 0.25.
      float prevAlpha = _currentA;
      _currentA = prevAlpha * alpha / 255.0f;
      try
      {
        drawImage(imageTextures[ textureIdx ].getTextureId(), scaledX, scaledY, scaledWidth, scaledHeight, textureX / TEX_W, textureY / TEX_H, textureW / TEX_W, textureH / TEX_H );
      }
      finally
      {
        _currentA = prevAlpha;
      }
    }
    catch( Exception e)
    {

    }
  }


// --------------------------------------------------------------------------------------------
//! Starts a sprite batch using the same texture

  public void startSpriteBatch(int glTexture)
  {
    // Allocates room for one sprite on first use and keeps the arrays and buffers, possibly grown,
    // across batches; only the texture and the sprite count reset here.
    if( _batchVertices == null )
      _batchVertices = new float[4*3];
    if( _batchIndices == null )
      _batchIndices = new byte[6];
    if( _batchTexCoords == null )
      _batchTexCoords = new float[8];
    if( _batchVertexBuffer == null )
      _batchVertexBuffer = BufferUtils.newFloatBuffer(_batchVertices.length);
    if( _batchIndexBuffer == null )
      _batchIndexBuffer = BufferUtils.newByteBuffer(_batchIndices.length);
    if( _batchTexCoordBuffer == null )
      _batchTexCoordBuffer = BufferUtils.newFloatBuffer(_batchTexCoords.length);

    _batchTexture = glTexture;
    _spriteNum = 0;
  }

// --------------------------------------------------------------------------------------------
//! Adds a sprite to the batch

  public void addToSpriteBatch(int x, int y, int width, int height, float cropX, float cropY, float cropW, float cropH)
  {
    // Checks that sprite n's 12 floats fit; if not, all three arrays double and keep their
    // contents, so from one sprite's room the 2nd sprite grows them to 2 and the 3rd to 4. GL
    // buffers are resized later in endSpriteBatch. Indices are bytes read as unsigned, which
    // addresses vertices 0..255, i.e. sprites 0 to 63.
    if( ((_spriteNum + 1) * (4*3)) > _batchVertices.length )
    {
      // Need to double buffers
      float[] vertsCopy = new float[_batchVertices.length];
      System.arraycopy(_batchVertices, 0, vertsCopy, 0, _batchVertices.length);
      _batchVertices = new float[_batchVertices.length*2];
      System.arraycopy(vertsCopy, 0, _batchVertices, 0, vertsCopy.length);

      byte[] indexCopy = new byte[_batchIndices.length];
      System.arraycopy(_batchIndices, 0, indexCopy, 0, _batchIndices.length);
      _batchIndices = new byte[_batchIndices.length*2];
      System.arraycopy(indexCopy, 0, _batchIndices, 0, indexCopy.length);

      float[] texcoordCopy = new float[_batchTexCoords.length];
      System.arraycopy(_batchTexCoords, 0, texcoordCopy, 0, _batchTexCoords.length);
      _batchTexCoords = new float[_batchTexCoords.length*2];
      System.arraycopy(texcoordCopy, 0, _batchTexCoords, 0, texcoordCopy.length);
    }

		// Sprite n occupies floats 12n to 12n+11 in the same corner order as the single-quad
		// draws.
		_batchVertices[_spriteNum * 12 + 0] = x;
		_batchVertices[_spriteNum * 12 + 1] = y;
		_batchVertices[_spriteNum * 12 + 2] = 0.0f;

		_batchVertices[_spriteNum * 12 + 3] = x + width;
		_batchVertices[_spriteNum * 12 + 4] = y;
		_batchVertices[_spriteNum * 12 + 5] = 0.0f;

		_batchVertices[_spriteNum * 12 + 6] = x;
		_batchVertices[_spriteNum * 12 + 7] = y + height;
		_batchVertices[_spriteNum * 12 + 8] = 0.0f;

		_batchVertices[_spriteNum * 12 + 9] = x + width;
		_batchVertices[_spriteNum * 12 + 10] = y + height;
		_batchVertices[_spriteNum * 12 + 11] = 0.0f;

    // Two triangles per sprite offset by 4n vertices; for sprite 2 the indices are 8,9,11,8,11,10.
    _batchIndices[_spriteNum*6 + 0] = (byte)(_spriteNum*4+0);  _batchIndices[_spriteNum*6 + 1] = (byte)(_spriteNum*4+1);  _batchIndices[_spriteNum*6 + 2] = (byte)(_spriteNum*4+3);
    _batchIndices[_spriteNum*6 + 3] = (byte)(_spriteNum*4+0);  _batchIndices[_spriteNum*6 + 4] = (byte)(_spriteNum*4+3);  _batchIndices[_spriteNum*6 + 5] = (byte)(_spriteNum*4+2);

    // Texture rows flip as in the main drawImage: corners at y take cropY+cropH and corners at
    // y+height take cropY.
    _batchTexCoords[_spriteNum*8+0] = cropX; _batchTexCoords[_spriteNum*8+1] = cropY + cropH;
    _batchTexCoords[_spriteNum*8+2] = cropX + cropW; _batchTexCoords[_spriteNum*8+3] = cropY + cropH;
    _batchTexCoords[_spriteNum*8+4] = cropX; _batchTexCoords[_spriteNum*8+5] = cropY;
    _batchTexCoords[_spriteNum*8+6] = cropX + cropW; _batchTexCoords[_spriteNum*8+7] = cropY;

    _spriteNum++;
  }

// --------------------------------------------------------------------------------------------
//! Draws the batched sprites and ends the batch

  public void endSpriteBatch()
  {
    // Requires startSpriteBatch to have allocated the batch; a direct buffer is replaced when its
    // array has grown past it, and only the first _spriteNum sprites are copied and drawn, so
    // older data beyond them is ignored.
    if( _batchVertices.length > _batchVertexBuffer.capacity() )
      _batchVertexBuffer = BufferUtils.newFloatBuffer(_batchVertices.length);
    if( _batchIndices.length > _batchIndexBuffer.capacity() )
      _batchIndexBuffer = BufferUtils.newByteBuffer(_batchIndices.length);
    if( _batchTexCoords.length > _batchTexCoordBuffer.capacity() )
      _batchTexCoordBuffer = BufferUtils.newFloatBuffer(_batchTexCoords.length);

    BufferUtils.copy(_batchVertices, _batchVertexBuffer, _spriteNum*12, 0);
    _batchVertexBuffer.position(0);
    BufferUtils.copy(_batchIndices, 0, _batchIndexBuffer, _spriteNum*6);
    _batchIndexBuffer.position(0);
    BufferUtils.copy(_batchTexCoords, _batchTexCoordBuffer, _spriteNum*8, 0);
    _batchTexCoordBuffer.position(0);

    // No pivot, rotation or scale is applied here; vertices are drawn as given, tinted white with
    // the global alpha.
    _gl.glMatrixMode(GL10.GL_MODELVIEW);
    _gl.glLoadIdentity();

    _gl.glDisable(GL10.GL_DEPTH_TEST);
    _gl.glEnable(GL10.GL_TEXTURE_2D);
    _gl.glBindTexture(GL10.GL_TEXTURE_2D, _batchTexture);

    _gl.glEnable(GL10.GL_BLEND);

    if(_useSourceAlpha)
      _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    else
      _gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);

    _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    _gl.glFrontFace(GL10.GL_CCW);

    _gl.glPushMatrix();

    _gl.glFrontFace(GL10.GL_CCW);
    _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _batchVertexBuffer);
    _gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _batchTexCoordBuffer);
		_gl.glColor4f(1.0f, 1.0f, 1.0f, _currentA);
		_gl.glDrawElements(GL10.GL_TRIANGLES, _spriteNum*6, GL10.GL_UNSIGNED_BYTE, _batchIndexBuffer);

    _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    _gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    _gl.glPopMatrix();

    _gl.glDisable(GL10.GL_TEXTURE_2D);
    _gl.glDisable(GL10.GL_BLEND);

		// Resets the count so the arrays can be refilled; the batch texture stays set until the
		// next startSpriteBatch.
		_spriteNum = 0;
  }

// --------------------------------------------------------------------------------------------
//! Draw String

  public void drawString(String str, int x, int y, int anchor)
  {

  }

// --------------------------------------------------------------------------------------------
//! Draw Char

  public void drawChar(char c, int x, int y, int anchor)
  {

  }


// --------------------------------------------------------------------------------------------
//! clipRect()

  public void clipRect(int x, int y, int width, int height)
  {
    // Sets the clip to exactly this rectangle, as setClip does, and applies it at once.
    _clipX = x;
    _clipY = y;
    _clipWidth = width;
    _clipHeight = height;

    updateClip();
  }

// --------------------------------------------------------------------------------------------
//! setColor

  public void setColor(int rgba)
  {
    // Only the low 24 bits are read as RGB; bits 24-31 are ignored and alpha becomes fully opaque.
    // Dividing by 256 maps 0xFF to 255/256.
    float INV_256 = 1.0f / 256.0f;
    _currentR = ((rgba >> 16) & 0xFF) * INV_256;
    _currentG = ((rgba >> 8) & 0xFF) * INV_256;
    _currentB = ((rgba) & 0xFF) * INV_256;
    _currentA = 1.0f;
  }

// --------------------------------------------------------------------------------------------
//! setColor

  public void setColor(int r, int g, int b, int a)
  {
    // Components in 0..255 are divided by 255, so 255 maps to exactly 1.0.
    _currentR = r / 255.0f;
    _currentG = g / 255.0f;
    _currentB = b / 255.0f;
    _currentA = a / 255.0f;
  }

// --------------------------------------------------------------------------------------------
//! setColor

  public void setColor(int r, int g, int b)
  {
    setColor(r,g,b,0xff);
  }

// --------------------------------------------------------------------------------------------
//! getColor

  public int getColor()
  {
    // Packs in RGBA order, red in bits 24-31 and alpha in bits 0-7; multiplying by 256 and
    // clamping at 255 maps 1.0 to 255 and 0.5 to 128.
    int rgba = Math.min(255, (int)(_currentR * 256));
    rgba <<= 8;
    rgba += Math.min(255, (int)(_currentG * 256));
    rgba <<= 8;
    rgba += Math.min(255, (int)(_currentB * 256));
    rgba <<= 8;
    rgba += Math.min(255, (int)(_currentA * 256));

    return rgba;
  }

// --------------------------------------------------------------------------------------------
//! set Alpha

  public void setAlpha(float alpha)
  {
    _currentA = alpha;
  }

// --------------------------------------------------------------------------------------------
//! Get Pivot Point

  public int getPivotX()
  {
    return _currentPivotX;
  }

// --------------------------------------------------------------------------------------------
//! Get Pivot Point

  public int getPivotY()
  {
    return _currentPivotY;
  }

// --------------------------------------------------------------------------------------------
//! Get Clip

  public int getClipX()
  {
    return _clipX;
  }

// --------------------------------------------------------------------------------------------
//! Get clip Y position

  public int getClipY()
  {
    return _clipY;
  }

// --------------------------------------------------------------------------------------------
//! Get clip Width

  public int getClipWidth()
  {
    return _clipWidth;
  }

// --------------------------------------------------------------------------------------------
//! Get clip Height

  public int getClipHeight()
  {
    return _clipHeight;
  }

// --------------------------------------------------------------------------------------------
//! setFont()

  public void setFont(Font font)
  {
    _currentFont = font;
  }

// --------------------------------------------------------------------------------------------
//! setclip()

  public void setClip(int x, int y, int width, int height)
  {
    _clipX = x;
    _clipY = y;
    _clipWidth = width;
    _clipHeight = height;

    updateClip();
  }

// --------------------------------------------------------------------------------------------
//! updateClip()

  private void updateClip()
  {
    // glScissor measures y from the bottom, so the top-based clip y is converted: with _height
    // 480, a clip at y=100 and height 50 becomes scissor y 330.
    _gl.glScissor(_clipX, GLRenderer._height - (_clipY + _clipHeight), _clipWidth, _clipHeight);

    // Check we need to enable or disable clip
    if( _clipX <= 0 && _clipY <= 0 && _clipWidth >= GLRenderer._width && _clipHeight >= GLRenderer._height )
      _gl.glDisable(GL10.GL_SCISSOR_TEST);
    else
      _gl.glEnable(GL10.GL_SCISSOR_TEST);
  }

// --------------------------------------------------------------------------------------------
//! Get Rotation

  public float getRotation()
  {
    return _currentRotation;
  }

// --------------------------------------------------------------------------------------------
//! Get X scaling

  public float getScaleX()
  {
    return _currentScaleX;
  }

// --------------------------------------------------------------------------------------------
//! Get Y scaling
  public float getScaleY()
  {
    return _currentScaleY;
  }

// --------------------------------------------------------------------------------------------
//! Set Pivot Point

  public void setPivotPoint(int x, int y)
  {
    _currentPivotX = x;
    _currentPivotY = y;
  }

// --------------------------------------------------------------------------------------------
//! Set Rotation
  public void setRotation(float rotation)
  {
    _currentRotation = rotation;
  }

// --------------------------------------------------------------------------------------------
//! setScale()
  public void setScale(float x, float y)
  {
    // Applied about the pivot by the main drawImage; fillRect and sprite batches do not use it.
    _currentScaleX = x;
    _currentScaleY = y;
  }

// --------------------------------------------------------------------------------------------
//! setTextureBorder()
  public void setTextureBorder(float x, float y)
  {
    _currentTexBorderX = x;
    _currentTexBorderY = y;
  }

  // --------------------------------------------------------------------------------------------
//! setIgnoreAspectRatio()
  public void setIgnoreAspectRatio(boolean set)
  {
    _ignoreAspectRatio = set;
  }

// --------------------------------------------------------------------------------------------
//! setNextDrawAsAnchor()

	public void setNextDrawAsAnchor( int index ) {
		// The next single draw records its rectangle into this slot; an index outside 0 to
		// MAX_ANCHORS-1 still counts down but stores nothing.
		_nextDrawAnchorIndex = index;
		_nextDrawAnchorCount = 1;
	}
// --------------------------------------------------------------------------------------------
//! setNextDrawsAsAnchor()

	public void setNextDrawsAsAnchor( int index, int count ) {
		// The next 'count' draws all write the same slot, each overwriting the previous one,
		// before the index clears.
		_nextDrawAnchorIndex = index;
		_nextDrawAnchorCount = count;
	}
// --------------------------------------------------------------------------------------------
//! setDrawAlignedToAnchor()

	public void setDrawAlignedToAnchor( int index, int alignmentFlags ) {
		// Flags accumulate with earlier calls until a draw clears them, so several anchors can
		// feed different edges of one draw. Edge values are copied now, so the anchor must already
		// be recorded, and index must be 0 to MAX_ANCHORS-1 or the array access throws.
		_nextDrawAlignment |= alignmentFlags;

		if( ((alignmentFlags & ALIGN_RIGHT_TO_PREV_LEFT_EDGE) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE) ||
			((alignmentFlags & ALIGN_LEFT_TO_PREV_LEFT_EDGE) == ALIGN_LEFT_TO_PREV_LEFT_EDGE) )
			_nextDrawLeftEdge = _anchorLeftEdges[ index ];

		if( ((alignmentFlags & ALIGN_LEFT_TO_PREV_RIGHT_EDGE) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE) ||
			((alignmentFlags & ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) == ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) )
			_nextDrawRightEdge = _anchorRightEdges[ index ];

		if( ((alignmentFlags & ALIGN_BOTTOM_TO_PREV_TOP_EDGE) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE) ||
			((alignmentFlags & ALIGN_TOP_TO_PREV_TOP_EDGE) == ALIGN_TOP_TO_PREV_TOP_EDGE) )
			_nextDrawTopEdge = _anchorTopEdges[ index ];

		if( ((alignmentFlags & ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) == ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) ||
			((alignmentFlags & ALIGN_TOP_TO_PREV_BOTTOM_EDGE) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE) )
			_nextDrawBottomEdge = _anchorBottomEdges[ index ];

		// The centre is left plus half the width, e.g. left 40 and right 100 give 70.
		if( (alignmentFlags & ALIGN_CENTRE_X_TO_CENTRE) == ALIGN_CENTRE_X_TO_CENTRE )
			_nextDrawCentreX = _anchorLeftEdges[ index ] + ((_anchorRightEdges[ index ] - _anchorLeftEdges[ index ]) >> 1 );

		// Top holds the larger y, so the halved difference is negative and the result still lands
		// midway: top 100 and bottom 40 give 70.
		if( (alignmentFlags & ALIGN_CENTRE_Y_TO_CENTRE) == ALIGN_CENTRE_Y_TO_CENTRE )
			_nextDrawCentreY = _anchorTopEdges[ index ] + ((_anchorBottomEdges[ index ] - _anchorTopEdges[ index ]) >> 1 );
	}
// --------------------------------------------------------------------------------------------
//! startDrawAligned()

	public void startDrawAligned( int alignmentFlags ) {
		// Turns chaining on: the first textured draw is not aligned (index -1) but records slot 0,
		// and each later draw aligns to the previous one with these flags until endDrawAligned.
		_drawContinuousAligned = true;
		_nextDrawAlignment = alignmentFlags;
		_nextDrawAnchorIndex = -1;
	}
// --------------------------------------------------------------------------------------------
//! endDrawAligned()

	public void endDrawAligned() {
		// Clears chaining, pending flags and the anchor index; recorded slots keep their values.
		_drawContinuousAligned = false;
		_nextDrawAlignment = ALIGN_NONE;
		_nextDrawAnchorIndex = -1;
	}
  
}
