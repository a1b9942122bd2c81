package game;

public class Camera2
{
    
    public Camera2(int x, int y, int z, int w)
    {
        transform = new Matrix4();
        posX = x;
        posY = y;
        posZ = z;
    }

    public final void applyPosition()
    {
        GameEngine.setCameraProjection(posX, posY, posZ);
    }

    public final void setPosition(int i, int j, int k, int l)
    {
        posX = i;
        posY = j;
        posZ = k;
        if(this == GameEngine.getScene())
            GameEngine.setCameraProjection(posX, posY, posZ);
    }

    public final void applyTransform()
    {
        GameEngine.renderContext.copyFrom(transform);
        GameEngine.renderContext.multiply(flipMatrix);
        GameEngine.renderContext.invertRigid();
    }

    public Matrix4 transform;
    public int posX;
    public int posY;
    public int posZ;
    public static Matrix4 flipMatrix = new Matrix4(-4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, -4096, 0);

}
