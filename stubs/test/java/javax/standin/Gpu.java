/*
 * Stand-in for the GPU under Robolectric, which has none: the GL10 of the EGL stand-in's context.
 * It takes every call, hands out texture names, answers GL_NO_ERROR, and keeps what a run reads
 * back: frames swapped, the uploaded picture, live textures, the texture filter and pan, and the
 * last draw's texture coordinates.
 * Robolectric loads javax classes outside its sandbox, as it loads the EGL stand-in: in this
 * package the tests see the same one. So it takes no android type either.
 */
package javax.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public final class Gpu implements InvocationHandler {
    //the GPU behind the last context made.
    public static Gpu current;

    public final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    public int framesSwapped;
    public int draws;
    public int uploadedWidth, uploadedHeight, uploadedColor;
    public final Set<Integer> textures = new HashSet<>();
    public float[] drawnTexCoords;
    public int minFilter;
    //the x translation of the texture matrix, which pans the picture.
    public float textureOffsetX;
    private int matrixMode;
    private FloatBuffer texCoordPointer;
    private int lastName;

    //a picture of that size and colour in its centre uploaded to the bound texture.
    public void upload(int width, int height, int color) {
        uploadedWidth = width;
        uploadedHeight = height;
        uploadedColor = color;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        switch (method.getName()) {
            case "glGenTextures":
                for (int i = 0; i < (int)args[0]; i++) {
                    ((int[])args[1])[(int)args[2] + i] = ++lastName;
                    textures.add(lastName);
                }
                break;
            case "glDeleteTextures":
                for (int i = 0; i < (int)args[0]; i++) {
                    textures.remove(((int[])args[1])[(int)args[2] + i]);
                }
                break;
            case "glMatrixMode":
                matrixMode = (int)args[0];
                break;
            case "glTranslatef":
                if (matrixMode == GL10.GL_TEXTURE) {
                    textureOffsetX = (float)args[0];
                }
                break;
            case "glTexParameterx":
                if ((int)args[1] == GL10.GL_TEXTURE_MIN_FILTER) {
                    minFilter = (int)args[2];
                }
                break;
            case "glTexCoordPointer":
                texCoordPointer = (FloatBuffer)args[3];
                break;
            case "glDrawElements":
                draws++;
                drawnTexCoords = new float[texCoordPointer.limit()];
                texCoordPointer.duplicate().get(drawnTexCoords);
                break;
        }
        // Other calls do nothing and int results are 0, so glGetError always reads GL_NO_ERROR,
        // unlike a real GL.
        return method.getReturnType() == int.class ? 0 : null;
    }
}
