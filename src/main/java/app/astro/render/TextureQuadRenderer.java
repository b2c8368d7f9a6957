/*
 * Draws a bound 2D texture onto a quad whose corners span -1 to 1 on both axes, using the shader
 * program built from the simple2d vertex and fragment resources. init must run first: it loads the
 * program through the base class, looks up attribute and sampler locations, and fills the three
 * direct buffers that every drawTexture call reuses. drawTexture rewrites the texture coordinates
 * from texScale, binds the texture to unit 0 and draws the indexed corners.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.ResourceIds;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureQuadRenderer extends RenderBase {

    /**
     * Location of the Tex sampler uniform; drawTexture loads it with texture unit 0 before each
     * draw.
     */
    int texLocation;
    FloatBuffer vertexBuffer4;
    FloatBuffer texCoordBuffer4;
    ShortBuffer indexBuffer4;

    public TextureQuadRenderer() {
    }

    @Override
    public void release() {
        // Base cleanup runs first, then the buffers are dropped; only init creates them again.
        super.release();
        if (vertexBuffer4 != null) {
            vertexBuffer4.clear();
            vertexBuffer4 = null;
        }
        if (texCoordBuffer4 != null) {
            texCoordBuffer4.clear();
            texCoordBuffer4 = null;
        }
        if (indexBuffer4 != null) {
            indexBuffer4.clear();
            indexBuffer4 = null;
        }
    }

    public void init(Context context) {
        String[] attrs = {"a_position", "a_texCoord"};
        loadProgram(ResourceIds.getRawId(context, "simple2d_vrt"),
                ResourceIds.getRawId(context, "simple2d_frg"), attrs, context);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        texLocation = GLES20.glGetUniformLocation(programId, "Tex");

        //order of coordinates: down left, top left, top right bottom right
        final float[] textureVertexData = {0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};
        // Positions use the same corner order as the texture coordinates above, so index i pairs
        // corner i with its texture corner.
        final float[] positionVertexData = {-1f, -1f,   -1f, 1f,   1f, 1f,  1f, -1f};
        // Direct, native-order storage lets the GL call read the floats from memory as they are; 4
        // bytes per float, 8 floats here.
        vertexBuffer4 = ByteBuffer.allocateDirect(positionVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer4.put(positionVertexData).position(0);
        texCoordBuffer4 = ByteBuffer.allocateDirect(textureVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer4.put(textureVertexData).position(0);

        // Indices into the four corners above; the buffer below holds them at 2 bytes per short.
        final short[] drawOrder4 = {0, 1, 2, 0, 3, 2};
        indexBuffer4 = ByteBuffer.allocateDirect(drawOrder4.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer4.put(drawOrder4).position(0);
    }

    public void drawTexture(int tex, float texScale) {
        if (programId == -1) return; //not initialized; do not draw
        GLES20.glUseProgram(programId);

        // Overwrites the texture coordinates set in init on every call, so texScale scales both u
        // and v. A value of 1 samples the whole texture; 0.5 samples only the quarter nearest
        // (0,0).
        texCoordBuffer4.put(0, 0f);
        texCoordBuffer4.put(1, 0f);
        texCoordBuffer4.put(2, 0f);
        texCoordBuffer4.put(3, texScale);
        texCoordBuffer4.put(4, texScale);
        texCoordBuffer4.put(5, texScale);
        texCoordBuffer4.put(6, texScale);
        texCoordBuffer4.put(7, 0f);

        // glVertexAttribPointer and glDrawElements read from each buffer's current position, so
        // every buffer is rewound before it is passed.
        texCoordBuffer4.position(0);
        vertexBuffer4.position(0);
        texCoordBuffer4.position(0);
        indexBuffer4.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer4);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer4);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // The sampler reads from unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(texLocation, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer4);

        // The arrays are disabled again so they do not stay enabled for later draws that use other
        // programs.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

}
