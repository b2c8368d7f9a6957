/*
 * Loads shaders, programs and textures and builds cube and sphere meshes in direct buffers for the
 * GLES 2.0 renderers. Every GL call here must run on a thread with a current GLES 2.0 context. The
 * loaders share one pattern: decode or compile, check, release whatever was made if a step fails,
 * and return -1. The mesh builders fill plain arrays, then appendBuffers copies only the requested
 * ones into direct buffers appended to the caller's list, which the caller reads back by position.
 */
package app.astro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * GL utilities shared by the globe and the wallpaper: shader and texture loading, mesh buffers and
 * the matrix helpers. Every loader returns -1 on failure; the renderers test for it and retry.
 *
 * Matrices are column-major as in android.opengl.Matrix. rotateM turns by -deg (the model matrix
 * built from (lat, -x) and (180 - lon, -y) then brings that point to +z, facing the viewer), and
 * multiplyMM(res, lhs, rhs) stores rhs x lhs, so the chains in the renderers read P*V*M.
 */
public class GlHelper {
	private static final String TAG = "GlHelper";

	public static void rotateM(float[] m, int off, float deg, float x, float y, float z) {
		// android.opengl.Matrix turns counter-clockwise for a positive angle; the negation gives
		// the turn by -deg that the model chain in the class comment relies on.
		Matrix.rotateM(m, off, -deg, x, y, z);
	}

	/** res = rhs x lhs; res must not overlap either input. */
	public static void multiplyMM(float[] res, int ro, float[] lhs, int lo, float[] rhs, int rro) {
		// The operands are swapped on the way through, so multiplyMM(mv, 0, model, 0, view, 0)
		// stores view x model.
		Matrix.multiplyMM(res, ro, rhs, rro, lhs, lo);
	}

