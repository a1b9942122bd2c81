/*
 * Loads an M3G scene from bytes, pulls a single Mesh out of it and animates that mesh by
 * accumulated time. The constructor finds the first World and gives every mesh in it the first
 * texture. It then detaches one mesh, with its world-space transform baked in. advance adds time,
 * and update animates the mesh at that time, applies workTransform on the engine's matrix stack
 * and registers the model with GameEngine. acquireInstance hands out further Meshes that share the
 * geometry but have their own appearance.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class AnimatedModel {

    public Mesh mesh;
    public Matrix4 workTransform;
    public Matrix4 cameraState;
    private long elapsedTime;
    public Vector clones;

    public AnimatedModel(byte data[], Texture texs[]) {
        if (data == null || texs == null) {
            System.out.println();
        }
        Object3D o3d[] = null;
        Group world = null;
        try {
            o3d = Loader.load(data, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < o3d.length; i++) {
            if (!(o3d[i] instanceof World)) {
                continue;
            }
            world = (World) o3d[i];
            break;
        }
        if (texs != null && world != null) {
            applyTexture(world, texs[0]);
        }
        // Only the first child that is a Group or a Mesh is used, and a Group gives just its first
        // child, which must be a Mesh for the cast to succeed. getTransformTo bakes the inherited
        // transform into the mesh so it keeps its place once removed from the scene.
        for (int i = 0; i < world.getChildCount(); i++) {
            Transform tr;
            if (world.getChild(i) instanceof Group) {
                Group node2 = (Group) world.getChild(i);
                for (int ii = 0; ii < node2.getChildCount(); ii++) {
                    mesh = (Mesh) node2.getChild(ii);
                    tr = new Transform();
                    mesh.getTransformTo(world, tr);
                    mesh.setTransform(tr);
                    world.removeChild(mesh);
                    break;
                }
                break;
            }
            if (world.getChild(i) instanceof Mesh) {
                mesh = (Mesh) world.getChild(i);
                tr = new Transform();
                mesh.getTransformTo(world, tr);
                mesh.setTransform(tr);
                world.removeChild(mesh);
                break;
            }
        }
        if (mesh == null) {
            System.out.println("No se ha podido cargar el modelo");
        }
        // Both fields refer to the same Matrix4, so a change made through one is seen through the
        // other.
        cameraState = workTransform = new Matrix4();
        workTransform.setIdentity();
        clones = new Vector();
    }

    /**
     * Walks the group tree depth first. Each Mesh's first appearance gets the texture on unit 0,
     * REPLACE blending with alpha writes off, depth test and write on, and flat shading without
     * local camera lighting.
     */
    private void applyTexture(Group group, Texture texture) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Node node = group.getChild(i);
            if (node instanceof Group) {
                applyTexture((Group) node, texture);
            } else if (node instanceof Mesh) {
                ((Mesh) node).getAppearance(0).setTexture(0, texture.texture);
                ((Mesh) node).getAppearance(0).getCompositingMode().setAlphaThreshold(0.0F);
                ((Mesh) node).getAppearance(0).getCompositingMode().setAlphaWriteEnable(false);
                ((Mesh) node).getAppearance(0).getCompositingMode().setBlending(CompositingMode.REPLACE);
                ((Mesh) node).getAppearance(0).getCompositingMode().setColorWriteEnable(true);
                ((Mesh) node).getAppearance(0).getCompositingMode().setDepthOffset(0.0F, 0.0F);
                ((Mesh) node).getAppearance(0).getCompositingMode().setDepthTestEnable(true);
                ((Mesh) node).getAppearance(0).getCompositingMode().setDepthWriteEnable(true);
                ((Mesh) node).getAppearance(0).getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
                ((Mesh) node).getAppearance(0).getPolygonMode().setLocalCameraLightingEnable(false);
            }
        }
    }

    public final void advance(long deltaTime) {
        elapsedTime += deltaTime;
    }

    /**
     * The push/pop pair keeps workTransform out of the engine's matrix state for whatever is drawn
     * next. animate receives the sum of all advance calls, cast to int.
     */
    public final void update() {
        GameEngine.pushMatrix();
        mesh.animate((int) elapsedTime);
        GameEngine.renderContext.multiply(workTransform);
        GameEngine.addModel(this);
        GameEngine.popMatrix();
    }

    /**
     * Returns the first clone whose parent is null, meaning it is not attached to a scene.
     * Otherwise it builds a new Mesh over the original's vertex and first index buffer. The
     * Material is duplicated and set on the copied Appearance so each new clone has its own
     * Material object. Clones stay in the list and are reused.
     */
    public final Mesh acquireInstance() {
        for (int i = 0; i < clones.size(); i++) {
            Mesh mesh2 = (Mesh) clones.elementAt(i);
            if (mesh2.getParent() == null) {
                return mesh2;
            }
        }
        Appearance a = (Appearance) mesh.getAppearance(0).duplicate();
        Material m = (Material) a.getMaterial().duplicate();
        a.setMaterial(m);
        Mesh mesh2 = new Mesh(mesh.getVertexBuffer(), mesh.getIndexBuffer(0), a);
        clones.addElement(mesh2);
        return mesh2;
    }

    /**
     * Affects only the master mesh, not its clones.
     */
    public final void setVisible(boolean visible) {
        mesh.setRenderingEnable(visible);
    }
}
