/*
 * Holds the state and setup shared by the renderers: the shader program handle, attribute and
 * uniform slots, mesh buffers, matrix buffers, light position and scale. A subclass calls
 * loadProgram first, because it allocates the matrix buffers that setMatrices later fills. The
 * owner then sets the matrices, light, scale or combined matrix before each draw. release frees
 * the GL program and drops the buffers.
 */
package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.astro.GlHelper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class RenderBase {

    public static int vertexStride = 4;
    public static int texCoordStride = 2;

    int indexCount;

    int projectionLocation;
    int modelviewLocation;
    int rotationLocation;
    int positionLocation;
    int normalLocation;
    int texCoordLocation;
    int lightPositionLocation;
    int cameraHeightLocation;

    int mvpLocation;

    float scale;
    float lightX;
    float lightY;
    float lightZ;

    /**
     * GL program name. -1 marks a program that failed to build or was released, and the
     * subclasses' draw methods then do nothing.
     */
    int programId;

    FloatBuffer vertexBuffer;
    FloatBuffer normalBuffer;
    FloatBuffer texCoordBuffer;
    ShortBuffer indexBuffer;
    /**
     * Heap buffers of 16 floats for 4x4 matrices. Because they are heap buffers they expose
     * array(), which the Earth and Sun renderers read directly.
     */
    FloatBuffer projectionBuffer;
    FloatBuffer modelviewBuffer;
    FloatBuffer rotationBuffer;

    /**
     * Final and created with the object, so setMvpMatrix works even before loadProgram.
     */
    final FloatBuffer mvpMatrix = FloatBuffer.allocate(16);
    /**
     * Scratch list that the mesh builders fill; subclasses copy out what they need and then clear
     * it.
     */
    final ArrayList<Buffer> buffers = new ArrayList<Buffer>();

    public void release() {
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        if (projectionBuffer != null) {
            projectionBuffer.clear();
            projectionBuffer = null;
        }
        if (modelviewBuffer != null) {
            modelviewBuffer.clear();
            modelviewBuffer = null;
        }
        if (rotationBuffer != null) {
            rotationBuffer.clear();
            rotationBuffer = null;
        }
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (normalBuffer != null) {
            normalBuffer.clear();
            normalBuffer = null;
        }
        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }
        if (indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }
    }

    /**
     * Each call replaces the three matrix buffers with new zero-filled ones. If either shader
     * compiles to -1, programId is set to -1 and no program is linked.
     */
    public void loadProgram(int vertexRawId, int fragmentRawId, String[] attribNames, Context context) {
        projectionBuffer = FloatBuffer.allocate(16);
        modelviewBuffer = FloatBuffer.allocate(16);
        rotationBuffer = FloatBuffer.allocate(16);

        String vs = GlHelper.readShaderSource(context, vertexRawId);
        String fs = GlHelper.readShaderSource(context, fragmentRawId);
        int vertexShader = GlHelper.compileShader(GLES20.GL_VERTEX_SHADER, vs);
        int fragmentShader = GlHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fs);

        if (vertexShader == -1 || fragmentShader == -1) {
            programId = -1;
        } else {
            programId = GlHelper.createProgram(vertexShader, fragmentShader, attribNames);
        }
    }

    /**
     * Each array may hold at most 16 floats, or the put throws BufferOverflowException. The
     * positions are left at the end, so draws rewind before uploading.
     */
    public void setMatrices(float[] projection, float[] modelview, float[] rotation) {
        projectionBuffer.position(0);
        projectionBuffer.put(projection);
        modelviewBuffer.position(0);
        modelviewBuffer.put(modelview);
        rotationBuffer.position(0);
        rotationBuffer.put(rotation);
    }

    public void setLightPosition(float x, float y, float z) {
        lightX = x;
        lightY = y;
        lightZ = z;
    }

    /**
     * The quad renderers use the scale as a size, and the sphere renderers turn it into camera
     * height 6 - 4*scale.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMvpMatrix(float[] mvp) {
        if (mvpMatrix != null) {
            // Copies the values and rewinds, so the next glUniformMatrix4fv starts at element 0.
            mvpMatrix.put(mvp).position(0);
        }
    }
}