	/** Text of a raw resource with its line breaks kept, or null if it cannot be read. */
	public static String readShaderSource(Context context, int rawId) {
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			try {
				// readLine drops the line terminators and the loop adds '\n' back; without them a
				// GLSL // comment would swallow the rest of the source.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line).append('\n');
				}
				return builder.toString();
			} finally {
				// Closed in finally so the stream is released even when reading throws; the outer
				// catch then logs and returns null.
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read shader " + rawId + ": " + e.getMessage());
			return null;
		}
	}

	/** Shader id, or -1 when there is no source or it does not compile. */
	public static int compileShader(int type, String src) {
		// A null source, as readShaderSource gives on a failed read, becomes -1, so the two calls
		// can be chained.
		if (src == null) {
			return -1;
		}
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			return -1;
		}
		GLES20.glShaderSource(shader, src);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// On a failed compile the shader object is deleted before returning, so no GL object is
		// left behind.
		if (status[0] == 0) {
			Log.e(TAG, "Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return -1;
		}
		return shader;
	}

	/**
	 * Links the two shaders with attribNames[i] bound to location i. The shaders are released with
	 * the program. Returns the program id, or -1 when linking fails.
	 */
	public static int createProgram(int vs, int fs, String[] attribNames) {
		int program = GLES20.glCreateProgram();
		// Both shaders are deleted on this path too, so createProgram always takes ownership of vs
		// and fs.
		if (program == 0) {
			GLES20.glDeleteShader(vs);
			GLES20.glDeleteShader(fs);
			return -1;
		}
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		// Bindings only take effect at the next link, so they must come before glLinkProgram; with
		// attribNames {"a", "b"}, "b" gets location 1.
		if (attribNames != null) {
			for (int i = 0; i < attribNames.length; i++) {
				GLES20.glBindAttribLocation(program, i, attribNames[i]);
			}
		}
		GLES20.glLinkProgram(program);
		// Flagged only; GL frees them when the program is deleted.
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "Program link failed: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return -1;
		}
		return program;
	}

	/** Ignores -1 and 0, which stand for "no texture". */
	public static void deleteTexture(int tex) {
		if (tex > 0) {
			GLES20.glDeleteTextures(1, new int[] { tex }, 0);
		}
	}

	/** GL_TEXTURE_2D from a drawable at its own pixel size (premultiplied alpha), or -1. */
	public static int loadDrawableTexture(int drawableId, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false stops decoding from scaling the bitmap to the screen density, so a
		// 512x512 drawable stays 512x512 and power of two.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		if (bitmap == null) {
			Log.e(TAG, "Cannot decode drawable " + drawableId);
			return -1;
		}
		return uploadTexture(bitmap);
	}

	/** GL_TEXTURE_2D from an image file (PNG or JPEG) stored as a raw resource, or -1. */
	public static int loadRawTexture(int rawId, Context context) {
		Bitmap bitmap = decodeRaw(rawId, context);
		if (bitmap == null) {
			return -1;
		}
		return uploadTexture(bitmap);
	}

	/**
	 * GL_TEXTURE_CUBE_MAP from a raw image holding the six square faces side by side, in the order
	 * +X, -X, +Y, -Y, +Z, -Z (so it is six times as wide as high). Returns -1 otherwise.
	 */
	public static int loadCubeMap(int rawId, Context context) {
		Bitmap strip = decodeRaw(rawId, context);
		if (strip == null) {
			return -1;
		}
		int size = strip.getHeight();
		// A 6:1 strip such as 3072x512 gives six 512x512 faces; any other shape, or a zero height,
		// is refused.
		if (size == 0 || strip.getWidth() != size * 6) {
			Log.e(TAG, "Cube map " + rawId + " is " + strip.getWidth() + "x" + size + ", expected 6:1");
			strip.recycle();
			return -1;
		}
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		// A name of 0 means no texture was created; the strip is recycled before returning.
		if (ids[0] == 0) {
			strip.recycle();
			return -1;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, ids[0]);
		for (int face = 0; face < 6; face++) {
			// Face f is the square at x = f * size; the +X to -Z targets are consecutive GL
			// constants, so POSITIVE_X + face walks them in the strip's order.
			Bitmap faceBitmap = Bitmap.createBitmap(strip, face * size, 0, size, size);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + face, 0, faceBitmap, 0);
			// createBitmap can hand back the source bitmap itself; recycling that here would break
			// the faces still to be cut from the strip.
			if (faceBitmap != strip) {
				faceBitmap.recycle();
			}
		}
		strip.recycle();
		// No mipmaps are generated for the cube map, so minification uses plain linear filtering.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);
		return ids[0];
	}

	/**
	 * Logs and returns null when the resource cannot be opened or decoded; the caller owns and
	 * recycles the bitmap it gets.
	 */
	private static Bitmap decodeRaw(int rawId, Context context) {
		Bitmap bitmap = null;
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot open raw " + rawId + ": " + e.getMessage());
		}
		if (bitmap == null) {
			Log.e(TAG, "Cannot decode raw " + rawId);
		}
		return bitmap;
	}

	/**
	 * Uploads and recycles the bitmap. GLES 2.0 mipmaps and repeats only power-of-two textures, so
	 * others get plain linear filtering; all are clamped to the edge.
	 */
	private static int uploadTexture(Bitmap bitmap) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		if (ids[0] == 0) {
			bitmap.recycle();
			return -1;
		}
		// Tested before the upload because the bitmap is recycled right after it: 1024x512 gets
		// mipmaps, 1000x500 plain linear filtering.
		boolean powerOfTwo = isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight());
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		if (powerOfTwo) {
			// Mipmaps are built from level 0, so this has to follow texImage2D.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				powerOfTwo ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Unbinding leaves no 2D texture bound for the caller.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return ids[0];
	}

	private static boolean isPowerOfTwo(int n) {
		// A power of two has exactly one bit set, which n & (n - 1) clears: 512 & 511 = 0, while
		// 384 & 383 = 256.
		return n > 0 && (n & (n - 1)) == 0;
	}

	/**
	 * Cube of edge size centred on the origin, four vertices per face so each face has its own
	 * normal and texture square; triangles are counter-clockwise seen from outside. Appends the
	 * flagged buffers (positions xyz, normals xyz, texcoords uv, short indices) to out, in that
	 * order, and returns the index count.
	 */
	public static int createCube(float size, boolean pos, boolean nrm, boolean tex, boolean idx, ArrayList<Buffer> out) {
		// h is half the edge, so every vertex coordinate is -h, 0 or +h.
		float h = size / 2.0f;
		// Per face: outward normal, then the face's right and up directions seen from outside.
		float[][] faces = {
				{ 1, 0, 0,   0, 0, -1,   0, 1, 0 },
				{ -1, 0, 0,  0, 0, 1,    0, 1, 0 },
				{ 0, 1, 0,   1, 0, 0,    0, 0, -1 },
				{ 0, -1, 0,  1, 0, 0,    0, 0, 1 },
				{ 0, 0, 1,   1, 0, 0,    0, 1, 0 },
				{ 0, 0, -1,  -1, 0, 0,   0, 1, 0 },
		};
		// Corners in the order bottom-left, bottom-right, top-right, top-left.
		float[][] corners = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
		float[] positions = new float[24 * 3];
		float[] normals = new float[24 * 3];
		float[] texCoords = new float[24 * 2];
		short[] indices = new short[36];
		for (int f = 0; f < 6; f++) {
			float[] face = faces[f];
			for (int c = 0; c < 4; c++) {
				int v = f * 4 + c;
				for (int k = 0; k < 3; k++) {
					// Corner = normal + sx * right + sy * up, scaled by h; face +X with corner
					// (-1, -1) gives (1, 0, 0) + (0, 0, 1) + (0, -1, 0) = (1, -1, 1) times h.
					positions[v * 3 + k] = h * (face[k] + corners[c][0] * face[3 + k] + corners[c][1] * face[6 + k]);
					normals[v * 3 + k] = face[k];
				}
				// u runs 0 to 1 from left to right, and v is flipped so the top corners get v = 0,
				// the first row of the uploaded bitmap.
				texCoords[v * 2] = (corners[c][0] + 1) / 2;
				texCoords[v * 2 + 1] = (1 - corners[c][1]) / 2;
			}
			int base = f * 4;
			// Two triangles 0-1-2 and 0-2-3 over bottom-left, bottom-right, top-right, top-left;
			// they wind counter-clockwise from outside because right x up equals the outward
			// normal in every row of faces.
			short[] quad = { (short) base, (short) (base + 1), (short) (base + 2),
					(short) base, (short) (base + 2), (short) (base + 3) };
			System.arraycopy(quad, 0, indices, f * 6, 6);
		}
		appendBuffers(pos, positions, nrm, normals, tex, texCoords, idx, indices, out);
		// Always 36, whether or not the index buffer was asked for.
		return indices.length;
	}

	/**
	 * UV sphere: segments slices around and segments / 2 stacks from pole to pole, so 300 segments
	 * make 151 x 301 = 45451 vertices, inside the range of unsigned short indices. The point at
	 * (lat, lon) is r * (-sin lon cos lat, sin lat, -cos lon cos lat): north at +Y, Greenwich at -Z.
	 * Texture coordinates map an equirectangular image, u = 0 at lon -180, v = 0 at the north pole.
	 * Triangles are counter-clockwise seen from outside. Appends the flagged buffers as createCube
	 * does and returns the index count.
	 */
	public static int createSphere(int segments, float radius, boolean pos, boolean nrm, boolean tex, boolean idx, ArrayList<Buffer> out) {
		int slices = segments;
		// Integer division, so 301 segments also give 150 stacks.
		int stacks = Math.max(1, segments / 2);
		// The extra column repeats the seam at lon -180/+180 with u = 0 and u = 1, so the texture
		// does not run backwards across it; the extra row puts a ring on both poles.
		int vertexCount = (stacks + 1) * (slices + 1);
		// Every vertex must fit an unsigned short index: 362 segments give 182 x 363 = 66066
		// vertices and throw.
		if (slices < 3 || vertexCount > 65536) {
			throw new IllegalArgumentException("Sphere segments out of range: " + segments);
		}
		float[] positions = new float[vertexCount * 3];
		float[] normals = new float[vertexCount * 3];
		float[] texCoords = new float[vertexCount * 2];
		int v = 0;
		for (int i = 0; i <= stacks; i++) {
			// lat falls from +90° at i = 0 to -90° at i = stacks, matching v = i / stacks being 0
			// at the north pole.
			double lat = Math.PI / 2 - Math.PI * i / stacks;
			for (int j = 0; j <= slices; j++) {
				double lon = -Math.PI + 2 * Math.PI * j / slices;
				// At lat 0, lon 0 this gives (0, 0, -1), the -Z Greenwich point; at lon 90° it
				// gives (-1, 0, 0).
				float nx = (float) (-Math.sin(lon) * Math.cos(lat));
				float ny = (float) Math.sin(lat);
				float nz = (float) (-Math.cos(lon) * Math.cos(lat));
				normals[v * 3] = nx;
				normals[v * 3 + 1] = ny;
				normals[v * 3 + 2] = nz;
				// On a sphere centred on the origin the position is the unit normal times radius,
				// so both come from the same values.
				positions[v * 3] = radius * nx;
				positions[v * 3 + 1] = radius * ny;
				positions[v * 3 + 2] = radius * nz;
				texCoords[v * 2] = (float) j / slices;
				texCoords[v * 2 + 1] = (float) i / stacks;
				v++;
			}
		}
		// Six indices per quad between rows i and i + 1: 150 x 300 x 6 = 270000 for 300 segments.
		short[] indices = new short[stacks * slices * 6];
		int n = 0;
		for (int i = 0; i < stacks; i++) {
			for (int j = 0; j < slices; j++) {
				// Values above 32767 wrap to negative shorts; GL reads them as unsigned.
				int topLeft = i * (slices + 1) + j;
				int bottomLeft = topLeft + slices + 1;
				indices[n++] = (short) topLeft;
				indices[n++] = (short) bottomLeft;
				indices[n++] = (short) (bottomLeft + 1);
				indices[n++] = (short) topLeft;
				indices[n++] = (short) (bottomLeft + 1);
				indices[n++] = (short) (topLeft + 1);
			}
		}
		appendBuffers(pos, positions, nrm, normals, tex, texCoords, idx, indices, out);
		return indices.length;
	}

	private static void appendBuffers(boolean pos, float[] positions, boolean nrm, float[] normals,
			boolean tex, float[] texCoords, boolean idx, short[] indices, ArrayList<Buffer> out) {
		// Appended in the order positions, normals, texcoords, indices, skipping unflagged ones;
		// pos and idx alone put the index buffer at out.get(1).
		if (pos) {
			out.add(floatBuffer(positions));
		}
		if (nrm) {
			out.add(floatBuffer(normals));
		}
		if (tex) {
			out.add(floatBuffer(texCoords));
		}
		if (idx) {
			// Two bytes per short, in a direct buffer of native byte order as GL needs for
			// client-side arrays.
			ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			// Rewound after put so GL reads from the first element.
			buffer.put(indices).position(0);
			out.add(buffer);
		}
	}

	/** Direct and in native byte order, as glVertexAttribPointer needs. */
	private static FloatBuffer floatBuffer(float[] data) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewound for the same reason as the index buffer.
		buffer.put(data).position(0);
		return buffer;
	}
}
