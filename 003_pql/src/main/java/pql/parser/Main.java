/*
 * Parses the file nested.pql from the working directory and prints the resulting syntax tree as a
 * list, after installing a PrismWorld as Prism's current world.
 */
package pql.parser;

import antlr.collections.AST;

import java.io.File;
import java.io.FileInputStream;

import prism.Prism;
import prism.framework.index.PrismWorld;
import prism.framework.index.SingleNameSpace;

class Main {
	public static void main(String[] args) {
		try {

			PQLLexer lexer = new PQLLexer(new FileInputStream(
					new File("nested.pql")));
			File f = new File("c:/wasindex/wasindex1");
			// A regular file at the path is loaded as one name space and made the world's current
			// space; any other path is handed to world.init.
			if (f.isFile()) {
				
				SingleNameSpace space = SingleNameSpace.initialize(
						f.getAbsolutePath());
				PrismWorld world = new PrismWorld();
				world.storeSpace(space);
				Prism.getInstance().setCurrentWorld(world);
				world.setCurrentSpace(space);
			} else {
				PrismWorld world = new PrismWorld();
				world.init(f.getAbsolutePath());
				Prism.getInstance().setCurrentWorld(world);
			}
			PQLParser parser = new PQLParser(lexer);
			// The parser gets a fresh SymbolTable before program() runs.
			parser.symboltable_ = new SymbolTable();
			parser.program();
			AST ast = parser.getAST();
			System.out.println(ast.toStringList());
		} catch (Exception e) {
			System.err.println("exception: " + e);
			e.printStackTrace();
		}
	}
}
