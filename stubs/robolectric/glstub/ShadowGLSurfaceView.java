/*
 * Stand-in for the GL device under Robolectric, whose GLSurfaceView never calls its renderer.
 * Between the view's onResume and onPause a thread of its own plays the GL thread: it creates
 * the surface (onSurfaceCreated, then onSurfaceChanged with the landscape display size) and
 * then calls onDrawFrame about 30 times a second. The GL it hands over is a proxy of GL10, GL11
 * and GL11Ext that draws nothing, answers every call with its type's default value and gives
 * out fresh ids from the glGen* calls.
 */
package glstub;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	private static final long FRAME_MS = 33;
	private static final AtomicInteger nextId = new AtomicInteger(1);

	@RealObject
	private GLSurfaceView realView;
	private GLSurfaceView.Renderer renderer;
	private volatile Thread glThread;
	private volatile int frames;

	/** The number of frames drawn since the view was made. */
	public int getFrameCount() {
		return frames;
	}

	@Implementation
	protected void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
	}

	@Implementation
	protected void onResume() {
		if (renderer == null || glThread != null) {
			return;
		}
		Thread t = new Thread(this::run, "GLThread");
		t.setDaemon(true);
		glThread = t;
		t.start();
	}

	/** Stops drawing and waits for the frame in progress; the next onResume creates the surface anew. */
	@Implementation
	protected void onPause() {
		Thread t = glThread;
		glThread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void run() {
		GL10 gl = newGL();
		DisplayMetrics dm = realView.getResources().getDisplayMetrics();
		int w = Math.max(dm.widthPixels, dm.heightPixels);
		int h = Math.min(dm.widthPixels, dm.heightPixels);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, w, h);
		while (glThread == Thread.currentThread()) {
			renderer.onDrawFrame(gl);
			frames++;
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static GL10 newGL() {
		return (GL10) Proxy.newProxyInstance(ShadowGLSurfaceView.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
					if (method.getName().startsWith("glGen") && args != null) {
						int n = (Integer) args[0];
						if (args[1] instanceof int[]) {
							int[] ids = (int[]) args[1];
							for (int i = 0; i < n; i++) {
								ids[(Integer) args[2] + i] = nextId.getAndIncrement();
							}
						} else if (args[1] instanceof IntBuffer) {
							IntBuffer ids = (IntBuffer) args[1];
							for (int i = 0; i < n; i++) {
								ids.put(ids.position() + i, nextId.getAndIncrement());
							}
						}
						return null;
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					} else if (type == String.class) {
						return "";
					} else if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
								: method.getName().equals("equals") ? proxy == args[0] : "GL";
					}
					return null;
				});
	}
}
