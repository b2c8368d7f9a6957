/*
 * Renders a frame into a texture-backed framebuffer and then draws that texture onto the screen
 * through TextureQuadRenderer, so the scene can be drawn at a fraction of the screen size. create
 * must run first; it discards any earlier buffer and builds the texture, the framebuffer and the
 * quad renderer. begin binds the framebuffer with a viewport shrunk by the scale. end rebinds the
 * screen at full size and passes the texture, with the same scale, to drawTexture.
 */
package app.astro;

import android.content.Context;
import android.opengl.GLES20;

import app.astro.render.TextureQuadRenderer;

public class OffscreenBuffer {
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;
	private static int textureWidth = 0;
	private static int textureHeight = 0;
	/**
	 * Set by create and cleared by release; begin, end and release do nothing while it is false.
	 */
	private static boolean active = false;
	private static int[] framebufferIds = new int[1];
	private static int[] textureIds = new int[1];
	private static int bufferOffset = 0;
	private static TextureQuadRenderer quadRenderer = null;
	
	public static void release() {
		// Unbinds the framebuffer and texture before deleting them, so no stale binding remains.
		if(active) {
			active = false;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glDeleteFramebuffers(1, framebufferIds, bufferOffset);
			GLES20.glDeleteTextures(1, textureIds, bufferOffset);	
			quadRenderer.release();
			quadRenderer = null;
		}
	}

	public static void create(int width, int height, Context context) {
		release();
		active = true;
		quadRenderer = new TextureQuadRenderer();
		quadRenderer.init(context);
		
    	bufferWidth = width;
    	bufferHeight = height;
    	
    	textureWidth = bufferWidth;
    	textureHeight = bufferHeight;

		GLES20.glGenFramebuffers(1, framebufferIds, bufferOffset);
		GLES20.glGenTextures(1, textureIds, bufferOffset);
    	
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[bufferOffset]);    
		// Null data allocates a texture of the full view size with no contents; frames then fill
		// only part of it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);  
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[bufferOffset]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[bufferOffset], 0);
		
		GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	
	public static void begin(float scale) {
		if(active) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[bufferOffset]);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			// Example: a 1080x1920 buffer at scale 0.4 draws into the lower-left 432x768 region of
			// the texture.
			GLES20.glViewport(0, 0, (int)(textureWidth * scale), (int)(textureHeight * scale));
		}
	}

	public static void end(float scale) {
		if(active) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			// The viewport goes back to full size before the texture is drawn, so the small image
			// is stretched to fill the screen.
			GLES20.glViewport(0, 0, bufferWidth, bufferHeight);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			quadRenderer.drawTexture(textureIds[0], scale);
		}		
	}
}
