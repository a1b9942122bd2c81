/*
 * Holds a camera's projection parameters and world transform and pushes them to GameEngine. The
 * projection goes to the engine's projection setup, and applyTransform turns the transform into a
 * view matrix in the shared render context.
 */
package game;

public class Camera2
{
    
    public Camera2(int near, int far, int fieldOfView, int w)
    {
        transform = new Matrix4();
        this.near = near;
        this.far = far;
        this.fieldOfView = fieldOfView;
    }

    public final void applyProjection()
    {
        GameEngine.setCameraProjection(near, far, fieldOfView);
    }

    public final void setProjection(int near, int far, int fieldOfView, int l)
    {
        this.near = near;
        this.far = far;
        this.fieldOfView = fieldOfView;
        if(this == GameEngine.getCamera())
            GameEngine.setCameraProjection(near, far, fieldOfView);
    }

    public final void applyTransform()
    {
        GameEngine.renderContext.copyFrom(transform);
        GameEngine.renderContext.multiply(flipMatrix);
        // Inverting after the flip multiply yields the view matrix; swapping these two steps would
        // put the flip on the other side of the inverse.
        GameEngine.renderContext.invertRigid();
    }

    public Matrix4 transform;
    public int near;
    public int far;
    public int fieldOfView;
    public static Matrix4 flipMatrix = new Matrix4(-4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, -4096, 0);

}
