/*
 * Stand-in for the indexer (a modified AspectJ compiler) that can't be had. It takes the command
 * line that the plug-in gives that indexer,
 *   ajc -classpath CP @LISTFILE -prismdirectory DIR -prismname NAME.prism
 * parses the listed Java files with Eclipse JDT, bindings resolved against CP, the JDK and the
 * listed files, records their types, fields, methods, calls, field references and branches with
 * the project's index classes and persists the space, named NAME, to DIR/NAME.prism.
 * Errors go to stderr as "[error] ..." and then no file is written; nothing goes to stdout.
 */
package prismajc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.FileASTRequestor;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchExpression;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

import prism.framework.footprint.AbsLocation;
import prism.framework.index.ControlBlock;
import prism.framework.index.DU;
import prism.framework.index.JDU;
import prism.framework.index.JMethod;
import prism.framework.index.OODU;
import prism.framework.index.SentMessage;
import prism.framework.index.SingleNameSpace;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

public class Main extends ASTVisitor {

	private SingleNameSpace space_;
	private String file_;

	/** the type, its binding and the method being indexed; no method outside method bodies */
	private JDU du_;
	private ITypeBinding type_;
	private JMethod m_;
	private Stack context_ = new Stack();

	/** the branches whose condition is the key, and the first call or field reference met in it */
	private Hashtable branches_ = new Hashtable();
	private SentMessage cond_;
	private boolean capture_;
	private Stack conditions_ = new Stack();

	/**
	 * field references, added once every type is in: declaring type, field name, location,
	 * referencing type, reference
	 */
	private Vector usages_ = new Vector();

	private boolean failed_;

	public Main(SingleNameSpace space) {
		space_ = space;
	}

