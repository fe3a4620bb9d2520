/*
 * Starts the launcher with the Java command from the first argument, or "java" if there is none.
 * The file also provides UTF-8 file helpers: loadFile returns null for a missing file and joins
 * the lines with no separator between them, while writeFile overwrites the file. Both print I/O
 * errors instead of throwing them.
 */
package net.talbenix.blockcraft.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Main {
	public static void main(String[] args){
		if(args.length > 0){
			new Launcher(args[0]).show();
		}else{
			new Launcher("java").show();
		}
	}

	static String loadFile(String name){
		String s = "";
		File file = new File(name);
		if(!file.exists()) return null;
		try(BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))){
			String stemp = br.readLine();
			while(stemp != null){
		        s += stemp;
		        stemp = br.readLine();
		    }
		}catch(IOException e){
		    e.printStackTrace();
		}
		return s;
	}

	static void writeFile(File file, String value){
		try{
			try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))){
				bw.write(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
