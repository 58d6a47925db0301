package pam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * The fixture index, built once by the indexer stand-in from src/test/resources/fixture, and a
 * runner that captures what a main prints.
 */
class Fixture {
	private static String repo;

	static synchronized String repo() throws Exception {
		if (repo == null) {
			File dir = Files.createTempDirectory("pam").toFile();
			dir.deleteOnExit();
			File list = new File(dir, "sources.lst");
			FileWriter w = new FileWriter(list);
			File[] sources = new File("src/test/resources/fixture/shop").listFiles();
			for (int i = 0; i < sources.length; i++)
				w.write(sources[i].getAbsolutePath() + "\n");
			w.close();
			prismajc.Main.main(new String[] { "-classpath", "", "@" + list, "-prismdirectory", dir.getPath(),
					"-prismname", "shop.prism" });
			list.delete();
			repo = new File(dir, "shop.prism").getPath();
			new File(repo).deleteOnExit();
		}
		return repo;
	}

	/**
	 * Runs pam.MAIN with the arguments and returns what it printed.
	 */
	static String run(String main, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			Class.forName("pam." + main).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
			prism.framework.Util.verbose = false;
		}
		return b.toString().replace("\r", "");
	}

	static void copy(String from, File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(new File(from).toPath(), to.toPath());
	}

	/**
	 * Deletes the file, then each parent up to stop that is left empty.
	 */
	static void remove(File f, File stop) {
		while (f != null && !f.equals(stop) && f.delete())
			f = f.getParentFile();
	}
}
