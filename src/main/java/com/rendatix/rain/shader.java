/*
 * Builds one program. compile reads a raw resource as one string and compiles it as the given
 * shader type. Both shaders are attached and the attribute locations bound before linking, since a
 * binding takes effect only at link time; callers can then use indices 0 and 1 without asking.
 * Compile and link failures are only logged, and prog_id is kept either way.
 */
package com.rendatix.rain;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.util.Scanner;

/**
 * GLSL program from the raw resources name_vs and name_fr. Attribute 0 is aPosition, 1 is
 * aTextureCoord.
 */
public class shader {
	public int prog_id;

	public shader(String name, Context cnx) {
		prog_id = GLES20.glCreateProgram();
		GLES20.glAttachShader(prog_id, compile(GLES20.GL_VERTEX_SHADER, name + "_vs", cnx));
		GLES20.glAttachShader(prog_id, compile(GLES20.GL_FRAGMENT_SHADER, name + "_fr", cnx));
		GLES20.glBindAttribLocation(prog_id, 0, "aPosition");
		GLES20.glBindAttribLocation(prog_id, 1, "aTextureCoord");
		GLES20.glLinkProgram(prog_id);
		int[] status = new int[1];
		GLES20.glGetProgramiv(prog_id, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0)
			Log.e("entegra", name + ": " + GLES20.glGetProgramInfoLog(prog_id));
	}

	private static int compile(int type, String rawName, Context cnx) {
		// Found by name as SZImage finds its pictures.
		int res_id = cnx.getResources().getIdentifier(cnx.getPackageName() + ":raw/" + rawName, null, null);
		String source;
		try (Scanner in = new Scanner(cnx.getResources().openRawResource(res_id), "UTF-8")) {
			// \A matches only at the start of the input, so the single token is the whole file.
			source = in.useDelimiter("\\A").next();
		}
		int id = GLES20.glCreateShader(type);
		GLES20.glShaderSource(id, source);
		GLES20.glCompileShader(id);
		int[] status = new int[1];
		GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			Log.e("entegra", rawName + ": " + GLES20.glGetShaderInfoLog(id));
		// The shader is returned even if it failed to compile; the link then fails and is logged
		// as well.
		return id;
	}
}
