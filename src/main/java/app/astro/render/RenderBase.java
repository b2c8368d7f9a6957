package app.astro.render;

import android.content.Context;
import android.opengl.GLES20;

import app.astro.GlHelper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Shared state for the globe renderers. programId -1 means there is no usable program, and the
 * draw methods check it.
 */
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

    int programId;

    FloatBuffer vertexBuffer;
    FloatBuffer normalBuffer;
    FloatBuffer texCoordBuffer;
    ShortBuffer indexBuffer;
    FloatBuffer projectionBuffer;
    FloatBuffer modelviewBuffer;
    FloatBuffer rotationBuffer;

    /**
     * Heap-backed, so array() works on it. setMvpMatrix rewinds it after each put.
     */
    final FloatBuffer mvpMatrix = FloatBuffer.allocate(16);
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
     * Allocates fresh matrix buffers on every call. If either shader compile returns -1, programId
     * becomes -1 and no program is created.
     */
    public void loadProgram(int vid, int fid, String[] params, Context context) {
        projectionBuffer = FloatBuffer.allocate(16);
        modelviewBuffer = FloatBuffer.allocate(16);
        rotationBuffer = FloatBuffer.allocate(16);

        String vs = GlHelper.readShaderSource(context, vid);
        String fs = GlHelper.readShaderSource(context, fid);
        int vertexShader = GlHelper.compileShader(GLES20.GL_VERTEX_SHADER, vs);
        int fragmentShader = GlHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fs);

        if (vertexShader == -1 || fragmentShader == -1) {
            programId = -1;
        } else {
            programId = GlHelper.createProgram(vertexShader, fragmentShader, params);
        }
    }

    /**
     * Each array must hold at most 16 floats or put overflows. The buffers are left positioned at
     * their end, so readers must rewind them before passing them to GL.
     */
    public void setMatrices(float[] vArray, float[] m2Array, float[] rArray) {
        projectionBuffer.position(0);
        projectionBuffer.put(vArray);
        modelviewBuffer.position(0);
        modelviewBuffer.put(m2Array);
        rotationBuffer.position(0);
        rotationBuffer.put(rArray);
    }

    public void setLightPosition(float vx, float vy, float vz) {
        lightX = vx;
        lightY = vy;
        lightZ = vz;
    }

    /**
     * Stored as scale. The quad renderers use it as a size, and the sphere renderers turn it into
     * camera height 6 - 4*scale.
     */
    public void setCameraHeight(float s) {
        scale = s;
    }

    public void setMvpMatrix(float[] mvpArray) {
        if (mvpMatrix != null) {
            mvpMatrix.put(mvpArray).position(0);
        }
    }
}
