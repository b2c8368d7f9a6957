/*
 * Draws the textured globe with the ground-from-space shader. init compiles the program, builds a
 * sphere mesh of radius 0.804 with positions, normals and texture coordinates, and loads a map
 * sized to what the GPU allows. draw binds all of it with the matrices, light and scale from
 * RenderBase, and also passes the light turned by the rotation matrix. While no texture is
 * present, draw renders nothing and retries the load on every 100th call.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.ResourceIds;
import app.astro.GlHelper;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class EarthRenderer extends RenderBase {

    /**
     * GL name of the map, or -1 when none is loaded; draw and loadTexture both test for -1.
     */
    int earthTexture;
    int earthDayLocation;
    int rotatedLightLocation;
    int mvpLocation2;

    /**
     * Counts the draw calls skipped while the texture is missing.
     */
    int reloadCounter = 0;

    @Override
    public void release() {
        super.release();
        releaseTexture();
    }

    public void releaseTexture() {
        if (earthTexture != -1) {
            GlHelper.deleteTexture(earthTexture);
            earthTexture = -1;
        }
    }

    public void init(Context context) {
        loadProgram(ResourceIds.getRawId(context, "groundfromspace_vrt"), ResourceIds.getRawId(context, "groundfromspace_frg"), new String[]{"a_position", "a_normal", "a_texCoord"}, context);

        normalLocation = GLES20.glGetAttribLocation(programId, "a_normal");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        mvpLocation2 = GLES20.glGetUniformLocation(programId, "u_mvpMatrix");
        rotationLocation = GLES20.glGetUniformLocation(programId, "RotationMatrix");
        lightPositionLocation = GLES20.glGetUniformLocation(programId, "LightPosition");
        rotatedLightLocation = GLES20.glGetUniformLocation(programId, "RotatedLightPosition");
        cameraHeightLocation = GLES20.glGetUniformLocation(programId, "CameraHeight");
        earthDayLocation = GLES20.glGetUniformLocation(programId, "EarthDay");

        buffers.clear();
        // The code reads the filled list in this order: positions, normals, texture coordinates,
        // then 16-bit indices.
        indexCount = GlHelper.createSphere(44, 0.804f, true, true, true, true, buffers);
        vertexBuffer = ((FloatBuffer)buffers.get(0)).duplicate();
        normalBuffer = ((FloatBuffer)buffers.get(1)).duplicate();
        texCoordBuffer = ((FloatBuffer)buffers.get(2)).duplicate();
        indexBuffer = ((ShortBuffer)buffers.get(3)).duplicate();
        buffers.clear();

        loadTexture(context);
    }

    public void loadTexture(Context context) {
        // Deletes any earlier texture first, so a reload does not leave the old one allocated in
        // GL.
        if (earthTexture != -1) {
            releaseTexture();
        }

        int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        // Picks the map by the largest texture side the GPU reports. 512 or 1024 takes the 1k5
        // resource, 2048 takes the 2k5 one, and any other value, such as 4096, takes the 4k5 one.
        switch (textureSize[0]) {
            case 512:
            case 1024:
                earthTexture = GlHelper.loadRawTexture(ResourceIds.getRawId(context, "texture_earthmap1k5"), context);
                break;
            case 2048:
                earthTexture = GlHelper.loadRawTexture(ResourceIds.getRawId(context, "texture_earthmap2k5"), context);
                break;
            default:
                earthTexture = GlHelper.loadRawTexture(ResourceIds.getRawId(context, "texture_earthmap4k5"), context);
                break;
        }
    }

    public void draw(Context context) {
        if (programId != -1) {
            if (earthTexture == -1) {
                reloadCounter++;
                // When the counter reaches 100 it resets and one reload is tried, so a failing
                // load is repeated once per 100 frames rather than on every frame.
                if (reloadCounter == 100) {
                    reloadCounter = 0;
                    loadTexture(context);
                }
            }
            else {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                // Back-face culling means only the near side of the globe is drawn, with alpha
                // blending on top.
                GLES20.glCullFace(GLES20.GL_BACK);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glUseProgram(programId);
                GLES20.glEnableVertexAttribArray(normalLocation);
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glEnableVertexAttribArray(texCoordLocation);

                normalBuffer.position(0);
                vertexBuffer.position(0);
                texCoordBuffer.position(0);
                rotationBuffer.position(0);
                mvpMatrix.position(0);
                indexBuffer.position(0);

                GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, earthTexture);
                // Reads the pending GL error flag and discards it.
                GLES20.glGetError();
                // Points the EarthDay sampler at texture unit 0, where the map was just bound.
                GLES20.glUniform1i(earthDayLocation, 0);
                GLES20.glUniformMatrix4fv(rotationLocation, 1, false, rotationBuffer);
                GLES20.glUniform3f(lightPositionLocation, lightX, lightY, lightZ);

                float cameraHeight = 6.0f - 4.0f * scale;
                GLES20.glUniform1f(cameraHeightLocation, cameraHeight);

                // rotationBuffer came from FloatBuffer.allocate, so it has a backing array. The
                // three sums apply the upper 3x3 of the column-major rotation to the light vector
                // and ignore translation. The identity leaves the light unchanged; a 90 degree
                // turn about z maps light (1,0,0) to (0,1,0).
                float[] rotation = rotationBuffer.array();
                float rlx = (lightX * rotation[0]) + (lightY * rotation[4]) + (lightZ * rotation[8]);
                float rly = (lightX * rotation[1]) + (lightY * rotation[5]) + (lightZ * rotation[9]);
                float rlz = (lightX * rotation[2]) + (lightY * rotation[6]) + (lightZ * rotation[10]);
                GLES20.glUniform3f(rotatedLightLocation, rlx, rly, rlz);
                // mvpMatrix is filled by setMvpMatrix; the earlier rewind makes the upload start
                // at its first element.
                GLES20.glUniformMatrix4fv(mvpLocation2, 1, false, mvpMatrix);

                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                // Switches blending, culling and the three arrays off, so the next renderer starts
                // without them.
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glDisable(GLES20.GL_CULL_FACE);
                GLES20.glDisableVertexAttribArray(normalLocation);
                GLES20.glDisableVertexAttribArray(positionLocation);
                GLES20.glDisableVertexAttribArray(texCoordLocation);
            }
        }
    }
}
