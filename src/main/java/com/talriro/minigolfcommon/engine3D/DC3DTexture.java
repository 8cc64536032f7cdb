/*
 * Turns an image into a GL texture id and keeps its sizes. The image comes from a raw resource id
 * or an asset file (a PNG bitmap, or a raw two-byte-per-pixel file for names ending in mp3). It is
 * padded to a power-of-two square when needed and handed to GLRenderer, which queues the upload
 * when no GL context is passed and loads it at once when one is. Textures built from a source
 * register with GLRenderer, and onReload repeats the load with a live context and copies the new
 * id into observer textures. set fills the fields with no loading.
 */
package com.talriro.minigolfcommon.engine3D;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talriro.minigolfcommon.game.DChocMIDlet;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.RendererResource;
import com.talriro.minigolfcommon.game.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.BufferUtils;

public class DC3DTexture implements RendererResource {
	public static final boolean USE_GL13_FEATURES = true;

	/**
	 * Stays -1 until a load assigns an id, including when the file name ends in neither png nor
	 * mp3.
	 */
	private int		_TextureId = -1;
	/**
	 * Loads set the size to the image's pixel size and leave the origin at its default of 0.
	 */
	private float	_PosX;
	private float	_PosY;
	private float	_Width;
	private float	_Height;
	/**
	 * Size of the bitmap actually uploaded; it exceeds _Width or _Height only when padding was
	 * added.
	 */
	private int		_paddedWidth;
	private int		_paddedHeight;
	public static final int RT_TEX = 0;
	public static final int RT_IMG = 1;
	public static final int RT_FILE = 2;

	public DC3DTexture() {
	}

	/**
	 * Decodes a raw resource into a bitmap, loads it and records the id so onReload can decode it
	 * again; the bitmap is recycled once loadTexture returns.
	 */
	public DC3DTexture(int rid) {
				
		byte data[] = Toolkit.getResourceBytes(rid);
		Bitmap bmp;
		bmp  = BitmapFactory.decodeByteArray(data, 0, data.length, DChocMIDlet.GetBmpFactoryOptions());
		data=null;
		loadTexture(bmp);

		_resourceID=rid;
		_filename=null;
		
		// garbage...
		bmp.recycle();
		
		GLRenderer.registerResource(this);
	}

