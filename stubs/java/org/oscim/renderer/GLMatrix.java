/*
 * Keeps one 4x4 column-major float array and hands the math to android.opengl.Matrix. Each product
 * or transpose is written into the scratch array tmp and then copied back, so the result never
 * overlaps an input, and a matrix may be multiplied by itself. Projection divides x, y and, for
 * three dimensions, z by w, with 2D points taken at z = 0.
 */
package org.oscim.renderer;

import android.opengl.Matrix;

/**
 * Stand-in for vtm's GLMatrix, whose native library does not load on the JVM: the same 4x4
 * column-major matrix in plain Java. Only handing it to GL (setAsUniform) does nothing.
 */
public class GLMatrix {
    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        setIdentity();
    }

    public void set(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }

    public void get(float[] values) {
        System.arraycopy(m, 0, values, 0, 16);
    }

    public void copy(GLMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /** Projects one point (x, y, z) in place, divided by w. */
    public void prj(float[] vec3) {
        project(vec3, 0, vec3, 0, vec3[2], 3);
    }

    public void prj3D(float[] vec3, int offset, int length) {
        for (int i = 0; i < length; i++) {
            project(vec3, offset + i * 3, vec3, offset + i * 3, vec3[offset + i * 3 + 2], 3);
        }
    }

    public void prj2D(float[] vec2, int offset, int length) {
        prj2D(vec2, offset, vec2, offset, length);
    }

    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int length) {
        for (int i = 0; i < length; i++) {
            project(src, srcOffset + i * 2, dst, dstOffset + i * 2, 0, 2);
        }
    }

    private void project(float[] src, int so, float[] dst, int d, float z, int dims) {
        float x = src[so], y = src[so + 1];
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        float px = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
        float py = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
        if (dims == 3) {
            dst[d + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
        }
        dst[d] = px;
        dst[d + 1] = py;
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    public void transposeM(GLMatrix mat) {
        Matrix.transposeM(tmp, 0, mat.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    public void setRotation(float a, float x, float y, float z) {
        Matrix.setRotateM(m, 0, a, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        setIdentity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        setIdentity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Translation (tx, ty) and scale on x and y. */
    public void setTransScale(float tx, float ty, float scale) {
        setIdentity();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    public void setAsUniform(int location) {
    }

    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /** Moves z a little, so later layers draw on top. */
    public void addDepthOffset(int delta) {
        m[10] *= 1 + delta / (float) (1 << 16);
    }

    public void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        return Matrix.invertM(mInv, mInvOffset, m, mOffset);
    }

    public static void lookAt(float[] rm, int rmOffset, float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                              float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(rm, rmOffset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void orthoM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(m, offset, left, right, bottom, top, near, far);
    }
}
