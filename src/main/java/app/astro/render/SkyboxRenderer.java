/*
 * Draws a surrounding sky cube from a cube-map texture, using the skybox shader and the combined
 * matrix set through setMvpMatrix. init builds the cube mesh and loads the texture. While the
 * texture is missing, draw renders nothing and retries the load on every 10th call.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.ResourceIds;
import app.astro.GlHelper;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SkyboxRenderer extends RenderBase {

    /**
     * GL name of the cube map, or -1 when none is loaded.
     */
    int skyboxTexture;
    int textureLocation;

    int reloadCounter = 0;

    @Override
    public void release() {
        super.release();
        releaseTexture();
    }

    public void releaseTexture() {
        if (skyboxTexture != -1) {
            GlHelper.deleteTexture(skyboxTexture);
            skyboxTexture = -1;
        }
    }

    public void init(Context context) {
        loadProgram(ResourceIds.getRawId(context, "skybox_vrt"), ResourceIds.getRawId(context, "skybox_frg"), new String[]{"a_position"}, context);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        mvpLocation = GLES20.glGetUniformLocation(programId, "mvpMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "textureID");

        buffers.clear();
        // The code reads positions from index 0 of the filled list and 16-bit indices from index
        // 1.
        indexCount = GlHelper.createCube(1.0f, true, false, false, true, buffers);
        vertexBuffer = ((FloatBuffer)buffers.get(0)).duplicate();
        indexBuffer = ((ShortBuffer)buffers.get(1)).duplicate();
        buffers.clear();

        loadTexture(context);
    }

    public void loadTexture(Context context) {
        if (skyboxTexture != -1) {
            releaseTexture();
        }
        // Any earlier cube map was deleted above, so repeated loads do not pile up textures.
        skyboxTexture = GlHelper.loadCubeMap(ResourceIds.getRawId(context, "texture_skybox"), context);
    }

    public void draw(Context context) {
        if (programId != -1) {
            if (skyboxTexture == -1) {
                reloadCounter++;
                if (reloadCounter == 10) {
                    reloadCounter = 0;
                    loadTexture(context);
                }
            }
            else {
                // This draw changes neither blending nor culling, so both stay as the previous
                // renderer left them; the other renderers here switch them off after drawing.
                GLES20.glUseProgram(programId);
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer.position(0));
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Bound as a cube map on unit 0, which matches the sampler value of 0 set just
                // below.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, skyboxTexture);
                GLES20.glUniform1i(textureLocation, 0);
                GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                GLES20.glDisableVertexAttribArray(positionLocation);
            }
        }
    }
}
