package app.astro;

import android.content.Context;
import android.opengl.GLES20;

import app.astro.render.TextureQuadRenderer;

/**
 * Optional reduced-resolution target: frames draw into part of a texture, which is then drawn to
 * the screen.
 */
public class OffscreenBuffer {
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;
	private static int textureWidth = 0;
	private static int textureHeight = 0;
	private static boolean active = false;
	private static int[] framebufferIds = new int[1];
	private static int[] textureIds = new int[1];
	private static int bufferOffset = 0;
	private static TextureQuadRenderer effect = null;
	
	public static void release() {
		if(active) {
			active = false;
			GLES20.glBindFramebuffer(36160, 0);
			GLES20.glBindTexture(3553, 0);
			GLES20.glDeleteFramebuffers(1, framebufferIds, bufferOffset);
			GLES20.glDeleteTextures(1, textureIds, bufferOffset);	
			effect.release();
			effect = null;
		}
	}

	public static void create(int width, int height, Context context) {
		// Any previous target is released first, so create can run again when the surface is
		// re-created.
		release();
		active = true;
		effect = new TextureQuadRenderer();
		effect.init(context);
		
    	bufferWidth = width;
    	bufferHeight = height;
    	
    	// The texture spans the full view; lower quality uses only a smaller corner of it.
    	textureWidth = bufferWidth;
    	textureHeight = bufferHeight;

		GLES20.glGenFramebuffers(1, framebufferIds, bufferOffset);
		GLES20.glGenTextures(1, textureIds, bufferOffset);
    	
		GLES20.glBindTexture(3553, textureIds[bufferOffset]);    
		GLES20.glTexImage2D(3553, 0, 6408, textureWidth, textureHeight, 0, 6408, 5121, null);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10241, 9729);  
		GLES20.glBindFramebuffer(36160, framebufferIds[bufferOffset]);
		GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureIds[bufferOffset], 0);
		
		GLES20.glCheckFramebufferStatus(36160);
		
		GLES20.glBindFramebuffer(36160, 0);
		GLES20.glBindTexture(3553, GLES20.GL_FALSE);
	}
	
	public static void begin(float scale) {
		// Does nothing without a target, leaving drawing on the current framebuffer.
		if(active) {
			GLES20.glBindFramebuffer(36160, framebufferIds[bufferOffset]);
			GLES20.glClear(16640);
			// Draws into the lower-left fraction, e.g. 1080 x 1920 at 0.7 uses 756 x 1344.
			GLES20.glViewport(0, 0, (int)(textureWidth * scale), (int)(textureHeight * scale));
		}
	}

	public static void end(float scale) {
		if(active) {
			GLES20.glBindFramebuffer(36160, 0);
			// Restores the full viewport before drawing the texture; end must receive the same
			// scale as begin.
			GLES20.glViewport(0, 0, bufferWidth, bufferHeight);
			GLES20.glClear(16640);
			effect.drawTexture(textureIds[0], scale);
		}		
	}
}