	// loads the texture from the assets
	public DC3DTexture(String filename) {
		// If the asset cannot be opened, the error is printed and is stays null.
		InputStream is=null;
		try {
			is = Toolkit.GetCurrentActivity().getResources().getAssets().open(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Only names ending in png or mp3 are loaded; any other name still registers, with no
		// texture id.
		if(filename.endsWith("png")){
		Bitmap bmp = BitmapFactory.decodeStream(is,null,DChocMIDlet.GetBmpFactoryOptions());
		
		try {
			is.close();
		} catch (IOException e) {
		}
		loadTexture(bmp);
		// garbage...
		bmp.recycle();
		}
		else if(filename.endsWith("mp3")) {
			// Raw layout: a 4-byte little-endian width, a 4-byte height, then width*height*2 pixel
			// bytes. The array puts the pixels first and the two sizes in the last 8 bytes, where
			// loadTexture565 reads them; e.g. 4x2 gives 16 pixel bytes plus 8, with the width at
			// offset 16 and the height at 20.
			byte[] tex = (byte[])null;
			byte[] WidthByteBuffer = new byte[4];
			byte[] HeightByteBuffer = new byte[4];
			
			try {
				is.read(WidthByteBuffer);
				is.read(HeightByteBuffer);
				int Width = byteArrayToInt(WidthByteBuffer);
				int Height = byteArrayToInt(HeightByteBuffer);
				int ByteIndex = 0;
				tex = new byte[Width * Height * 2 + 8];
				for(ByteIndex = 0; ByteIndex < 4; ByteIndex++) {
					tex[Width * Height * 2 + ByteIndex] = WidthByteBuffer[ByteIndex];
					tex[Width * Height * 2 + ByteIndex + 4] = HeightByteBuffer[ByteIndex];
				}
				is.read(tex, 0, Width * Height * 2);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				is.close();
			} catch (IOException e) {
			}
			
			loadTexture565(tex);
		}
		
		_filename=filename;
		_resourceID=-1;
		
		GLRenderer.registerResource(this);
	}

	/**
	 * Stores every field as given, with no GL call or loading.
	 */
	public void set(int a_textureId, float a_posX, float a_posY, float a_width,
			float a_height, int paddedWidth, int paddedHeight) {
		_PosX = a_posX;
		_PosY = a_posY;
		_Width = a_width;
		_Height = a_height;
		_TextureId = a_textureId;

		_paddedWidth = paddedWidth;
		_paddedHeight = paddedHeight;
	}

	public void set(int a_textureId, float width, float height,
			int paddedWidth, int paddedHeight) {
		_PosX = 0;
		_PosY = 0;
		_Width = width;
		_Height = height;
		_TextureId = a_textureId;

		_paddedWidth = paddedWidth;
		_paddedHeight = paddedHeight;
	}

	public float getPosX() {
		return _PosX;
	}

	public float getPosY() {
		return _PosY;
	}

	public float getWidth() {
		return _Width;
	}

	public float getHeight() {
		return _Height;
	}

	public int getPaddedWidth() {
		return _paddedWidth;
	}

	public int getPaddedHeight() {
		return _paddedHeight;
	}

	public int getTextureId() {
		return _TextureId;
	}
	
	/**
	 * Returns an <code>int</code> for the given array of bytes.
	 * @param b the array of four bytes
	 * @return the <code>int</code> value
	*/

	public static int byteArrayToInt(byte[] b) {
		return byteArrayToInt(b, 0);
	}

	/**
	 * Returns an <code>int</code> for the given array of bytes.
	 * All four bytes are converted to an <code>int</code> using Little-Endian, starting from the array index <code>index</code>.
	  * @param b the array of at least four bytes
	 * @param offset the index to start converting bytes from
	 * @return the <code>int</code> value
	*/
	public static int byteArrayToInt(byte[] b, int offset) {
		// E.g. {0x00, 0x01, 0x00, 0x00} gives 256: byte i lands at bits 8*i, and the & 0xFF stops
		// negative bytes from sign-extending.
		int value = 0;
		for(int i = 0; i < 4; i++) {
			int shift = i * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}
	private void loadTexture(Bitmap bitmap) {
		loadTexture(bitmap, null);
	}
	/**
	 * A null gl queues the upload with GLRenderer and a non-null gl uploads at once; both paths
	 * return the id kept in _TextureId.
	 */
	private void loadTexture(Bitmap bitmap, GL10 gl) {
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int texID;
		// Power-of-two test: for a power of two n, (n-1)^n sets every bit up to n, so adding 1
		// gives 2n. E.g. 8: 7^8=15, +1=16=2*8; 6: 5^6=3, +1=4, not 12.
		boolean isWidthPow2 = ((imageWidth * 2) == ((imageWidth - 1) ^ imageWidth) + 1);
		boolean isHeightPow2 = ((imageHeight * 2) == ((imageHeight - 1) ^ imageHeight) + 1);
		// With USE_GL13_FEATURES true, both sides must be powers of two to skip padding.
		boolean posTwo = USE_GL13_FEATURES == true ? isWidthPow2 && isHeightPow2 : true;

		if (posTwo) {
			if(gl==null){
			texID = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE, bitmap);
			}else{
				texID = GLRenderer.loadTexture(gl, bitmap);
			}
			_paddedWidth = bitmap.getWidth();
			_paddedHeight = bitmap.getHeight();
		} else {
			// pad to a square power-of-two bitmap
			int maxWH = Math.max(imageWidth, imageHeight);
			double log = Math.log(maxWH); // natural logarithm
			double log2 = Math.log(2); // natural logarithm of base (2)
			// The padded side is the next power of two at or above the longer side: 300x200 gives
			// ceil(log2 300) = 9, so a 512x512 bitmap.
			double exp = Math.ceil(log / log2);
			int newWH = (int) (Math.pow(2, exp));

			Bitmap bmp = Bitmap.createBitmap(newWH, newWH,
					Bitmap.Config.ARGB_8888);
			int[] buffer = new int[imageWidth * imageHeight];
			bitmap.getPixels(buffer, 0, imageWidth, 0, 0, imageWidth,
					imageHeight);

			// Source pixels go to the top-left corner; the rest of the square stays as
			// createBitmap made it.
			bmp.setPixels(buffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);

			if(gl==null){
				texID = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE, bmp);
			}else{
				texID = GLRenderer.loadTexture(gl, bmp);
			}
			_paddedWidth = newWH;
			_paddedHeight = newWH;

			_Width = bitmap.getWidth();
			_Height = bitmap.getHeight();

			// garbage...
			bmp.recycle();
		}

		// Width and height always end up as the source bitmap's size, whether or not padding was
		// added.
		_Width = bitmap.getWidth();
		_Height = bitmap.getHeight();

		_TextureId = texID;
	}
	
	
	private void loadTexture565(byte[] Bytes) {
		loadTexture565(Bytes, null);
	}	
	private void loadTexture565(byte[] Bytes, GL10 gl) {
		// Reads the size from the 8 trailing bytes added by the raw-file path; this texture is not
		// padded, so the padded and real sizes match.
		int Width = byteArrayToInt(Bytes, Bytes.length - 8);
		int Height = byteArrayToInt(Bytes, Bytes.length - 4);
		
		int texID;
		
		if(gl==null){
			texID = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE_565, Bytes);
		}else {
			texID = GLRenderer.loadTexture565(gl, Bytes);
		}
		_paddedWidth = Width;
		_paddedHeight = Height;
		_Width = Width;
		_Height = Height;
	
		_TextureId = texID;
	}

