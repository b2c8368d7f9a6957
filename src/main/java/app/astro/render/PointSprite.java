/*
 * Draws the marker as two triangles whose corners are rebuilt on each draw from RenderState's
 * point, the scale and a size factor taken from the display. init loads the 2D alpha shader, five
 * frame textures and a unit quad. That quad serves both as the starting corners and as fixed
 * texture coordinates. Each draw picks the frame from elapsed wall-clock time and sends an alpha
 * that depends on RenderState.facing.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.astro.GlHelper;
import app.astro.RenderState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Date;

/**
 * Animated point marker drawn as a screen-space quad at RenderState's current point. It cycles
 * through five textures and fades out as the facing factor drops below 0.95.
 */
public class PointSprite extends RenderBase {

    /**
     * GL names of the five frames; release deletes each one and sets it to -1.
     */
    int texture0;
    int texture1;
    int texture2;
    int texture3;
    int texture4;
    int textureLocation;
    int alphaLocation;
    /**
     * vertexBuffer2 is overwritten with the current corners on each draw, while texCoordBuffer2
     * and indexBuffer2 keep what init wrote.
     */
    FloatBuffer vertexBuffer2;
    FloatBuffer texCoordBuffer2;
    ShortBuffer indexBuffer2;

    /**
     * Static, so all instances advance one shared frame position; lastTickMillis belongs to each
     * instance and starts at 0.
     */
    private static int frameIndex = 0;
    private long lastTickMillis = 0;

    /**
     * Size factor shared by all instances. The value 1 means it has not been computed yet, so draw
     * recomputes it on each call until it differs from 1.
     */
    static float pointScale = 1.0f;

    @Override
    public void release() {
        super.release();
        GlHelper.deleteTexture(texture0); texture0 = -1;
        GlHelper.deleteTexture(texture1); texture1 = -1;
        GlHelper.deleteTexture(texture2); texture2 = -1;
        GlHelper.deleteTexture(texture3); texture3 = -1;
        GlHelper.deleteTexture(texture4); texture4 = -1;

        if (vertexBuffer2 != null) {
            vertexBuffer2.clear();
            vertexBuffer2 = null;
        }
        if (texCoordBuffer2 != null) {
            texCoordBuffer2.clear();
            texCoordBuffer2 = null;
        }
        if (indexBuffer2 != null) {
            indexBuffer2.clear();
            indexBuffer2 = null;
        }
    }

    public void init(Context context) {
        loadProgram(ResourceIds.getRawId(context, "simple2da_vrt"), ResourceIds.getRawId(context, "simple2da_frg"), new String[]{"a_position","a_texCoord"}, context);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "Tex");
        alphaLocation = GLES20.glGetUniformLocation(programId, "Alpha");
        texture0 = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "point00"), context);
        texture1 = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "point01"), context);
        texture2 = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "point02"), context);
        texture3 = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "point03"), context);
        texture4 = GlHelper.loadDrawableTexture(ResourceIds.getDrawableId(context, "point04"), context);

        float[] quad = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
        };
        // A direct buffer in native byte order is what GL reads from; it takes four bytes per
        // float and, below, two per short.
        vertexBuffer2 = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer2.put(quad).position(0);
        texCoordBuffer2 = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer2.put(quad).position(0);
        // Indices 0,1,2 and 0,3,2 split the quad into two triangles that share the 0-2 diagonal.
        short[] indices = {0, 1, 2, 0, 3, 2};
        indexBuffer2 = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer2.put(indices).position(0);
    }

    // steps through the textures 0..4..1 every 100 ms
    private int currentTexture() {
        // Wall-clock milliseconds; the frame moves only after more than 100 ms.
        long now = new Date().getTime();
        if (now - lastTickMillis > 100) {
            // Counts whole 100 ms steps. lastTickMillis moves only by those steps, so the
            // remainder carries over. For example, 250 ms after the last tick gives a count of 2:
            // frameIndex moves two places and 50 ms stays pending.
            long count = (now - lastTickMillis) / 100;
            lastTickMillis += (100 * count);
            frameIndex += count;
            frameIndex = frameIndex % 8;
        }
        int texture = texture0;
        // The eight positions make one forward and one backward pass, so every frame except 0 and
        // 4 is shown twice per cycle.
        switch(frameIndex) {
            case 0: texture = texture0; break;
            case 7:
            case 1: texture = texture1; break;
            case 6:
            case 2: texture = texture2; break;
            case 5:
            case 3: texture = texture3; break;
            case 4: texture = texture4; break;
        }
        return texture;
    }

    public void draw(float aspect) {
        if (programId != -1) {
            GLES20.glUseProgram(programId);
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend used for textures with premultiplied
            // alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            RootActivity activity = WeatherApp.getActivity();
            if (activity != null && pointScale == 1) {
                // For example, a screen 1080 pixels wide with point_scale 720 gives 1080 / 720 =
                // 1.5, and then 1.125 after the 0.75 factor.
                float scaleBase = activity.getResources().getInteger(ResourceIds.getIntegerId(activity, "point_scale"));
                pointScale = activity.getResources().getDisplayMetrics().widthPixels / scaleBase;
                pointScale = pointScale * 0.75f;
            }

            // Both the vertical half size and the point's y are multiplied by aspect, so the two
            // axes keep the same proportion. For example, scale 0.1, pointScale 1.125 and aspect
            // 1.5 give a half width of 0.1125 and a half height of 0.16875.
            float halfWidth = scale * pointScale;
            float halfHeight = (scale * aspect) * pointScale;
            float centerX = RenderState.getCurrentPointX();
            float centerY = RenderState.getCurrentPointY() * aspect;

            float[] coords = {
                    centerX - halfWidth,
                    centerY - halfHeight,

                    centerX - halfWidth,
                    centerY + halfHeight,

                    centerX + halfWidth,
                    centerY + halfHeight,

                    centerX + halfWidth,
                    centerY - halfHeight
            };

            // Writing the corners over the init quad reuses the same buffer, and the rewinds let
            // GL read each array from element 0.
            vertexBuffer2.position(0);
            vertexBuffer2.put(coords).position(0);
            texCoordBuffer2.position(0);
            indexBuffer2.position(0);

            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer2);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer2);
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTexture());
            GLES20.glUniform1i(textureLocation, 0);

            float alpha = 1.0f;
            float facing = RenderState.facing;
            // Alpha falls linearly from 1 at facing 0.95 to about 0 at facing 0.942. Facing 0.946
            // gives 1 - 0.004*125 = 0.5, and lower values are clamped at that floor.
            if (facing < 0.95f) {
                // Facing 0.948 gives a fade of 0.002 and an alpha of 0.75. Facing 0.9 gives a fade
                // of 0.05, which is cut to 0.008000016, so the alpha is about 0.
                float fade = 0.95f - facing;
                if (fade > 0.008000016f) {
                    fade = 0.008000016f;
                }
                alpha = 1.0f - fade * 124.99975f;
                GLES20.glUniform1f(alphaLocation, alpha);
            }
            else {
                GLES20.glUniform1f(alphaLocation, alpha);
            }

            // Six indices, which is the two triangles of the quad.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer2);
            // Switches blending and both arrays off again for whichever renderer draws next.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }
    }
}
