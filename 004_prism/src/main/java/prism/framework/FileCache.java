/*
 * Reads a text file into an array of lines and detects its line-ending style. Callers address text
 * by character offset into the file. Such an offset is mapped to a line by subtracting each line's
 * length plus the newline width in turn. loadFile must run first, since the newline width comes
 * from the detected type and the lookups read the stored lines.
 */
package prism.framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import prism.error.PrismException;

/**
 * FileCache loads the file based on its path and parse the file into lines.
 * 
 */
public class FileCache implements IFileCache {

	private String[] content_;

	private int type_;

	public void loadFile(String path) {
		try {
			// The file is read twice: once here to detect line endings, then again line by line.
			this.type_ = type(path);
			BufferedReader in = new BufferedReader(new FileReader(new File(path)));
			String s = null;
			Vector v = new Vector();
			while ( (s = in.readLine()) != null) {
				v.add(s);
			}
			in.close();
			this.content_ = new String[v.size()];
			v.copyInto(this.content_);
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot load file " + path);
		}
	}

	public int type(String path) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(path)));
			char[] buff = new char[256];
			int len = 0;
			boolean uflag = false;
			// The first '\r' seen gives type 2; a character following a '\n' with no '\r' before
			// it gives type 1; otherwise the method throws.
			while ( (len = in.read(buff)) >= 0) {
				for (int i = 0; i < buff.length; i++) {
					if (buff[i] == '\r') {
						in.close();
						return 2;
					}
					if (buff[i] == '\n') {
						uflag = true;
					}
					else if (uflag) {
						in.close();
						return 1;
					}
				}
			}
			throw new PrismException("Can't determine the file type");
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new PrismException(e.getMessage());
		}
	}

	public String getStatement(int start, int len) {
		int r = start;
		String value = "";
		int i = 0;
		for (; i < this.content_.length; i++) {
			int rem = r - this.content_[i].length() - this.getNewlineOffset();
			if (rem >= 0) {
				r = rem;
				continue;
			}
			int total = 0;
			value = this.content_[i];
			try {
				//Merge multiple lines into one if necessary
				while (r + len >= value.length()) {
					value += content_[i + (++total)];
				}
				// The substring covers len+1 characters, from column r through r+len inclusive.
				value = value.substring(r, r + len+1);
			}
			catch (Exception e) {
				//Fall back to the lines merged so far
			}
			break;
		}
		// An empty string comes back when start lies past the last line.
		return value;
	}

	
	public int getNewlineOffset(){
		// Type 2 counts two newline characters per line and type 1 counts one; any other type,
		// including before loadFile has run, throws.
		if (this.type_ == 2){
			return 2;
		}else if(this.type_ == 1){
			return 1;
		}else{
			throw new PrismException("Unrecognized file type");
		}
	}
	
	public String[] getPhrase(int start, int len) {
		return null;
	}

	/**
	 * @see prism.framework.IFileCache#release()
	 */
	public void release() {
		// Only the entries are cleared; the array keeps its length.
		for (int i = 0; this.content_ != null && i < this.content_.length; i++) {
			this.content_[i] = null;
		}
	}

	public int getLineNumber(int start, int len) {
		int r = start;
		String value = "";
		int i = 0;
		for (; i < this.content_.length; i++) {
			int rem = r - this.content_[i].length() - this.getNewlineOffset();
			if (rem >= 0) {
				r = rem;
				continue;
			}
			return i + 1;
			
		}
		return 0;
	}
}
