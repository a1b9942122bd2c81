package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Motor grafico de la aplicacion
 */
public final class GameEngine {
	// objeto de renderizado
	private static Graphics3D graphics3D;
	// luz que alumbra la escena
	private static Light light;
	private static Transform lightTransform;
	// controla el modo de proyeccion de la camara
	private static Camera camera;
	// objeto que se renderiza primeramente establece los colores de fondo
	private static Background background;
	// contenedor de todos los objetos a renderizar
	public static World world;
	// surface en donde que se guarda el estado actual del escenario
	public static Image frameImage; 
	public static Graphics frameGraphics;
	// matriz que determina la posicion, escala y orientacion de los objetos
	public static Matrix4 renderContext;
	
	// personaje del juego
	private static AnimatedModel currentModel;
	
	private static Camera2 currentCamera;
	
	private static int viewWidth, viewHeight;

	// identifica si se inicializo o no este objeto
	public static boolean initialized;
	
	public static final Transform identity;

	public static void setCamera(Camera2 view)
	{
		currentCamera = view;
		view.applyProjection();
	}

	public static Camera2 getCamera()
	{
		return currentCamera;
	}

	public static void setCameraProjection(int near, int far, int angle)
	{
		// Angle uses 4096 units per full turn and near is fixed point with 4096 as 1.0, while far
		// is passed unscaled. For example, angle 512 gives 45 degrees and near 410 gives about
		// 0.1. This needs initialize first for the camera and the view size.
		camera.setPerspective(
			angle * 360.0f / 4096.0f,
			(float)viewWidth / (float)viewHeight,
			near / 4096.0f,
			far);
	}

	public static void setModel(AnimatedModel model)
	{
		currentModel = model;
		
		if(currentModel!=null)
		{
			// The model neither tests nor writes depth, so world meshes drawn after it in render
			// are never hidden by it.
			currentModel.mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(false);
			currentModel.mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
		}
	}

	public static void initialize(int width, int height)
	{
		if(initialized)
		{
			System.out.println("GameEngine already initialized");
			return;
		}

		viewWidth = width;
		viewHeight = height;

		// Context
		renderContext = new Matrix4();

		// Graficador de la escena
		graphics3D = Graphics3D.getInstance();
		graphics3D.setViewport(0,0,width,height);
		
		// ----------------------------
		// Luz basica que alumbra la escena
		light = new Light();
		light.setMode(Light.AMBIENT);
		light.setIntensity(5.0f);
		lightTransform = new Transform();
		graphics3D.addLight(light,lightTransform);

		// ----------------------------
		// camara conectada al view frustum
		camera = new Camera();
		graphics3D.setCamera(camera, new Transform());

		// ----------------------------
		// set the default background color and keep the depth clear enabled
		background = new Background();
		// With colour clearing off, clear only resets depth and the previous image in the target
		// stays as the backdrop; the colour below applies only once clearing is enabled.
		background.setColorClearEnable(false); // true to clear each frame
		background.setDepthClearEnable(true);
		
		final int backgroundColor = 0xffa0a0a0;
		background.setColor(backgroundColor);

		// ----------------------------
		// Creating the World
		world = new World();
		
		initialized = true;

		frameImage = Image.createImage(width, height);

	    frameGraphics = frameImage.getGraphics();

	    // binding the frameImage
		graphics3D.bindTarget(
			frameImage.getGraphics()
		);
	}

	/**
	 * Rebuilds the context from the current camera or identity, empties the world and discards
	 * saved matrices, so pushes made before this call must not be popped after it.
	 */
	public static void resetWorld()
	{
		// Matriz inicial de transformacion (aplicar la transformacion del participante)
		if(currentCamera!=null)
		{
			currentCamera.applyTransform();
		}
		else
		{
			renderContext.setIdentity();
		}
		
		// estado inicial del mundo sin modelos
		while(world.getChildCount() > 0)
		{
			// Always taking index 0 works because the remaining children shift down after each
			// removal.
			world.removeChild(world.getChild(0));
		}

		// reset a imaginary stack that counts the pushs and pops
		stackDepth = 0;
	}
	