	public static void unloadTexture(GL10 gl, int texId) {
		// glDeleteTextures takes an IntBuffer; after flip its limit is 1, so exactly texId is
		// deleted.
		IntBuffer texBuffer = BufferUtils.createIntBuffer(1);
		texBuffer.put(texId);
		texBuffer.flip();

		// delete textures
		gl.glDeleteTextures(texBuffer.limit(), texBuffer);
	}
	
	/**
	 * Resource manager members.
	 */
	private ArrayList<DC3DTexture> _observers=new ArrayList<DC3DTexture> ();
	private int _resourceID=-1;
	private String _filename;
	
	
	/**
	 * Observers are textures that are given this texture's id after each reload; adding the same
	 * one twice only repeats the assignment.
	 */
	public void setObserver(DC3DTexture t){
		_observers.add(t);
	}
	
	@Override
	public void onReload(GL10 gl) {
		// A file name takes precedence over a resource id; a texture built with the no-argument
		// constructor has neither, so it reloads nothing.
		if(_filename!=null){
			InputStream is=null;
			try {
				is = Toolkit.GetCurrentActivity().getResources().getAssets().open(_filename);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if( _filename.endsWith("png") ){
				Bitmap	bmp = BitmapFactory.decodeStream(is,null,DChocMIDlet.GetBmpFactoryOptions());
				
				try {
					is.close();
				} catch (IOException e) {
				}
				loadTexture(bmp,gl);
				bmp.recycle();
			} else if ( _filename.endsWith("mp3") ){
				byte[] tex = (byte[])null;
				byte[] WidthByteBuffer = new byte[4];
				byte[] HeightByteBuffer = new byte[4];
				
				try {
					is.read(WidthByteBuffer);
					is.read(HeightByteBuffer);
					int Width = byteArrayToInt(WidthByteBuffer);
					int Height = byteArrayToInt(HeightByteBuffer);
					int ByteIndex = 0;
					tex = new byte[Width * Height * 2 + 8];
					for(ByteIndex = 0; ByteIndex < 4; ByteIndex++) {
						tex[Width * Height * 2 + ByteIndex] = WidthByteBuffer[ByteIndex];
						tex[Width * Height * 2 + ByteIndex + 4] = HeightByteBuffer[ByteIndex];
					}
					is.read(tex, 0, Width * Height * 2);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				try {
					is.close();
				} catch (IOException e) {
				}
				
				loadTexture565(tex, gl);
			}
			
			// Pushes the new id to observers, which would otherwise keep the id from before the
			// reload.
			for(DC3DTexture t:_observers){
				t._TextureId=_TextureId;
			}
			
			return;
		}
		
		if(_resourceID!=-1){
			byte data[] = Toolkit.getResourceBytes(_resourceID);
			
			Bitmap	bmp = BitmapFactory.decodeByteArray(data, 0, data.length, DChocMIDlet.GetBmpFactoryOptions());
			
			loadTexture(bmp,gl);
			bmp.recycle();
			
			for(DC3DTexture t:_observers){
				t._TextureId=_TextureId;
			}
		}
	}
}
