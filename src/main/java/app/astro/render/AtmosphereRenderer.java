/*
 * Draws the atmosphere as a sphere shell of radius 0.9 with the sky-from-space shader, blended
 * over what is already drawn. init builds the mesh and looks up the shader slots, and draw then
 * feeds in the matrices, light position and scale set through RenderBase.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.ResourceIds;
import app.astro.GlHelper;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class AtmosphereRenderer extends RenderBase {

    public void init(Context context) {
        try {
            buffers.clear();
            // The code reads positions from index 0 of the filled list and 16-bit indices from
            // index 1. If building the mesh throws, init returns before loading the shader, so no
            // locations or buffers are set.
            indexCount = GlHelper.createSphere(300, 0.9f, true, false, false, true, buffers);
        } catch (Exception e) {
            return;
        }
        loadProgram(ResourceIds.getRawId(context, "skyfromspace_n_vrt"), ResourceIds.getRawId(context, "skyfromspace_n_frg"), new String[]{"a_position"}, context);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        lightPositionLocation = GLES20.glGetUniformLocation(programId, "LightPosition");
        cameraHeightLocation = GLES20.glGetUniformLocation(programId, "CameraHeight");
        projectionLocation = GLES20.glGetUniformLocation(programId, "Projection");
        modelviewLocation = GLES20.glGetUniformLocation(programId, "Modelview");
        rotationLocation = GLES20.glGetUniformLocation(programId, "RotationMatrix");

        // A duplicate shares content with the generated buffer but keeps its own position, so
        // clearing the list afterwards only drops the list's references.
        vertexBuffer = ((FloatBuffer)buffers.get(0)).duplicate();
        indexBuffer = ((ShortBuffer)buffers.get(1)).duplicate();
        buffers.clear();
    }

    public void draw() {
        if (programId != -1) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            // Culling front faces keeps only the triangles facing away from the viewer, which is
            // the far side of the shell.
            GLES20.glCullFace(GLES20.GL_FRONT);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUseProgram(programId);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer.position(0));
            GLES20.glEnableVertexAttribArray(positionLocation);

            GLES20.glUniform3f(lightPositionLocation, lightX, lightY, lightZ);
            // Turns scale into the height the shader receives: scale 1 gives 2, and scale 0.5
            // gives 4.
            float cameraHeight = 6.0f - 4.0f * scale;
            GLES20.glUniform1f(cameraHeightLocation, cameraHeight);

            // These rewinds are needed because setMatrices leaves each buffer's position at 16
            // after its put.
            projectionBuffer.position(0);
            modelviewBuffer.position(0);
            rotationBuffer.position(0);
            GLES20.glUniformMatrix4fv(projectionLocation, 1, false, projectionBuffer);
            GLES20.glUniformMatrix4fv(modelviewLocation, 1, false, modelviewBuffer);
            GLES20.glUniformMatrix4fv(rotationLocation, 1, false, rotationBuffer);

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
    }
}
