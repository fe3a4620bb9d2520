/*
 * Compiles the vertex and fragment shader sources, read as class resources, and links them into
 * one OpenGL program, whose id is returned; initShader is the only entry point, and the GL20 calls
 * need a current GL context. makeProgram calls createShader once per stage, attaches both shaders,
 * links them and checks the link status. Any compile or link failure prints a message and ends the
 * process with status 1, so a returned id has passed both checks.
 */
package net.talbenix.blockcraft.display_lwjgl;

import java.nio.IntBuffer;

import net.talbenix.blockcraft.system.Game;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

class ShaderUtils {

	static int initShader() {
			return new ShaderUtils().makeProgram();
	}

	private static final String shaderVPath = "vertex_shader.vert";
	private static final String shaderFPath = "fragment_shader.frag";

	private int makeProgram() {
		int vertexShader = createShader(shaderVPath, GL20.GL_VERTEX_SHADER);
		int fragmentShader = createShader(shaderFPath, GL20.GL_FRAGMENT_SHADER);
		//シェーダプログラムの作成
		int shaderProgram = GL20.glCreateProgram();

		GL20.glAttachShader(shaderProgram, vertexShader);
		GL20.glAttachShader(shaderProgram, fragmentShader);

		// Deleting here only flags the shaders for deletion; they stay alive while attached, so
		// the link that follows still sees them.
		GL20.glDeleteShader(vertexShader);    //リンク後はシェーダオブジェクトは不要
		GL20.glDeleteShader(fragmentShader);  //リンク後はシェーダオブジェクトは不要

		GL20.glLinkProgram(shaderProgram);    //リンク

		//リンクに成功しているかどうかの確認
		IntBuffer linkSuccess = BufferUtils.createIntBuffer(1);
		GL20.glGetProgramiv(shaderProgram, GL20.GL_LINK_STATUS, linkSuccess);
		if(linkSuccess.get(0) != GL11.GL_TRUE) {
   	     	System.out.println("ShaderProgramのリンクに失敗しました");
        	System.exit(1);
    	}
    	return shaderProgram;
	}

	private int createShader(String fileName, int type) {
		int shaderId = GL20.glCreateShader(type);
		String shaderSource = Game.loadFromStream(this.getClass().getResourceAsStream(fileName));
		GL20.glShaderSource(shaderId, shaderSource);
		GL20.glCompileShader(shaderId);

		IntBuffer compileSuccess = BufferUtils.createIntBuffer(1);
        GL20.glGetShaderiv(shaderId, GL20.GL_COMPILE_STATUS, compileSuccess);   //コンパイルに成功しているかどうかの確認
        if (compileSuccess.get(0) != GL11.GL_TRUE) {
            System.out.println(fileName + "のコンパイルに失敗しました : " + GL20.glGetShaderInfoLog(shaderId));
            System.exit(1);
        }

        return shaderId;
	} 
}
