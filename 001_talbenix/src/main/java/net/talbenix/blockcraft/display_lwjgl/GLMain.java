/*
 * Owns the GLFW window, the OpenGL context and the GL objects, and runs the frame loop. run calls
 * start to create the window and context, then render, which sets up the shader inputs, texture
 * and vertex buffers and loops until the window is asked to close, and then finish, which releases
 * these and the window. Each frame lets GameDisplay advance the game and passes it the mouse
 * movement, then draws twice through display3D: the world with depth testing, then the UI on top
 * without it. Before each draw, GameDisplay refills its shared NIO buffers, and display3D uploads
 * them again into the same GL buffers.
 */
package net.talbenix.blockcraft.display_lwjgl;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.talbenix.blockcraft.amount.Vector;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.Configuration;

public class GLMain {
    private static final String TITLE = "BlockCraft";
    private static final String texturePath = "res/tex.png";
    /**
     * Passed to the shader as the reciprocal 1 / 8 = 0.125.
     */
    private static final int texSize = 8;

    private int width;
    private int height;

    private long window;
    private int VArrayID = 0;
    private int VBufferID = 0;
    private int NBufferID = 0;
    private int TBufferID = 0;
    private int TRBufferID = 0;
    private int IBufferID = 0;
    private int textureID = -1;
    private int samplerID = 0;

    private final GameDisplay display = new GameDisplay(this);

    private int attrib_vertex;
    private int attrib_normal;
    private int attrib_texcoord;
    private int attrib_texcoordRepeat;

    /**
     * Starts true so that the first display3D uploads the projection matrix.
     */
    private boolean resized = true;

    private Matrix4f matProjection;

    private int program = 0;

    /**
     * Cursor position at the previous poll, used to turn absolute positions into per-frame deltas.
     */
    private float mouseBeforeX;
    private float mouseBeforeY;

    private DoubleBuffer mouseX = BufferUtils.createDoubleBuffer(1);
    private DoubleBuffer mouseY = BufferUtils.createDoubleBuffer(1);

    public static void runLoop() {
        new GLMain().run();
    }

    private void run() {
        Configuration.DEBUG.set(true);

        this.start();
        this.render();
        this.finish();

        // Ends the process as soon as the loop has ended and the resources are released.
        System.exit(0);
    }

