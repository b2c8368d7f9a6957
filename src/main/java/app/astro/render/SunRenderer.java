/*
 * Draws the sun as a screen-aligned textured quad whose center comes from projecting the light
 * direction through the rotation matrix. init loads the 2D shader, a unit quad and the sun
 * texture, and draw rebuilds the quad's corners on each call from the light, rotation, scale and
 * aspect. While the texture is missing, draw renders nothing and retries the load on every 100th
 * call.
 */
package app.astro.render;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.ResourceIds;
import app.astro.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SunRenderer extends RenderBase {

    int sunTexture;
    int textureLocation;
    /**
     * vertexBuffer3 gets new corners on each draw; the texture coordinates and indices keep the
     * values init wrote.
     */
    FloatBuffer vertexBuffer3;
    FloatBuffer texCoordBuffer3;
    ShortBuffer indexBuffer3;
    PointF viewSize;
    int reloadCounter = 0;

    @Override
    public void release() {
        super.release();
        releaseTexture();
        if (vertexBuffer3 != null) {
            vertexBuffer3.clear();
            vertexBuffer3 = null;
        }
        if (texCoordBuffer3 != null) {
            texCoordBuffer3.clear();
            texCoordBuffer3 = null;
        }
        if (indexBuffer3 != null) {
            indexBuffer3.clear();
            indexBuffer3 = null;
        }
    }

    public void releaseTexture() {
        if (sunTexture != -1) {
            GlHelper.deleteTexture(sunTexture);
            sunTexture = -1;
        }
    }

    public void init(Context context) {
        loadProgram(ResourceIds.getRawId(context, "simple2d_vrt"), ResourceIds.getRawId(context, "simple2d_frg"), new String[]{"a_position","a_texCoord"}, context);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "Tex");

        float[] quad = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };
        vertexBuffer3 = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer3.put(quad).position(0);
        texCoordBuffer3 = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer3.put(quad).position(0);
        // Two triangles, 0-1-2 and 0-3-2, that share a diagonal.
        short[] indices = {0, 1, 2, 0, 3, 2};
        indexBuffer3 = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer3.put(indices).position(0);

        loadTexture(context);
    }

    public void loadTexture(Context context) {
        // Deletes the current texture before loading, so a reload does not keep the old one.
        if (sunTexture != -1) {
            releaseTexture();
        }
        int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        sunTexture = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "texture_sun"), context);
    }

    public void draw(float aspect, Context context) {
        if (programId != -1) {
            if (sunTexture == -1) {
                reloadCounter++;
                // One reload is tried per 100 skipped draws, and the counter then starts again
                // from 0.
                if (reloadCounter == 100) {
                    reloadCounter = 0;
                    loadTexture(context);
                }
            } else {
                GLES20.glUseProgram(programId);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                // The quad is scale wide, with its height multiplied by aspect. For example, scale
                // 0.2 and aspect 1.5 give half sizes of 0.1 and 0.15.
                float halfWidth = scale / 2.0f;
                float halfHeight = (scale / 2.0f) * aspect;
                // Applies the rotation's upper 3x3 to the light vector, the same sums
                // EarthRenderer uses for its rotated light.
                float[] m = rotationBuffer.array();
                float posX = (lightX * m[0]) + (lightY * m[4]) + (lightZ * m[8]);
                float posY = (lightX * m[1]) + (lightY * m[5]) + (lightZ * m[9]);
                float posZ = (lightX * m[2]) + (lightY * m[6]) + (lightZ * m[10]);
                float centerX;
                float centerY;

                // Only a negative z is projected: dividing by -posZ and scaling by 2.4 gives the
                // quad's center. For example, a rotated light of (0.5, 0.25, -1) lands at (1.2,
                // 0.6).
                if (posZ < 0 /* is it facing us? */) {
                    centerX = (posX / -posZ) * 2.4f;
                    centerY = (posY / -posZ) * 2.4f;
                } else {
                    // When z is 0 or more, the quad is still drawn, but moved to -10,-10.
                    centerX = centerY = -10;
                }

                float[] coords = {
                    centerX - halfWidth, centerY - halfHeight,
                    centerX - halfWidth, centerY + halfHeight,
                    centerX + halfWidth, centerY + halfHeight,
                    centerX + halfWidth, centerY - halfHeight
                };

                // Each put leaves the position at 8, and GL reads from the current position, so
                // every buffer is rewound first.
                vertexBuffer3.position(0);
                vertexBuffer3.put(coords).position(0);
                texCoordBuffer3.position(0);
                indexBuffer3.position(0);
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer3);
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer3);
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glEnableVertexAttribArray(texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sunTexture);
                GLES20.glUniform1i(textureLocation, 0);

                // Six indices, which is the two triangles of the quad.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer3);
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glDisableVertexAttribArray(positionLocation);
                GLES20.glDisableVertexAttribArray(texCoordLocation);
            }
        }
    }

    public void setViewSize(PointF size) {
        viewSize = size;
    }
}
