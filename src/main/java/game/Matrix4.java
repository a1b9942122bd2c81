/*
 * Holds a 4x4 row-major float matrix and works on it through 4096-scaled integers, so each setter
 * divides by 4096 and each getter multiplies by it. Translate, rotate, scale and multiply load the
 * elements into a shared M3G Transform, apply the post-operation, and copy the result back, so the
 * new step lands on the right of the existing ones. invertRigid and lookAt write the elements
 * directly. All instances share the static transforms, scratch array and vectors, so calls must
 * not overlap.
 */
package game;

import javax.microedition.m3g.Transform;

// Integer arguments and results are fixed point with 4096 representing 1.0.
public final class Matrix4
{

    public Matrix4()
    {
        allocate();
    }

    /**
     * Sets only the top three rows (twelve values). The bottom row keeps the identity's 0, 0, 0,
     * 1.
     */
    public Matrix4(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, 
            int k2, int l2)
    {
        allocate();
        setElement(0, i);
        setElement(1, j);
        setElement(2, k);
        setElement(3, l);
        setElement(4, i1);
        setElement(5, j1);
        setElement(6, k1);
        setElement(7, l1);
        setElement(8, i2);
        setElement(9, j2);
        setElement(10, k2);
        setElement(11, l2);
    }

    private void allocate()
    {
        elements = new float[16];
        setIdentity();
    }

    public final void setIdentity()
    {
        elements[0] = 1.0F;
        elements[1] = 0.0F;
        elements[2] = 0.0F;
        elements[3] = 0.0F;
        elements[4] = 0.0F;
        elements[5] = 1.0F;
        elements[6] = 0.0F;
        elements[7] = 0.0F;
        elements[8] = 0.0F;
        elements[9] = 0.0F;
        elements[10] = 1.0F;
        elements[11] = 0.0F;
        elements[12] = 0.0F;
        elements[13] = 0.0F;
        elements[14] = 0.0F;
        elements[15] = 1.0F;
    }

    public final void translate(int i, int j, int k)
    {
        workTransform.set(elements);
        workTransform.postTranslate((float)i / 4096F, (float)j / 4096F, (float)k / 4096F);
        workTransform.get(elements);
    }

    public final void rotate(int i, int j, int k, int l)
    {
        workTransform.set(elements);
        // The angle uses 4096 as a full turn, so l = 1024 rotates by 90 degrees about the axis (i,
        // j, k).
        workTransform.postRotate(((float)l * 360F) / 4096F, (float)i / 4096F, (float)j / 4096F, (float)k / 4096F);
        workTransform.get(elements);
    }

    public final void scale(int i, int j, int k)
    {
        workTransform.set(elements);
        workTransform.postScale((float)i / 4096F, (float)j / 4096F, (float)k / 4096F);
        workTransform.get(elements);
    }

    /**
     * Inverts correctly only when the upper 3x3 is a pure rotation: it transposes that block and
     * sets the translation to minus the transposed rotation times the old translation. For
     * example, a pure translation of (5, 0, 0) becomes (-5, 0, 0).
     */
    public final void invertRigid()
    {
        // Rows are copied out first because the elements are overwritten while the old values are
        // still needed.
        System.arraycopy(elements, 0, scratch, 0, 12);
        elements[0] = scratch[0];
        elements[1] = scratch[4];
        elements[2] = scratch[8];
        elements[4] = scratch[1];
        elements[5] = scratch[5];
        elements[6] = scratch[9];
        elements[8] = scratch[2];
        elements[9] = scratch[6];
        elements[10] = scratch[10];
        elements[3] = -(scratch[0] * scratch[3] + scratch[4] * scratch[7] + scratch[8] * scratch[11]);
        elements[7] = -(scratch[1] * scratch[3] + scratch[5] * scratch[7] + scratch[9] * scratch[11]);
        elements[11] = -(scratch[2] * scratch[3] + scratch[6] * scratch[7] + scratch[10] * scratch[11]);
        elements[12] = 0.0F;
        elements[13] = 0.0F;
        elements[14] = 0.0F;
        elements[15] = 1.0F;
    }

    public final void copyFrom(Matrix4 matrix4_1)
    {
        System.arraycopy(matrix4_1.elements, 0, elements, 0, 16);
    }

    /**
     * Arguments are the eye position, the target and the up direction. The basis goes into the
     * columns and the eye into the translation, which makes this a camera-to-world transform. The
     * bottom row is left unchanged.
     */
    public final void lookAt(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2)
    {
        view0.set(k1, l1, i2);
        // view1 points from the target back to the eye, so the third column, -view1, faces the
        // target.
        view1.set(-(l - i), -(i1 - j), -(j1 - k));
        view1.normalize();
        view0.normalize();
        Vector3.cross(view1, view0, view2);
        view2.normalize();
        Vector3.cross(view2, view1, view3);
        view3.normalize();
        elements[0] = view2.x;
        elements[4] = view2.y;
        elements[8] = view2.z;
        elements[1] = view3.x;
        elements[5] = view3.y;
        elements[9] = view3.z;
        elements[2] = -view1.x;
        elements[6] = -view1.y;
        elements[10] = -view1.z;
        elements[3] = (float)i / 4096F;
        elements[7] = (float)j / 4096F;
        elements[11] = (float)k / 4096F;
    }

    public final void multiply(Matrix4 matrix4_1)
    {
        workTransform.set(elements);
        otherTransform.set(matrix4_1.elements);
        // Computes this = this × other, so other's transform is applied to points first.
        workTransform.postMultiply(otherTransform);
        workTransform.get(elements);
    }

    public final void setElement(int i, int j)
    {
        elements[i] = (float)j / 4096F;
    }

    public final int getElement(int i)
    {
        // The cast truncates toward zero, so 0.5 gives 2048 and -0.0001 gives 0.
        return (int)(elements[i] * 4096F);
    }

    public final String toString()
    {
        // Prints only the top three rows.
        return "" + getElement(0) + "\t" + getElement(1) + "\t" + getElement(2) + "\t" + getElement(3) + "\n" + getElement(4) + "\t" + getElement(5) + "\t" + getElement(6) + "\t" + getElement(7) + "\n" + getElement(8) + "\t" + getElement(9) + "\t" + getElement(10) + "\t" + getElement(11) + "\n";
    }

    private static Transform workTransform = new Transform();
    /**
     * Twelve floats are enough because invertRigid rebuilds the bottom row.
     */
    public static float scratch[] = new float[12];
    private static Vector3 view0 = new Vector3();
    private static Vector3 view1 = new Vector3();
    private static Vector3 view2 = new Vector3();
    private static Vector3 view3 = new Vector3();
    public float elements[];
    private static Transform otherTransform = new Transform();

}