	/**
	 * ajc reads an @ argument file as further arguments, options included. This stub instead takes
	 * each non-blank line of that file as a source path, and it also takes any argument other than
	 * its three options as a source path.
	 */
	public static void main(String[] args) throws IOException {
		String classpath = "";
		String dir = ".";
		String name = "default";
		Vector files = new Vector();
		Main indexer = new Main(new SingleNameSpace());
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-classpath") && i + 1 < args.length)
				classpath = args[++i];
			else if (args[i].equals("-prismdirectory") && i + 1 < args.length)
				dir = args[++i];
			else if (args[i].equals("-prismname") && i + 1 < args.length)
				name = args[++i];
			else if (args[i].startsWith("@")) {
				File list = new File(args[i].substring(1));
				if (!list.isFile()) {
					indexer.error("file not found: " + list);
					continue;
				}
				BufferedReader in = new BufferedReader(new FileReader(list));
				String line;
				while ((line = in.readLine()) != null)
					if (line.trim().length() > 0)
						files.add(line.trim());
				in.close();
			}
			else
				files.add(args[i]);
		}
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++) {
			File f = new File((String) files.get(i));
			if (!f.isFile())
				indexer.error("file not found: " + f);
			paths[i] = f.getAbsolutePath();
		}
		if (indexer.failed_)
			System.exit(1);

		Vector entries = new Vector();
		StringTokenizer st = new StringTokenizer(classpath.replace("\"", ""), File.pathSeparator);
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			if (new File(entry).exists())
				entries.add(entry);
		}
		// Sources are parsed as plain Java by JDT, so aspect syntax that ajc compiles gives errors
		// here. Unlike ajc, this stub writes no class files, only the .prism file.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		parser.setCompilerOptions(options);
		parser.setResolveBindings(true);
		parser.setEnvironment((String[]) entries.toArray(new String[entries.size()]), null, null, true);
		parser.createASTs(paths, null, new String[0], indexer.new Requestor(), null);
		if (indexer.failed_)
			System.exit(1);

		if (name.endsWith(".prism"))
			name = name.substring(0, name.length() - ".prism".length());
		indexer.addUsages();
		indexer.space_.setName(name);
		indexer.space_.setPhysicalLocation(dir);
		// persist prints its own failures and goes on, so they are caught here
		File out = new File(dir, name + ".prism");
		out.delete();
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(trace, true));
		indexer.space_.persist();
		System.setErr(err);
		if (trace.size() > 0 || !out.isFile()) {
			err.print(trace);
			out.delete();
			indexer.error("could not write " + out);
			System.exit(1);
		}
	}

	private class Requestor extends FileASTRequestor {
		public void acceptAST(String path, CompilationUnit cu) {
			IProblem[] problems = cu.getProblems();
			for (int i = 0; i < problems.length; i++)
				if (problems[i].isError())
					error(path + ":" + problems[i].getSourceLineNumber() + ": " + problems[i].getMessage());
			if (failed_)
				return;
			file_ = path;
			try {
				cu.accept(Main.this);
			}
			catch (RuntimeException e) {
				error(path + ": " + e);
			}
		}
	}

	private void error(String message) {
		System.err.println("[error] " + message);
		failed_ = true;
	}

	/**
	 * a reference to a field of an indexed type is a usage on its declaring type; one to a field
	 * outside the index goes to the referencing type's field reference standing for that field:
	 * a method named like the field, of its type, in the field's declaring type
	 */
	private void addUsages() {
		Hashtable standins = new Hashtable();
		for (int i = 0; i < usages_.size(); i++) {
			Object[] u = (Object[]) usages_.get(i);
			DU du = space_.lookUp((String) u[0]);
			Variable v = du instanceof OODU ? ((OODU) du).getFieldByName((String) u[1]) : null;
			if (v != null) {
				((OODU) du).addUsage(v, (AbsLocation) u[2]);
				continue;
			}
			JDU from = (JDU) u[3];
			SentMessage s = (SentMessage) u[4];
			String key = from.fullName() + " " + u[0] + "." + u[1];
			JMethod field = (JMethod) standins.get(key);
			if (field == null) {
				field = new JMethod();
				field.Name((String) u[1]);
				field.setReturnType(s.getReturnType());
				field.setScope(du != null ? du : space_.makeForeignDU((String) u[0]));
				from.addFieldReference(field);
				standins.put(key, field);
			}
			field.addFieldRef(s);
		}
	}

	/**
	 * the indexed name of a type: fully qualified, $ for nested types, T[] for arrays, erased
	 */
	static String typeName(ITypeBinding t) {
		if (t == null)
			return "java.lang.Object";
		if (t.isNullType())
			return "null";
		if (t.isArray()) {
			String s = typeName(t.getElementType());
			for (int i = 0; i < t.getDimensions(); i++)
				s += "[]";
			return s;
		}
		if (t.isWildcardType())
			return typeName(t.isUpperbound() ? t.getBound() : null);
		t = t.getErasure();
		if (t.isPrimitive())
			return t.getName();
		return t.getBinaryName() != null ? t.getBinaryName() : t.getQualifiedName();
	}

	static int end(ASTNode n) {
		return n.getStartPosition() + n.getLength();
	}

	private void push() {
		context_.push(new Object[] {du_, type_, m_});
	}

	private void pop() {
		Object[] c = (Object[]) context_.pop();
		du_ = (JDU) c[0];
		type_ = (ITypeBinding) c[1];
		m_ = (JMethod) c[2];
	}

	/**
	 * a type: its DU and its supertypes
	 */
	private void enterType(ITypeBinding b, ASTNode decl, ASTNode name) {
		String full = typeName(b);
		String pkg = b.getPackage() == null ? "" : b.getPackage().getName();
		String simple = full.substring(pkg.length() == 0 ? 0 : pkg.length() + 1);
		int kind = b.isInterface() ? JDU.INTERFACE : JDU.CLASS;
		JDU du = du_ == null ? new JDU(pkg, simple, file_, space_, kind) : new JDU(pkg, simple, file_, space_, kind, du_);
		du.setScope(du_ == null ? (SourceElement) space_ : du_);
		du.setLocation(new AbsLocation(du.getScope(), du, name.getStartPosition(), end(decl)));
		space_.addDU(full, du);
		if (b.getSuperclass() != null)
			space_.setExtends(full, typeName(b.getSuperclass()));
		ITypeBinding[] is = b.getInterfaces();
		for (int i = 0; i < is.length; i++)
			space_.setExtends(full, typeName(is[i]));
		push();
		du_ = du;
		type_ = b;
		m_ = null;
	}

	/**
	 * the implicit constructor of a type that declares none
	 */
	private void implicit(String name, Vector params, List body, ASTNode at, ASTNode decl) {
		for (Iterator it = body.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof MethodDeclaration && ((MethodDeclaration) o).isConstructor())
				return;
		}
		method(name, du_.fullName(), params, true, at.getStartPosition(), end(decl));
	}

	private JMethod method(String name, String ret, Vector params, boolean ctor, int start, int end) {
		JMethod m = new JMethod();
		m.Name(name);
		m.setReturnType(ret);
		for (int i = 0; i < params.size(); i++)
			m.addOneParameter((String) params.get(i));
		m.setScope(du_);
		du_.addOneMethod(m);
		if (ctor)
			du_.addAConstructor(m);
		m.setLocation(new AbsLocation(du_, m, start, end));
		return m;
	}

	public boolean visit(TypeDeclaration n) {
		enterType(n.resolveBinding(), n, n.getName());
		if (!n.isInterface())
			implicit("iinit", new Vector(), n.bodyDeclarations(), n.getName(), n);
		return true;
	}

	public boolean visit(EnumDeclaration n) {
		enterType(n.resolveBinding(), n, n.getName());
		implicit("iinit", new Vector(), n.bodyDeclarations(), n.getName(), n);
		return true;
	}

	public boolean visit(AnnotationTypeDeclaration n) {
		enterType(n.resolveBinding(), n, n.getName());
		return true;
	}

	/**
	 * a record: its components are fields, its implicit constructor takes them
	 */
	public boolean visit(RecordDeclaration n) {
		enterType(n.resolveBinding(), n, n.getName());
		Vector params = new Vector();
		for (Iterator it = n.recordComponents().iterator(); it.hasNext();) {
			SingleVariableDeclaration c = (SingleVariableDeclaration) it.next();
			String type = typeName(c.resolveBinding().getType());
			field(c.getName(), type, c);
			params.add(type);
		}
		implicit("einit", params, n.bodyDeclarations(), n.getName(), n);
		return true;
	}

	/**
	 * an anonymous class: its implicit constructor takes the arguments of its creation
	 */
	public boolean visit(AnonymousClassDeclaration n) {
		ASTNode p = n.getParent();
		List args = p instanceof ClassInstanceCreation ? ((ClassInstanceCreation) p).arguments() : ((EnumConstantDeclaration) p).arguments();
		ASTNode at = p instanceof ClassInstanceCreation ? (ASTNode) ((ClassInstanceCreation) p).getType() : ((EnumConstantDeclaration) p).getName();
		enterType(n.resolveBinding(), n, at);
		Vector params = new Vector();
		for (int i = 0; i < args.size(); i++)
			params.add(typeName(((Expression) args.get(i)).resolveTypeBinding()));
		implicit("iinit", params, n.bodyDeclarations(), at, n);
		return true;
	}

	public void endVisit(TypeDeclaration n) {
		pop();
	}

	public void endVisit(EnumDeclaration n) {
		pop();
	}

	public void endVisit(AnnotationTypeDeclaration n) {
		pop();
	}

	public void endVisit(RecordDeclaration n) {
		pop();
	}

	public void endVisit(AnonymousClassDeclaration n) {
		pop();
	}

	public boolean visit(MethodDeclaration n) {
		IMethodBinding b = n.resolveBinding();
		Vector params = new Vector();
		ITypeBinding[] ps = b.getParameterTypes();
		for (int i = 0; i < ps.length; i++)
			params.add(typeName(ps[i]));
		push();
		if (n.isConstructor())
			m_ = method("einit", du_.fullName(), params, true, n.getName().getStartPosition(), end(n));
		else
			m_ = method(n.getName().getIdentifier(), typeName(b.getReturnType()), params, false, n.getName().getStartPosition(), end(n));
		return true;
	}

	public void endVisit(MethodDeclaration n) {
		pop();
	}

	public boolean visit(FieldDeclaration n) {
		for (Iterator it = n.fragments().iterator(); it.hasNext();) {
			VariableDeclarationFragment f = (VariableDeclarationFragment) it.next();
			field(f.getName(), typeName(f.resolveBinding().getType()), f);
		}
		return true;
	}

	public boolean visit(EnumConstantDeclaration n) {
		field(n.getName(), du_.fullName(), n);
		return true;
	}

	private void field(SimpleName name, String type, ASTNode decl) {
		Variable v = new Variable();
		v.setVarName(name.getIdentifier());
		v.setVarType(type);
		v.setScope(du_);
		v.setLocation(new AbsLocation(du_, v, name.getStartPosition(), end(decl)));
		du_.addAClassVar(v);
	}

	/**
	 * a call or an instance creation in the method being indexed; none outside method bodies
	 */
	private void call(String name, ITypeBinding receiver, List args, String ret, int start, ASTNode n) {
		if (m_ == null)
			return;
		SentMessage s = new SentMessage();
		s.setMsgName(name);
		s.setReceiverName(typeName(receiver));
		for (int i = 0; i < args.size(); i++)
			s.setArgType(typeName(((Expression) args.get(i)).resolveTypeBinding()));
		s.setReturnType(ret);
		s.setScope(m_);
		s.setLocation(new AbsLocation(m_, s, start, end(n)));
		m_.addSentMessage(s);
		if (capture_ && cond_ == null)
			cond_ = s;
	}

	/**
	 * the receiver of an unqualified call: this type or the enclosing type that has the method
	 */
	private ITypeBinding implicitReceiver(IMethodBinding b) {
		if (!Modifier.isStatic(b.getModifiers()))
			for (ITypeBinding t = type_; t != null; t = t.getDeclaringClass())
				if (inherits(t, b.getDeclaringClass()))
					return t;
		return b.getDeclaringClass();
	}

	private static boolean inherits(ITypeBinding t, ITypeBinding d) {
		if (t == null)
			return false;
		if (t.getErasure().isEqualTo(d.getErasure()))
			return true;
		ITypeBinding[] is = t.getInterfaces();
		for (int i = 0; i < is.length; i++)
			if (inherits(is[i], d))
				return true;
		return inherits(t.getSuperclass(), d);
	}

	public boolean visit(MethodInvocation n) {
		IMethodBinding b = n.resolveMethodBinding();
		ITypeBinding r = n.getExpression() != null ? n.getExpression().resolveTypeBinding() : implicitReceiver(b);
		call(n.getName().getIdentifier(), r, n.arguments(), typeName(b.getMethodDeclaration().getReturnType()), n.getName().getStartPosition(), n);
		return true;
	}

	public boolean visit(SuperMethodInvocation n) {
		IMethodBinding b = n.resolveMethodBinding();
		ITypeBinding r = n.getQualifier() == null ? type_.getSuperclass() : b.getDeclaringClass();
		call(n.getName().getIdentifier(), r, n.arguments(), typeName(b.getMethodDeclaration().getReturnType()), n.getName().getStartPosition(), n);
		return true;
	}

	public boolean visit(ClassInstanceCreation n) {
		AnonymousClassDeclaration a = n.getAnonymousClassDeclaration();
		IMethodBinding b = n.resolveConstructorBinding();
		ITypeBinding t = a != null ? a.resolveBinding() : n.resolveTypeBinding();
		String name = a != null || b.isDefaultConstructor() ? "iinit" : "einit";
		call(name, t, n.arguments(), typeName(t), n.getStartPosition(), n);
		return true;
	}

	public boolean visit(ConstructorInvocation n) {
		IMethodBinding b = n.resolveConstructorBinding();
		call("einit", b.getDeclaringClass(), n.arguments(), typeName(b.getDeclaringClass()), n.getStartPosition(), n);
		return true;
	}

	public boolean visit(SuperConstructorInvocation n) {
		IMethodBinding b = n.resolveConstructorBinding();
		call(b.isDefaultConstructor() ? "iinit" : "einit", b.getDeclaringClass(), n.arguments(), typeName(b.getDeclaringClass()), n.getStartPosition(), n);
		return true;
	}

	/**
	 * a field reference: receiver the qualifier's static type or else the declaring type,
	 * return type the field's type; see addUsages
	 */
	public boolean visit(SimpleName n) {
		IBinding b = n.resolveBinding();
		if (m_ == null || n.isDeclaration() || !(b instanceof IVariableBinding) || !((IVariableBinding) b).isField())
			return false;
		IVariableBinding f = ((IVariableBinding) b).getVariableDeclaration();
		if (f.getDeclaringClass() == null)
			return false;
		ASTNode p = n.getParent();
		ITypeBinding r = f.getDeclaringClass();
		ASTNode at = n;
		if (p instanceof QualifiedName && ((QualifiedName) p).getName() == n) {
			r = ((QualifiedName) p).getQualifier().resolveTypeBinding();
			at = p;
		}
		else if (p instanceof FieldAccess && ((FieldAccess) p).getName() == n) {
			r = ((FieldAccess) p).getExpression().resolveTypeBinding();
			at = p;
		}
		SentMessage s = new SentMessage();
		s.isFieldRef_ = true;
		s.setMsgName(f.getName());
		s.setReceiverName(typeName(r));
		s.setReturnType(typeName(f.getType()));
		s.setScope(m_);
		s.setLocation(new AbsLocation(m_, s, at.getStartPosition(), end(at)));
		m_.addFieldRef(s);
		usages_.add(new Object[] {typeName(f.getDeclaringClass()), f.getName(), new AbsLocation(m_, s, at.getStartPosition(), end(at)), du_, s});
		if (capture_ && cond_ == null)
			cond_ = s;
		return false;
	}

	/**
	 * a branch of the method being indexed, kept once its condition holds a call or a field
	 * reference
	 */
	private void branch(String kind, ASTNode n, Expression cond) {
		if (m_ == null || cond == null)
			return;
		ControlBlock cb = new ControlBlock(ControlBlock.getID(kind));
		cb.setScope(m_);
		cb.setLocation(new AbsLocation(m_, cb, n.getStartPosition(), end(n)));
		branches_.put(cond, cb);
	}

	public void preVisit(ASTNode n) {
		if (branches_.get(n) != null) {
			conditions_.push(new Object[] {cond_, Boolean.valueOf(capture_)});
			cond_ = null;
			capture_ = true;
		}
	}

	public void postVisit(ASTNode n) {
		ControlBlock cb = (ControlBlock) branches_.remove(n);
		if (cb != null) {
			if (cond_ != null)
				du_.hashControlBlock(cb, cond_);
			Object[] c = (Object[]) conditions_.pop();
			cond_ = (SentMessage) c[0];
			capture_ = ((Boolean) c[1]).booleanValue();
		}
	}

	public boolean visit(IfStatement n) {
		branch("if", n, n.getExpression());
		return true;
	}

	public boolean visit(WhileStatement n) {
		branch("while", n, n.getExpression());
		return true;
	}

	public boolean visit(DoStatement n) {
		branch("do", n, n.getExpression());
		return true;
	}

	public boolean visit(ForStatement n) {
		branch("for", n, n.getExpression());
		return true;
	}

	public boolean visit(EnhancedForStatement n) {
		branch("for", n, n.getExpression());
		return true;
	}

	public boolean visit(SwitchStatement n) {
		branch("switch", n, n.getExpression());
		return true;
	}

	public boolean visit(SwitchExpression n) {
		branch("switch", n, n.getExpression());
		return true;
	}
}