    private void start() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Not enable GLFW Init");
        }

        GLFW.glfwDefaultWindowHints();
        // Requests an OpenGL 3.2 context; samplers from GL33 are used later.
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        // The window stays hidden until setup is complete, and glfwShowWindow at the end makes it
        // visible.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_SAMPLES, 4);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_MAXIMIZED, GLFW.GLFW_TRUE);

        GLFWVidMode gvm = GLFW.glfwGetVideoMode(GLFW.glfwGetPrimaryMonitor());
        // Initial size is half the primary monitor's video mode, e.g. 1920x1080 gives 960x540.
        width = gvm.width() / 2;
        height = gvm.height() / 2;
        window = GLFW.glfwCreateWindow(width, height, TITLE, 0, 0);
        if (window == 0) throw new RuntimeException("ウィンドウの生成に失敗しました");
        // The framebuffer size callback rebuilds the projection for the new aspect ratio and
        // passes the size on to the game.
        GLFW.glfwSetFramebufferSizeCallback(window,((window, newWidth, newHeight) -> sizeChanged(newWidth, newHeight)));
        // Disabling the cursor hides it and keeps it in the window, so mouse movement arrives as
        // unbounded deltas for the camera.
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        GLFW.glfwMakeContextCurrent(window);
        // A swap interval of 1 waits for one screen refresh on each swap.
        GLFW.glfwSwapInterval(1);
        GLFW.glfwShowWindow(window);
    }

    private void sizeChanged(int width, int height) {
        resized = true;
        this.width = width;
        this.height = height;
        // Aspect ratio is width over height, e.g. 960x540 gives 1.78; the matrix is uploaded by
        // the next display3D because resized is set.
        matProjection = new Matrix4f().perspective(20.0f, (float)width / height, 0.1f, 1500.0f);
        display.sizeChanged(width, height);
    }

    void showPointer(boolean show) {
        // Lets the game show the cursor, e.g. for menus, or hide and capture it again.
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, show ? GLFW.GLFW_CURSOR_NORMAL : GLFW.GLFW_CURSOR_DISABLED);
    }

    private void render() {
        // Must run after glfwMakeContextCurrent in start, because GL calls need capabilities
        // loaded for the current context.
        GL.createCapabilities();
        this.init();

        while (!GLFW.glfwWindowShouldClose(this.window)) {
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            // Game logic runs first so that the draw data filled this frame is drawn in the same
            // frame.
            display.frame();
            this.getMousePos();
            // The world is drawn with depth testing; the UI pass below is drawn without it, so it
            // always lands on top of the world.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            display.setDrawData(true);
            this.display3D();
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            display.setDrawData(false);
            this.display3D();
            GLFW.glfwSwapBuffers(window);
            // Events are polled after the swap, so callbacks fire between frames on this thread.
            GLFW.glfwPollEvents();
        }
    }

    private void init() {
        // Builds the first projection matrix from the start size, because the framebuffer callback
        // only fires on later changes.
        this.sizeChanged(width, height);

        // Seeds the previous cursor position so that the first frame's mouse delta is not measured
        // from zero.
        GLFW.glfwGetCursorPos(window, mouseX, mouseY);
        mouseBeforeX = (float)mouseX.get(0);
        mouseBeforeY = (float)mouseY.get(0);

        GL11.glEnable(GL13.GL_MULTISAMPLE);
        // The viewport is in framebuffer pixels, which can outnumber the window's screen size.
        GLFW.glfwSetWindowSizeCallback(window, (window, newWidth, newHeight) -> {
            int[] fbWidth = new int[1], fbHeight = new int[1];
            GLFW.glfwGetFramebufferSize(window, fbWidth, fbHeight);
            GL11.glViewport(0, 0, fbWidth[0], fbHeight[0]);
        });
        GL11.glClearColor(0.3f, 0.3f, 0.5f, 0.0f);

        GLFW.glfwSetKeyCallback(
                window, (window, key, scancode, action, mode) -> display.keyEvent(key, action));
        GLFW.glfwSetScrollCallback(
                window, (window, xoffset, yoffset) -> display.mouseScroll(yoffset));
        GLFW.glfwSetMouseButtonCallback(
                window, (window, button, action, mode) -> display.mouseAction(button, action));

        // initProgram needs the linked program, and initVBO needs the attribute locations that
        // initProgram looks up, so the order of these calls matters.
        program = ShaderUtils.initShader();
        this.initProgram();
        this.initTexture();
        this.initVBO();
    }

    private void initProgram() {
        // glUniform calls set uniforms on the program in use, so it is bound here and unbound at
        // the end.
        GL20.glUseProgram(program);

        // glGetAttribLocation returns -1 for a name that is not an active input of the shader.
        attrib_vertex = GL20.glGetAttribLocation(program, "vertex");
        attrib_normal = GL20.glGetAttribLocation(program, "normal");
        attrib_texcoord = GL20.glGetAttribLocation(program, "texcoord");
        attrib_texcoordRepeat = GL20.glGetAttribLocation(program, "texcoordRepeat");

        // The sampler uniform reads texture unit 0, the unit display3D activates and binds.
        GL20.glUniform1i(GL20.glGetUniformLocation(program, "texSampler"), 0);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "texSize"), 1.0f / texSize);

        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Light.color"),
                          1.0f, 1.0f, 1.0f);
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Light.intensity"),
                5.0f, 5.0f, 5.0f);

        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateAmbient"),
                0.11f, 0.11f, 0.11f);
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateDiffuse"),
                0.105f, 0.105f, 0.105f);
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateSpecular"),
                0.05f, 0.05f, 0.05f);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "Mtl.Shininess"), 30.0f);

        GL20.glUseProgram(0);
    }

    private void initTexture() {
        IntBuffer widthBuffer = BufferUtils.createIntBuffer(1);
        IntBuffer heightBuffer = BufferUtils.createIntBuffer(1);
        ByteBuffer texBuf = STBImage.stbi_load(
                texturePath, widthBuffer, heightBuffer, BufferUtils.createIntBuffer(1), 4);
        if (texBuf == null) {
            System.err.println("テクスチャが読み込めませんでした");
            // Exits with status 0 when the image cannot be loaded.
            System.exit(0);
        }

        textureID = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
        // Only mip level 0 is uploaded; the sampler's GL_NEAREST minification filter samples no
        // mipmaps, so level 0 alone is enough.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, widthBuffer.get(0), heightBuffer.get(0), 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, texBuf);

        // The pixels are freed once glTexImage2D has copied them to GL.
        STBImage.stbi_image_free(texBuf);

        // The sampler object holds the filtering and wrap state; when bound to unit 0 it takes the
        // place of the texture's own parameters.
        samplerID = GL33.glGenSamplers();

        GL33.glSamplerParameteri(samplerID, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL33.glSamplerParameteri(samplerID, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // GL_REPEAT wraps coordinates outside 0..1, so texture coordinates larger than 1 repeat
        // the image.
        GL33.glSamplerParameteri(samplerID, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL33.glSamplerParameteri(samplerID, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
    }

    private void initVBO() {
        VArrayID = GL30.glGenVertexArrays();
        // The VAO is bound first so that the attribute pointers below are stored in it.
        GL30.glBindVertexArray(VArrayID);

        VBufferID = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, VBufferID);
        // The LWJGL overload uploads the buffer's remaining elements; display3D specifies the
        // storage again with each pass's data.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getVertexBuffer(), GL15.GL_DYNAMIC_DRAW);
        // The pointer refers to whichever buffer is bound to GL_ARRAY_BUFFER at this call, so each
        // pointer follows its own bind.
        GL20.glVertexAttribPointer(attrib_vertex, 3, GL11.GL_FLOAT, false, 0, 0);

        NBufferID = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, NBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getNormalBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL20.glVertexAttribPointer(attrib_normal, 3, GL11.GL_FLOAT, false, 0, 0);

        TBufferID = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, TBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getTexCoordBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL20.glVertexAttribPointer(attrib_texcoord, 2, GL11.GL_FLOAT, false, 0, 0);

        TRBufferID = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, TRBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getTexCoordRepeatBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL20.glVertexAttribPointer(attrib_texcoordRepeat, 2, GL11.GL_FLOAT, false, 0, 0);

        IBufferID = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, IBufferID);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, display.getIndexBuffer(), GL15.GL_DYNAMIC_DRAW);

        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // The element buffer is unbound while the VAO is still bound, so display3D binds IBufferID
        // again before each draw.
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);

        GL30.glBindVertexArray(0);
    }

    private void display3D() {
        GL20.glUseProgram(program);

        // Unit 0 matches the texSampler uniform set in initProgram.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
        GL33.glBindSampler(0, samplerID);

        // The model-view matrix changes between the world and UI passes, so it is uploaded on
        // every call.
        GL20.glUniformMatrix4fv(
                GL20.glGetUniformLocation(program, "mat_modelview"),
                false,
                display.getModelView());

        // The projection is uploaded only after a size change; uniform values persist in the
        // program, so both passes then use it.
        if (resized) {
            FloatBuffer projectionBuffer = BufferUtils.createFloatBuffer(16);
            GL20.glUniformMatrix4fv(
                    GL20.glGetUniformLocation(program, "mat_projection"),
                    false,
                    matProjection.get(projectionBuffer));
            resized = false;
        }

        Vector vec = display.getLightPos();
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "Light.position"),
                (float) vec.getX(), (float) vec.getY(), (float) -vec.getZ());

        vec = display.getCameraPos();
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "CameraPos"),
                (float)vec.getX(), (float)vec.getY(), (float)-vec.getZ());

        // Vertex attribute enable state belongs to the VAO, so the VAO is bound before the arrays
        // are enabled.
        GL30.glBindVertexArray(VArrayID);
        GL20.glEnableVertexAttribArray(attrib_vertex);
        GL20.glEnableVertexAttribArray(attrib_normal);
        GL20.glEnableVertexAttribArray(attrib_texcoord);
        GL20.glEnableVertexAttribArray(attrib_texcoordRepeat);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, VBufferID);
        // GameDisplay.setDrawData has just refilled and flipped these buffers for this pass, so
        // each upload carries exactly the current data.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getVertexBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, NBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getNormalBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, TBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getTexCoordBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, TRBufferID);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, display.getTexCoordRepeatBuffer(), GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, IBufferID);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, display.getIndexBuffer(), GL15.GL_DYNAMIC_DRAW);
        // Draws getIndexNum indices as 32-bit unsigned ints from offset 0 of the element buffer; a
        // count of 0 draws nothing.
        GL11.glDrawElements(GL11.GL_TRIANGLES, display.getIndexNum(), GL11.GL_UNSIGNED_INT, 0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        GL20.glDisableVertexAttribArray(attrib_vertex);
        GL20.glDisableVertexAttribArray(attrib_normal);
        GL20.glDisableVertexAttribArray(attrib_texcoord);
        GL20.glDisableVertexAttribArray(attrib_texcoordRepeat);
        GL30.glBindVertexArray(0);

        GL33.glBindSampler(0, 0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL20.glUseProgram(0);
    }

    private void getMousePos() {
        GLFW.glfwGetCursorPos(window, mouseX, mouseY);
        // Passes the movement since the previous frame in pixels, positive x to the right and
        // positive y downward.
        display.mouseMove((float)(mouseX.get(0) - mouseBeforeX), (float)(mouseY.get(0) - mouseBeforeY));
        mouseBeforeX = (float)mouseX.get(0);
        mouseBeforeY = (float)mouseY.get(0);
    }

    private void finish() {
        GL20.glDisableVertexAttribArray(attrib_vertex);
        GL20.glDisableVertexAttribArray(attrib_normal);
        GL20.glDisableVertexAttribArray(attrib_texcoord);
        GL20.glDisableVertexAttribArray(attrib_texcoordRepeat);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        GL15.glDeleteBuffers(VBufferID);
        GL15.glDeleteBuffers(NBufferID);
        GL15.glDeleteBuffers(TBufferID);
        GL15.glDeleteBuffers(TRBufferID);
        GL15.glDeleteBuffers(IBufferID);
        GL20.glDeleteProgram(program);
        GL30.glBindVertexArray(0);
        // The VAO is unbound before it is deleted.
        GL30.glDeleteVertexArrays(VArrayID);

        // Callbacks are released before the window is destroyed and GLFW is terminated.
        Callbacks.glfwFreeCallbacks(window);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
