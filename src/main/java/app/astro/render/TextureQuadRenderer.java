package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.ResourceIds;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws one textured quad over the whole viewport; positions are in clip space, -1 to 1 on both
 * axes.
 */
public class TextureQuadRenderer extends RenderBase {

    int texLocation;
    FloatBuffer quadVertexBuffer;
    FloatBuffer quadTexCoordBuffer;
    ShortBuffer quadIndexBuffer;

    public TextureQuadRenderer() {
    }

    @Override
    public void release() {
        super.release();
        if (quadVertexBuffer != null) {
            quadVertexBuffer.clear();
            quadVertexBuffer = null;
        }
        if (quadTexCoordBuffer != null) {
            quadTexCoordBuffer.clear();
            quadTexCoordBuffer = null;
        }
        if (quadIndexBuffer != null) {
            quadIndexBuffer.clear();
            quadIndexBuffer = null;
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
        // Same corner order as the texture coordinates above, so vertex i here pairs with texture
        // pair i.
        final float[] positionVertexData = {-1f, -1f,   -1f, 1f,   1f, 1f,  1f, -1f};
        // GL reads attribute data from native memory, so the buffers are direct and in native byte
        // order; 8 floats at 4 bytes each make 32 bytes.
        quadVertexBuffer = ByteBuffer.allocateDirect(positionVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        quadVertexBuffer.put(positionVertexData).position(0);
        quadTexCoordBuffer = ByteBuffer.allocateDirect(textureVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        quadTexCoordBuffer.put(textureVertexData).position(0);

        // Indices into the four corners above; each short takes 2 bytes in the index buffer.
        final short[] drawOrder = {0, 1, 2, 0, 3, 2};
        quadIndexBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        quadIndexBuffer.put(drawOrder).position(0);
    }

    public void drawTexture(int tex, float texScale) {
        // A programId of -1 means no program is loaded, so nothing is drawn.
        if (programId == -1) return; //not initialized; do not draw
        GLES20.glUseProgram(programId);

        // Overwrites the texture coordinates set in init on every call, so texScale scales both u
        // and v. A value of 1 samples the whole texture; 0.5 samples only the quarter nearest
        // (0,0).
        quadTexCoordBuffer.put(0, 0f);
        quadTexCoordBuffer.put(1, 0f);
        quadTexCoordBuffer.put(2, 0f);
        quadTexCoordBuffer.put(3, texScale);
        quadTexCoordBuffer.put(4, texScale);
        quadTexCoordBuffer.put(5, texScale);
        quadTexCoordBuffer.put(6, texScale);
        quadTexCoordBuffer.put(7, 0f);

        // The absolute puts above leave the position alone, but glVertexAttribPointer reads from
        // the current position, so each buffer is rewound to 0 first.
        quadTexCoordBuffer.position(0);
        quadVertexBuffer.position(0);
        quadTexCoordBuffer.position(0);
        quadIndexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // The texture is bound to unit 0, and the sampler uniform is set to the same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLES20.glUniform1i(texLocation, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 6, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer);

        // Turned off after drawing so later draws with other programs do not read these
        // client-side arrays.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

}