	public static void render(boolean frame)
	{
		if (frame == true)
		{
			// A target must be released before another is bound, and initialize leaves one bound.
			graphics3D.releaseTarget();
		    graphics3D.bindTarget(frameGraphics);
		}
		
		// Clearing
		graphics3D.clear(background);

		// Renderizando el modelo
	    renderModel();
	    
		// Rendering all the meshes except the model
		graphics3D.render(world, identity);
	}
	
	public static void paint(Graphics g)
	{
		render(false);
	}

	/**
	 * Agrega el modelo a la escena
	 * @param model
	 */
	public static void addModel(AnimatedModel model)
	{
		// si no posee malla saltea el modelo
		if(model.mesh==null)
		{
			return;
		}
		
		// convertir la matriz4 a una transformacion
		// transformacion final a dibujar...
		modelTransform.set(renderContext.elements);
		modelTransform.postRotate(90, 1, 0, 0);
		modelTransform.postScale(0.0243f, 0.0243f, 0.0243f);
		
		// cargar la transformacion en el modelo seleccionado
		javax.microedition.m3g.Node newInstance = model.acquireInstance();
		((Transformable)model.mesh).getTransform(tempTransform);
		
		// Post-multiplying makes the mesh's own transform act first on its vertices, then the
		// scale, the X rotation and the context.
		modelTransform.postMultiply(tempTransform);
		newInstance.setTransform(modelTransform);
		
		// adiciona el modelo con su transformacion a la escena
		world.addChild(newInstance);
	}
	
	public static void setLightEnabled(boolean enable)
	{
		graphics3D.setLight(0, enable ? light : null, enable ? lightTransform : null);
	}

	private static void renderModel()
	{
		if(currentModel==null)
		{
			return;
		}

		// Desplazar la posicion del modelo
		int saveX = renderContext.getElement(3);
		int saveY = renderContext.getElement(7);
		int saveZ = renderContext.getElement(11);

		// Only the translation (elements 3, 7, 11 of the row-major matrix) becomes (0, -2000, 0),
		// so the model keeps the view orientation at a fixed offset; the saved values are put back
		// after drawing.
		renderContext.setElement(3, 0);
		renderContext.setElement(7, -2000);
		renderContext.setElement(11, 0);

		sceneTransform.set(renderContext.elements);
			
		graphics3D.render(currentModel.mesh, sceneTransform);

		renderContext.setElement(3, saveX);
		renderContext.setElement(7, saveY);
		renderContext.setElement(11, saveZ);

		// camera debe ser actualizada...
		if(currentCamera!=null)
		{
			currentCamera.applyProjection();
		}
	}

	
	/////////////////////////////////////////////////////////////////////////////
	// Matrizes:
	private static float[][] matrixStack = new float[][]{
			new float[16],
			new float[16],
			new float[16],
			new float[16],
	};
	private static int stackDepth = 0;
	public static Transform modelTransform;
	public static Transform tempTransform;
	private static final Transform sceneTransform = new Transform();
	public static void pushMatrix()
	{
		if(stackDepth < matrixStack.length)
		{
			// Only four levels fit; a push beyond that is dropped, so its matching pop restores an
			// earlier level instead.
			System.arraycopy(renderContext.elements, 0, matrixStack[stackDepth++], 0, 16);
		}
		else
		{
			System.out.println("No caben mas matrices en la pilaaa!!!");
		}
	}
	
	public static void popMatrix()
	{
		if(stackDepth > 0) // tiene al menos 1 elemento
		{
			// Hay que copiar los datos a la matriz que está en uso
			System.arraycopy(matrixStack[--stackDepth], 0, renderContext.elements, 0, 16);
		}
		else
		{
			// An unmatched pop only logs and leaves renderContext as it is.
			System.out.println("No hacer un pop sin hacer un push");
		}
	}
	
	static // seccion estática
	{
		identity = new Transform();
		modelTransform = new Transform();
		tempTransform = new Transform();
	}
}
